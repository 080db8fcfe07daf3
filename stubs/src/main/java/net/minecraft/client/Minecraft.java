// Stand-in for Minecraft 1.20.1's Minecraft (the client), so this project runs here without the game.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;

    @Nullable public LocalPlayer f_91074_;
    @Nullable public ClientLevel f_91073_;
    @Nullable public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final MusicManager musicManager = new MusicManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final SkinManager skinManager = new SkinManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final User user;
    @Nullable private ClientPacketListener connection;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Set<Integer> keysDown = new HashSet<>();
    private BufferedImage frame;

    public Minecraft(User user) {
        this.user = user;
        this.f_91065_ = new ForgeGui(this);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public SoundManager m_91106_() { return soundManager; }

    public TextureManager m_91097_() { return textureManager; }

    public User m_91094_() { return user; }

    public ResourceManager m_91098_() { return resourceManager; }

    public MusicManager m_91397_() { return musicManager; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public SkinManager m_91109_() { return skinManager; }

    public LanguageManager m_91102_() { return languageManager; }

    public EntityModelSet m_167973_() { return entityModels; }

    /** The resource-loading overlay: never shown here. */
    @Nullable
    public Overlay m_91265_() { return null; }

    @Nullable
    public ClientPacketListener m_91403_() { return connection; }

    public void setConnection(@Nullable ClientPacketListener c) { connection = c; }

    public boolean m_91302_() { return true; }

    public void m_6937_(Runnable r) { tasks.add(r); }

    /**
     * Always queues the task until runTasks in this stub, whereas the game runs it at once when
     * called on its own thread outside a running task.
     */
    public void execute(Runnable r) { m_6937_(r); }

    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** The window's framebuffer: what the HUD and screens are drawn into. */
    public BufferedImage frame() {
        if (frame == null || frame.getWidth() != window.m_85441_() || frame.getHeight() != window.m_85442_())
            frame = new BufferedImage(window.m_85441_(), window.m_85442_(), BufferedImage.TYPE_INT_ARGB);
        return frame;
    }

    public boolean keyDown(int key) { return keysDown.contains(key); }

    public Set<Integer> keysDown() { return keysDown; }

    /** Opens a screen (null closes it), with Forge's Opening and Closing events, as the game does. */
    public void m_91152_(@Nullable Screen screen) {
        // Unlike the game, a null screen while a world is loaded and the player is dying does not
        // bring up the death screen or respawn here.
        if (screen == null && f_91073_ == null) screen = standin.Launcher.current().titleScreen();
        if (screen != null) {
            ScreenEvent.Opening ev = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(ev)) return;
            screen = ev.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.added();
            screen.m_6574_(this, window.m_85445_(), window.m_85446_());
        }
    }
}
