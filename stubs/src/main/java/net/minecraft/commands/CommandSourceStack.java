// Stand-in for Minecraft 1.20.1's CommandSourceStack, so this project runs here without the game.
package net.minecraft.commands;

import java.util.function.Supplier;
import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import standin.Launcher;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));

    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, Vec3 position, ServerLevel level, int permission,
                              String textName, Component displayName) {
        this(server, entity, position, level, permission, textName, displayName, false);
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, Vec3 position, ServerLevel level, int permission,
                               String textName, Component displayName, boolean silent) {
        this.server = server; this.entity = entity; this.position = position; this.level = level;
        this.permission = permission; this.textName = textName; this.displayName = displayName; this.silent = silent;
    }

    @Override
    public boolean m_6761_(int level) { return permission >= level; }

    public MinecraftServer m_81377_() { return server; }

    public ServerLevel m_81372_() { return level; }

    public Vec3 m_81371_() { return position; }

    @Nullable
    public Entity getEntity() { return entity; }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public Component getDisplayName() { return displayName; }

    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, entity, position, level, permission, textName, displayName, true); }

    /**
     * broadcastToAdmins is ignored; the game also tells operators when it is set and the source
     * isn't silent.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) send(message.get());
    }

    public void m_81352_(Component message) {
        if (!silent) send(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private void send(Component c) {
        if (entity instanceof net.minecraft.world.entity.player.Player p) p.sendSystemMessage(c);
        else Launcher.current().serverLog(c.getString());
    }
}
