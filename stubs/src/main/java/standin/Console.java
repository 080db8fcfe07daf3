// Part of the stand-in launcher: the console lines a player types, turned into the input the game would get.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Console {
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("esc", GLFW.GLFW_KEY_ESCAPE), Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("return", GLFW.GLFW_KEY_ENTER), Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("delete", GLFW.GLFW_KEY_DELETE), Map.entry("right", GLFW.GLFW_KEY_RIGHT), Map.entry("left", GLFW.GLFW_KEY_LEFT),
            Map.entry("down", GLFW.GLFW_KEY_DOWN), Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("home", GLFW.GLFW_KEY_HOME),
            Map.entry("end", GLFW.GLFW_KEY_END), Map.entry("space", GLFW.GLFW_KEY_SPACE), Map.entry("=", GLFW.GLFW_KEY_EQUAL),
            Map.entry("-", GLFW.GLFW_KEY_MINUS), Map.entry("shift", GLFW.GLFW_KEY_LEFT_SHIFT), Map.entry("ctrl", GLFW.GLFW_KEY_LEFT_CONTROL),
            Map.entry("alt", GLFW.GLFW_KEY_LEFT_ALT), Map.entry("kpenter", GLFW.GLFW_KEY_KP_ENTER), Map.entry("pageup", GLFW.GLFW_KEY_PAGE_UP),
            Map.entry("pagedown", GLFW.GLFW_KEY_PAGE_DOWN));

    private final Launcher launcher;
    private final Ticker ticker;
    /** True for the program's own console: `tick n` runs at the game's pace, one tick with its frame every 50 ms. */
    boolean paced;

    Console(Launcher launcher) {
        this.launcher = launcher;
        this.ticker = new Ticker(launcher);
    }

    public Ticker ticker() { return ticker; }

    private Minecraft mc() { return launcher.client(); }

    private ServerPlayer me() {
        ServerPlayer p = launcher.clientServerPlayer();
        if (p == null) throw new IllegalStateException("not in a world: use connect");
        return p;
    }

    void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            launcher.command(line);
            launcher.syncClient();
            return;
        }
        String[] a = line.split("\\s+");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> {
                for (int i = 0, n = a.length > 1 ? Integer.parseInt(a[1]) : 1; i < n; i++) {
                    if (paced) java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
                    ticker.tick();
                }
            }
            case "key" -> key(rest);
            case "bind" -> bind(a[1], a[2]);
            case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 && a[3].equals("right") ? 1 : 0);
            case "drag" -> drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "scroll" -> scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "type" -> type(rest);
            case "screen" -> screen();
            case "shot" -> shot(Path.of(rest));
            case "press" -> press(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
            case "hold" -> hold(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "slot" -> me().m_150109_().f_35977_ = Integer.parseInt(a[1]);
            case "use" -> use(a.length > 3 ? new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])) : null);
            case "toss" -> toss();
            case "move" -> me().m_6021_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "look" -> { me().m_146922_(Float.parseFloat(a[1])); me().m_146926_(Float.parseFloat(a[2])); }
            case "sneak" -> sneak(a[1].equals("on"));
            case "join" -> launcher.join(a[1], false);
            case "leave" -> launcher.leave(launcher.player(a[1]));
            case "as" -> launcher.become(a[1]);
            case "disconnect" -> launcher.disconnect();
            case "connect" -> launcher.connect();
            case "drop" -> drop(Path.of(rest));
            case "close" -> me().closeContainer();
            case "quit" -> launcher.quit();
            default -> launcher.print("[launcher] unknown console command: " + a[0]);
        }
        launcher.syncClient();
    }

    // ---- keyboard ----

    static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (KEYS.containsKey(n)) return KEYS.get(n);
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return Character.toUpperCase(n.charAt(0));
        if (n.matches("f\\d{1,2}")) return GLFW.GLFW_KEY_F1 + Integer.parseInt(n.substring(1)) - 1;
        return Integer.parseInt(n);
    }

    /** Presses and releases a key, modifiers first (e.g. ctrl+t): to the open screen, or to the key mappings in the world. */
    public void key(String spec) {
        String[] parts = spec.trim().split("\\+");
        int mods = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            int m = keyCode(parts[i]);
            mc().keysDown().add(m);
            mods |= m == GLFW.GLFW_KEY_LEFT_SHIFT ? GLFW.GLFW_MOD_SHIFT : m == GLFW.GLFW_KEY_LEFT_CONTROL ? GLFW.GLFW_MOD_CONTROL : GLFW.GLFW_MOD_ALT;
        }
        int code = keyCode(parts[parts.length - 1]);
        mc().keysDown().add(code);
        try {
            Screen s = mc().f_91080_;
            // InputEvent.Key goes out before the screen sees the key, and the scan code is always
            // 0; in Forge the game posts InputEvent.Key after its own handling and passes the
            // key's real scan code.
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, GLFW.GLFW_PRESS, mods));
            if (s != null) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(s, code, 0, mods))) {
                    s.m_7933_(code, 0, mods);
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(s, code, 0, mods));
                }
                // The release goes straight to keyReleased with no ScreenEvent.KeyReleased Pre or
                // Post, while Forge posts both around it in the game.
                if (mc().f_91080_ == s) s.m_7920_(code, 0, mods);
            } else if (code == GLFW.GLFW_KEY_ESCAPE && mc().f_91073_ != null) {
                mc().m_91152_(new PauseScreen(true));
            } else {
                InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(code);
                KeyMapping.set(k, true);
                KeyMapping.click(k);
                ticker.tick();
                // No InputEvent.Key with GLFW_RELEASE is posted for this release; the game posts
                // one for every key release.
                KeyMapping.set(k, false);
            }
        } finally {
            mc().keysDown().clear();
        }
    }

    /** "bind <mapping name> <key|none>": rebinds a key mapping, as the Controls screen does (e.g. to part two mods bound to one key). */
    private void bind(String name, String key) {
        for (KeyMapping m : KeyMapping.all())
            if (m.getName().equals(name)) m.setKey(key.equals("none") ? InputConstants.UNKNOWN : InputConstants.Type.KEYSYM.getOrCreate(keyCode(key)));
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            Screen s = mc().f_91080_;
            if (s == null) return;
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(s, c, 0))) {
                s.m_5534_(c, 0);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Post(s, c, 0));
            }
        }
    }

    private void sneak(boolean on) {
        me().setShiftKeyDown(on);
        KeyMapping.set(mc().f_91066_.keyShift.getKey(), on);
        if (on) mc().keysDown().add(GLFW.GLFW_KEY_LEFT_SHIFT);
        else mc().keysDown().remove(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    // ---- mouse ----

    /** A click at GUI coordinates: to the open screen through the ScreenEvent hooks, or a mouse press in the world. */
    public void click(double x, double y, int button) {
        ticker.setMouse((int) x, (int) y);
        if (mc().f_91080_ != null) ticker.render(); // the cursor is over the spot for a frame before it presses
        Screen s = mc().f_91080_;
        if (s == null) {
            mouseInWorld(button, 0);
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button))) {
            boolean handled = s.m_6375_(x, y, button);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(s, x, y, button, handled));
        }
        release(mc().f_91080_, x, y, button);
    }

    private void release(Screen s, double x, double y, int button) {
        if (s == null) return;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(s, x, y, button))) {
            s.m_6348_(x, y, button);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(s, x, y, button));
        }
    }

    public void drag(double x1, double y1, double x2, double y2) {
        Screen s = mc().f_91080_;
        if (s == null) return;
        ticker.setMouse((int) x1, (int) y1);
        ticker.render();
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x1, y1, 0)))
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(s, x1, y1, 0, s.m_6375_(x1, y1, 0)));
        int steps = 8;
        double px = x1, py = y1;
        for (int i = 1; i <= steps && mc().f_91080_ == s; i++) {
            double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(s, x, y, 0, x - px, y - py))) {
                s.m_7979_(x, y, 0, x - px, y - py);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Post(s, x, y, 0, x - px, y - py));
            }
            px = x;
            py = y;
            ticker.setMouse((int) x, (int) y);
        }
        release(mc().f_91080_, x2, y2, 0);
    }

    public void scroll(double x, double y, double delta) {
        ticker.setMouse((int) x, (int) y);
        Screen s = mc().f_91080_;
        if (s == null) {
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, x, y))) {
                var inv = me().m_150109_();
                inv.f_35977_ = Math.floorMod(inv.f_35977_ - (int) Math.signum(delta), 9);
            }
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(s, x, y, delta))) {
            s.m_6050_(x, y, delta);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(s, x, y, delta));
        }
    }

    /** "press use|attack [ticks]": the mouse button goes down in the world, is held for the ticks, then released. */
    private void press(String which, int ticks) { mouseInWorld(which.equals("use") ? 1 : 0, ticks); }

    private void mouseInWorld(int button, int ticks) {
        InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
        if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS, 0))) {
            KeyMapping.set(k, true);
            KeyMapping.click(k);
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, GLFW.GLFW_PRESS, 0));
        }
        for (int i = 0; i < ticks; i++) ticker.tick();
        if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_RELEASE, 0))) {
            KeyMapping.set(k, false);
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, GLFW.GLFW_RELEASE, 0));
        }
    }

    // ---- screen ----

    public void screen() {
        Screen s = mc().f_91080_;
        if (s == null) {
            launcher.print("[screen] none");
            return;
        }
        launcher.print("[screen] " + s.getClass().getName() + " '" + s.getTitle().getString() + "' " + s.f_96543_ + "x" + s.f_96544_);
        for (GuiEventListener l : s.m_6702_())
            launcher.print("[widget] " + (l instanceof AbstractWidget w ? w.toString() : l.getClass().getSimpleName()));
    }

    public void shot(Path file) {
        ticker.render();
        try {
            if (file.toAbsolutePath().getParent() != null) java.nio.file.Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(mc().frame(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        launcher.print("[shot] " + file.toAbsolutePath());
    }

    private void drop(Path file) {
        Screen s = mc().f_91080_;
        if (s != null) s.m_7400_(List.of(file.toAbsolutePath()));
    }

    // ---- items ----

    private void hold(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null) {
            launcher.print("[launcher] unknown item " + id);
            return;
        }
        me().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** Uses the held item: on the block at pos (its top face), or in the air; on the client first, then on the server. */
    private void use(BlockPos pos) {
        ServerPlayer p = me();
        launcher.syncClient();
        var lp = mc().f_91074_;
        if (pos != null) {
            BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), pos, false);
            ItemStack held = lp.m_21205_();
            if (!held.m_41619_()) held.m_41720_().m_6225_(new UseOnContext(lp, InteractionHand.MAIN_HAND, hit));
            ItemStack sheld = p.m_21205_();
            if (!sheld.m_41619_()) sheld.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
        } else {
            lp.m_21205_().m_41682_(lp.m_9236_(), lp, InteractionHand.MAIN_HAND);
            var r = p.m_21205_().m_41682_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
            if (r.getObject() != p.m_21205_()) p.setItemInHand(InteractionHand.MAIN_HAND, r.getObject());
        }
    }

    /** Drops the selected stack; when an ItemTossEvent listener cancels it, it leaves the inventory but not into the world (as in Forge). */
    private void toss() {
        ServerPlayer p = me();
        ItemStack stack = p.m_150109_().removeItem(p.m_150109_().f_35977_, p.m_21205_().m_41613_());
        if (stack.m_41619_()) return;
        ItemEntity e = new ItemEntity(p.m_9236_(), p.m_20185_(), p.m_146892_().f_82480_ - 0.3, p.m_20189_(), stack);
        e.setThrower(p.m_20148_());
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(e, p))) return;
        p.m_9236_().m_7967_(e);
        launcher.print("[launcher] tossed " + e.m_32055_());
    }
}
