// Stand-in for Minecraft 1.20.1's ServerPlayer, so this project runs here without the game.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import standin.Launcher;

public class ServerPlayer extends Player {
    public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private Component displayName, tabListName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() { return server; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { Launcher.current().messageToClient(this, message, actionBar); }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public GameType gameMode() { return gameMode; }

    public boolean hasPermissions(int level) { return server.getProfilePermissions(m_36316_()) >= level; }

    /** Asks NameFormat listeners for the display name again, as Forge does. */
    public void refreshDisplayName() { displayName = null; }

    public void refreshTabListName() {
        var ev = new net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat(this);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(ev);
        tabListName = ev.getDisplayName();
    }

    /**
     * The cached component itself is returned, whereas the game returns a copy decorated with team
     * formatting.
     */
    @Override
    public Component m_5446_() {
        if (displayName == null) {
            var ev = new net.minecraftforge.event.entity.player.PlayerEvent.NameFormat(this, super.m_5446_());
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(ev);
            displayName = ev.getDisplayname();
        }
        return displayName;
    }

    /** Opens a container menu, as a right click on a chest would. */
    public void openMenu(AbstractContainerMenu menu) { f_36096_ = menu; }

    /**
     * Only the menu is switched back; the game also calls removed on the open menu and sends a
     * close packet.
     */
    @Override
    public void closeContainer() { f_36096_ = f_36095_; }
}
