/*
 * Every 40 client ticks, a HUD manager's private map of renderer lists is read by reflection, and
 * each renderer of the target HUD class is swapped in place for a dynamic proxy. On each call, the
 * proxy's Handler passes the HUD a SilhouetteGraphics in place of its GuiGraphics argument. That
 * wrapper holds back slot-sized translucent fills, draws team-tinted sprites instead of the icons
 * of the two skinned item types, and hides those items' own name labels. entryFor maps a stack's
 * NBT id to a sprite, display name and size factor, and load caches sprites in ICONS. Both Handler
 * and entryByName read the shared switch CsClientSettings.hudSilhouette, which the /cssilhouette
 * command flips.
 */
package com.daltafen.csmenu.client;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * <b>HUD матча: слоты оружия и ножей рисуются силуэтами.</b>
 *
 * <p>Уже построенный {@code CSGameHud} оборачивается прокси, который подменяет
 * {@link GuiGraphics} в вызовах на {@code SilhouetteGraphics}: тот откладывает
 * заливку ячейки и вместо иконки скин-предмета рисует белый спрайт-силуэт,
 * окрашенный в цвет команды ({@link CsTeamColor#rgb()}).
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsHudSilhouette {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Matched by exact runtime class name, so a subclass of the HUD or an already-made proxy is
     * never wrapped.
     */
    private static final String HUD_CLASS =
            "com.ptcrys.blockoffensive.client.screen.hud.CSGameHud";
    /**
     * Registry id of the melee item whose NBT carries MeleeWeaponId; it is one of only two ids
     * isSkinned accepts.
     */
    private static final ResourceLocation MELEE =
            new ResourceLocation("lrtactical", "melee");
    /**
     * Registry id of the gun item whose NBT carries GunId; it is the other id isSkinned accepts.
     */
    private static final ResourceLocation GUN =
            new ResourceLocation("tacz", "modern_kinetic_gun");

    private CsHudSilhouette() {
    }

    /**
     * Counts END-phase client ticks between install attempts; it is reset to 0 after each attempt.
     */
    private static int cooldown;
    /**
     * Once set by a failed install, onTick returns at once for the rest of the session, and the
     * command's feedback mentions it.
     */
    private static boolean broken; // перманентная поломка хука → не крутимся
    /**
     * Makes the success message log only for the first renderer wrapped, even though install runs
     * again every cycle.
     */
    private static boolean announced;
    /**
     * Not read by any method here.
     */
    private static final int ICON_PAD = 2;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the 40-tick interval is measured in whole ticks and not in
        // half-phases.
        if (event.phase != TickEvent.Phase.END || broken) {
            return;
        }
        if (++cooldown < 40) {
            return; // раз в ~2 с
        }
        cooldown = 0;
        try {
            // install runs again on every cycle rather than once, so HUD renderers built later are
            // also wrapped; already-proxied entries are skipped, which keeps wrapping from
            // stacking.
            install();
        } catch (Throwable t) {
            // Any throwable, including a missing class or field, disables further attempts instead
            // of logging a warning every two seconds.
            broken = true;
            // мягкая поломка: слоты остаются как есть
            LOGGER.warn("[csmenu] не удалось подменить HUD матча, слоты останутся как есть: {}",
                    t.toString());
        }
    }

    /** Обернуть уже построенный {@code CSGameHud} прокси {@code IHudRenderer}. */
    private static void install() throws Exception {
        // The manager is found by name at runtime, so this class loads even when that mod is
        // absent; install then throws and onTick sets broken.
        Class<?> mgr = Class.forName("com.ptcrys.fpsmatch.common.client.FPSMGameHudManager");
        Object inst = mgr.getField("INSTANCE").get(null);
        // getDeclaredField plus setAccessible reaches the private map; each map value is then cast
        // to a List, so a value of any other type throws and marks the hook broken.
        Field f = mgr.getDeclaredField("gameHudMap"); // private
        f.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) f.get(inst);

        Class<?> iface = Class.forName("com.ptcrys.fpsmatch.common.client.screen.hud.IHudRenderer");
        for (Object listObj : map.values()) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) listObj;
            // Renderers are replaced by index within the same list, so the manager keeps its order
            // and the list keeps its size.
            for (int i = 0; i < list.size(); i++) {
                Object r = list.get(i);
                if (r == null || Proxy.isProxyClass(r.getClass())
                        || !HUD_CLASS.equals(r.getClass().getName())) {
                    continue;
                }
                // The proxy implements only the renderer interface and uses that interface's class
                // loader, so it fits wherever the manager calls the renderer through the
                // interface.
                Object proxy = Proxy.newProxyInstance(iface.getClassLoader(),
                        new Class<?>[]{iface}, new Handler(r));
                list.set(i, proxy);
                if (!announced) {
                    announced = true;
                    LOGGER.info("[csmenu] HUD матча подменён обёрткой:"
                             + " слоты оружия и ножей рисуются силуэтами");
                }
            }
        }
    }

    /** Перехватчик вызовов {@code CSGameHud}: подменяет {@link GuiGraphics} в аргументах. */
    private static final class Handler implements InvocationHandler {
        /**
         * The original HUD renderer; every proxied call, including equals, hashCode and toString,
         * is forwarded to it.
         */
        private final Object target;

        Handler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            SilhouetteGraphics sg = null;
            // When silhouettes are off, arguments pass through untouched, so the toggle takes
            // effect on the next frame without reinstalling.
            if (args != null && CsClientSettings.hudSilhouette) {
                for (int i = 0; i < args.length; i++) {
                    // Only the first GuiGraphics argument is wrapped, and one that is already a
                    // SilhouetteGraphics is left alone, so nested calls are not wrapped twice.
                    if (args[i] instanceof GuiGraphics g && !(g instanceof SilhouetteGraphics)) {
                        // The argument array is cloned before the swap, so the array the proxy
                        // received is never modified.
                        args = args.clone();
                        sg = new SilhouetteGraphics(g);
                        args[i] = sg;
                        break;
                    }
                }
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective exception makes the caller see the HUD's own
                // exception, as if there were no proxy.
                throw e.getCause() != null ? e.getCause() : e;
            } finally {
                // A wrapper is created per call, so a fill still held back when the HUD returns
                // would be lost without this flush.
                if (sg != null) {
                    try {
                        // выводим заливку, оставшуюся отложенной к концу кадра
                        sg.finish();
                    } catch (Throwable t) {
                        LOGGER.warn("[csmenu] HUD: ошибка при завершении кадра: {}", t.toString());
                    }
                }
            }
        }
    }

    /**
     * {@link GuiGraphics}, который откладывает полупрозрачную заливку ячейки и
     * вместо иконки скин-предмета рисует в ней силуэт.
     */
    private static final class SilhouetteGraphics extends GuiGraphics {

        /** Последние крупные заливки (не больше 8). */
        private final List<int[]> fills = new ArrayList<>();

        /**
         * The held-back fill and its render type are set and cleared together; at most one fill is
         * pending at a time.
         */
        private RenderType pendingType;
        private int[] pendingFill;

        SilhouetteGraphics(GuiGraphics base) {
            // The new instance starts with a fresh pose stack, which is why the base's current
            // pose is copied right after.
            super(Minecraft.m_91087_(), base.m_280091_());
            // текущую позу берём у исходного GuiGraphics, иначе всё поедет в (0,0)
            PoseStack.Pose dst = m_280168_().m_85850_();
            PoseStack.Pose src = base.m_280168_().m_85850_();
            // Both matrices of the top pose entry are copied, so positions and normals match the
            // caller's transform at the moment of wrapping.
            dst.m_252922_().set(src.m_252922_());
            dst.m_252943_().set(src.m_252943_());
        }

        @Override
        public void m_285795_(RenderType type, int x1, int y1, int x2, int y2, int z, int color) {
            // Corners may arrive in either order, so size is measured on normalised bounds, while
            // the pending fill keeps the raw corners.
            int minX = Math.min(x1, x2);
            int maxX = Math.max(x1, x2);
            int minY = Math.min(y1, y2);
            int maxY = Math.max(y1, y2);
            int w = maxX - minX;
            int h = maxY - minY;
            // A fill counts as translucent when its alpha byte is anything other than 0xFF.
            boolean translucent = (color >>> 24) != 0xFF;
            if (w >= 24 && h >= 12) {
                fills.add(new int[]{minX, minY, maxX, maxY});
                if (fills.size() > 8) {
                    fills.remove(0);
                }
            }
            // похоже на ячейку слота: полупрозрачная заливка подходящего
            // размера откладывается до иконки
            if (translucent && w >= 24 && w <= 120 && h >= 12 && h <= 60) {
                // Flushing first keeps fills in draw order when one slot background follows
                // another.
                flushFill(); // предыдущую отложенную выводим
                pendingType = type;
                pendingFill = new int[]{x1, y1, x2, y2, z, color};
                return;
            }
            // Any other fill is drawn immediately, after any pending one, so the earlier fill
            // stays beneath it.
            flushFill();
            super.m_285795_(type, x1, y1, x2, y2, z, color);
        }

        private void flushFill() {
            if (pendingFill == null) {
                return;
            }
            int[] p = pendingFill;
            RenderType t = pendingType;
            // The fields are cleared before drawing so a reentrant call cannot emit the same fill
            // twice.
            pendingFill = null;
            pendingType = null;
            // Calls the parent directly, because the override would treat this slot-sized fill as
            // a new candidate and hold it back again.
            super.m_285795_(t, p[0], p[1], p[2], p[3], p[4], p[5]);
        }

        @Override
        public void m_280411_(ResourceLocation tex, int x, int y, int width, int height,
                         float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
            // перед любым блитом выводим отложенную заливку, иначе она ляжет поверх
            flushFill();
            super.m_280411_(tex, x, y, width, height, u, v, uWidth, vHeight, texWidth, texHeight);
        }

        /** Выводит заливку, оставшуюся отложенной к концу кадра. */
        void finish() {
            // Called from Handler's finally block after each proxied call.
            flushFill();
        }

        private int[] slotRect(int x, int y) {
            // последняя заливка, охватывающая слот 16x16
            for (int i = fills.size() - 1; i >= 0; i--) {
                int[] f = fills.get(i);
                if (x >= f[0] - 1 && y >= f[1] - 1 && x + 16 <= f[2] + 1 && y + 16 <= f[3] + 1) {
                    return f;
                }
            }
            // иначе прямоугольник по умолчанию вокруг слота
            return new int[]{x + 8 - 19, y - 3, x + 8 + 19, y + 19};
        }

        /**
         * Скин-предмет с известным силуэтом рисуется силуэтом цвета команды, а его
         * отложенная заливка, если охватывает слот, отбрасывается; остальное — как обычно.
         */
        @Override
        public void m_280638_(LivingEntity entity, ItemStack stack, int x, int y, int seed) {
            // Only the two skinned item types with a loadable sprite take the silhouette path;
            // anything else keeps the normal item icon.
            Entry entry = isSkinned(stack) ? entryFor(stack) : null;
            if (entry == null) {
                flushFill();
                super.m_280638_(entity, stack, x, y, seed);
                return;
            }
            Icon icon = entry.icon;
            if (pendingFill != null) {
                int[] p = pendingFill;
                int pMinX = Math.min(p[0], p[2]);
                int pMaxX = Math.max(p[0], p[2]);
                int pMinY = Math.min(p[1], p[3]);
                int pMaxY = Math.max(p[1], p[3]);
                // A pending fill that contains the 16x16 slot, with 1 pixel of slack, is dropped;
                // for example, a fill (0,0)-(40,18) holds a slot at (5,1) because 21<=41 and
                // 17<=19, but not one at (5,4), since 20>19, so that fill is drawn.
                if (x >= pMinX - 1 && y >= pMinY - 1
                        && x + 16 <= pMaxX + 1 && y + 16 <= pMaxY + 1) {
                    pendingFill = null;
                    pendingType = null;
                } else {
                    flushFill();
                }
            }
            // The silhouette is right-aligned to x plus RIGHT_OFFSET, and the active slot's name
            // uses the same right edge.
            float right = x + RIGHT_OFFSET;
            // The scale cap divides by the sprite height less 4 pixels, not by its full height.
            float ch = icon.h - 4f;
            float scale = 1f / 3f;
            if (entry.size < 1f) {
                scale *= entry.size;
            }
            // высота силуэта не больше ICON_AREA_H, с небольшим запасом
            scale = Math.min(scale, ICON_AREA_H / ch) * 0.95f;
            // The right edge is moved in by 2 sprite pixels; for the 96x32 example, dx ≈ x + 20 −
            // 30.4 + 0.63 ≈ x − 9.8.
            float dx = right - icon.w * scale + 2f * scale;
            // Centres the scaled sprite vertically on y + ICON_CENTER_Y; for a 32-pixel-high
            // sprite at scale 0.317 that is y + 5 − 5.07.
            float dy = y + ICON_CENTER_Y - icon.h * scale / 2f;
            try {
                // Switches filtering on for this sprite's texture; the try keeps a failure here
                // from stopping the draw.
                Minecraft.m_91087_().m_91097_().m_118506_(icon.rl)
                        .m_117960_(true, false);
            } catch (Throwable e) {
                // сглаживание необязательно
            }
            int rgb = CsTeamColor.rgb();
            // Splits the 0xRRGGBB team colour into shader channels; for example, 0x3366CC gives
            // 0.2, 0.4 and 0.8.
            float cr = ((rgb >> 16) & 0xff) / 255f;
            float cg = ((rgb >> 8) & 0xff) / 255f;
            float cb = (rgb & 0xff) / 255f;
            LocalPlayer lp = Minecraft.m_91087_().f_91074_;
            // With no local player the slot is never active; otherwise the stack is compared with
            // the player's item through the static ItemStack comparison.
            boolean selected = lp != null
                    && ItemStack.m_41728_(stack, lp.m_21205_());
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (selected) {
                // активный слот: полупрозрачная белая обводка со всех сторон
                float o = 0.5f;
                // Eight copies offset half a pixel in each straight and diagonal direction form
                // the outline; the tinted copy is then drawn over them.
                float[][] dirs = {
                        {-o, 0}, {o, 0}, {0, -o}, {0, o},
                        {-o, -o}, {o, -o}, {-o, o}, {o, o},
                };
                for (float[] d : dirs) {
                    drawIcon(icon, dx + d[0], dy + d[1], scale, 1f, 1f, 1f, 0.5f);
                }
            } else {
                // одна мягкая тень вниз-вправо
                drawIcon(icon, dx + 0.7f, dy + 0.7f, scale, 0f, 0f, 0f, 0.45f);
            }
            // Drawn after the outline or shadow so it lands on top at full alpha in the team
            // colour.
            drawIcon(icon, dx, dy, scale, cr, cg, cb, 1f);
            // The shader colour is global, so it is reset to white here; otherwise later HUD draws
            // would keep the tint.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // имя подписываем только у активного слота
            if (selected) {
                drawNameAt(entry, right, y + NAME_Y);
            }
        }

        /**
         * Each draw pushes and pops its own pose, so the offset and scale never leak into the
         * caller's transform.
         */
        private void drawIcon(Icon icon, float dx, float dy, float scale,
                              float cr, float cg, float cb, float ca) {
            RenderSystem.setShaderColor(cr, cg, cb, ca);
            m_280168_().m_85836_();
            // The z offset of 100 places the sprite above same-plane slot graphics; names are
            // drawn at 200, above it.
            m_280168_().m_252880_(dx, dy, 100f);
            m_280168_().m_85841_(scale, scale, 1f);
            // Blits the whole sprite at its native size, and the pose scale shrinks it; going
            // through the overridden blit also flushes any pending fill first.
            m_280411_(icon.rl, 0, 0, icon.w, icon.h, 0f, 0f, icon.w, icon.h, icon.w, icon.h);
            m_280168_().m_85849_();
        }

        @Override
        public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
            // родную подпись скин-предмета с силуэтом не выводим
            if (entryByName(text) != null) {
                // Returns x as the end position, as if nothing was drawn; a suppressed label does
                // not flush a pending fill.
                return x;
            }
            flushFill();
            return super.m_280056_(font, text, x, y, color, shadow);
        }

        @Override
        public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
            // Same rule for component text, matched on its plain string.
            if (entryByName(text.getString()) != null) {
                return x;
            }
            flushFill();
            return super.m_280614_(font, text, x, y, color, shadow);
        }

        private void drawNameAt(Entry e, float right, float top) {
            // Names are drawn through the parent's text method so the suppression check above
            // cannot hide the label being drawn here.
            Font font = Minecraft.m_91087_().f_91062_;
            Component c = Component.m_237113_(e.name)
                    .m_130948_(Style.f_131099_.m_131150_(HUD_FONT));
            float w = font.m_92852_(c);
            // A zero width is taken to mean the HUD font supplied no glyphs, so the same name is
            // measured and drawn unstyled.
            if (w <= 0) {
                // шрифт HUD не дал ширины: рисуем шрифтом по умолчанию
                c = Component.m_237113_(e.name);
                w = font.m_92852_(c);
            }
            // не шире NAME_MAX_W, затем мелкий масштаб
            float sc = ((w > NAME_MAX_W ? NAME_MAX_W / w : 1f)) * NAME_SCALE;
            m_280168_().m_85836_();
            // Translating by the scaled width makes the text end at the right edge, as the
            // silhouette does.
            m_280168_().m_252880_(right - w * sc, top, 200f); // над иконкой
            m_280168_().m_85841_(sc, sc, 1f);
            super.m_280614_(font, c, 0, 0, 0xFFFFFFFF, true);
            m_280168_().m_85849_();
        }
    }

    private static boolean isSkinned(ItemStack stack) {
        // Null and empty stacks are rejected before the registry lookup.
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return MELEE.equals(id) || GUN.equals(id);
    }

    /** Силуэт скин-предмета из инвентаря игрока, чьё отображаемое имя равно {@code text}, либо {@code null}. */
    private static Entry entryByName(String text) {
        // An empty or null label never matches, and with silhouettes off no label is suppressed.
        if (text == null || text.isEmpty() || !CsClientSettings.hudSilhouette) {
            return null;
        }
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) {
            return null;
        }
        Inventory inv = p.m_150109_();
        // Slots are scanned in index order, so if two skinned items share a display name, the
        // first one with a sprite decides.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            // Matches the stack's display name exactly, so a renamed item is matched by its new
            // name.
            if (isSkinned(st) && st.m_41786_().getString().equals(text)) {
                Entry e = entryFor(st);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Marks a location that could not be read, so misses are cached and the resource is not read
     * again every frame.
     */
    private static final Icon NONE = new Icon(null, 0, 0);
    /**
     * Filled lazily by load and never cleared, so one lookup is made per sprite location for the
     * session.
     */
    private static final Map<ResourceLocation, Icon> ICONS = new HashMap<>();

    /** Спрайт силуэта и его размер в пикселях. */
    private record Icon(ResourceLocation rl, int w, int h) {
    }

    /**
     * {@code [0]} — имя спрайта {@code textures/hud/gun/<[0]>.png}, остальные
     * элементы — подстроки, которые ищутся в {@code GunId}.
     */
    private static final String[][] GUN_KEYS = {
            {"m4a1s", "m4a1"}, {"m4a4", "m4a4"}, {"usp", "usp"},
            {"p250", "p250"}, {"tec9", "tec9", "tec_9", "tec-9"},
            {"mac10", "mac10", "mac_10", "mac-10"}, {"mp9", "mp9"},
            {"cz75", "cz75", "c75"}, {"famas", "famas"},
            {"galil", "galil"}, {"mag7", "mag7"}, {"nova", "nova"},
            {"revolver", "revolver", "r8"},
            {"scar20", "scar20", "scar_20", "scar", "mk18"},
            {"ssg08", "ssg08", "ssg", "m700"},
            {"xm1014", "xm1014", "xm_1014", "benelli"},
            {"ak47", "ak47", "ak-47", "ak_47", "cs_ak"}, {"awp", "awp"},
            {"glock", "glock"}, {"zeus", "zeus"},
            {"fiveseven", ":57", "five-seven", "five_seven", "fiveseven"},
            {"deagle", "deagle"}, {"p90", "p90"},
    };

    /** Множитель размера силуэта ножа. */
    private static final float KNIFE_SIZE = 0.85f;
    /** Правый край силуэта от x слота. */
    private static final float RIGHT_OFFSET = 20f;
    private static final float ICON_AREA_W = 28f;
    /** Наибольшая высота силуэта. */
    private static final float ICON_AREA_H = 10f;
    /**
     * Vertical centre of the silhouette, measured from the slot's y.
     */
    private static final float ICON_CENTER_Y = 5f;
    private static final float NAME_Y = 12f; // строка имени под силуэтом
    /**
     * Widest a name may be before its scale is reduced.
     */
    private static final float NAME_MAX_W = 34f;
    /**
     * Scale applied to every name after the width cap.
     */
    private static final float NAME_SCALE = 0.6f;

    private static Icon load(ResourceLocation rl) {
        Icon c = ICONS.get(rl);
        if (c != null) {
            // Cached hits return at once; a cached NONE gives null, just as a fresh miss does.
            return c == NONE ? null : c;
        }
        Icon ic = NONE;
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (res.isPresent()) {
                // The image is opened only to read its width and height; try-with-resources closes
                // both the stream and the image.
                try (InputStream in = res.get().m_215507_(); NativeImage img = NativeImage.m_85058_(in)) {
                    ic = new Icon(rl, img.m_84982_(), img.m_85084_());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[csmenu] не удалось прочитать иконку {}: {}", rl, e.toString());
        }
        // Failures are cached as NONE too, so a broken sprite logs its warning only once.
        ICONS.put(rl, ic);
        return ic == NONE ? null : ic;
    }

    /** Множители размера силуэта по ключу оружия (по умолчанию 1). */
    private static final Map<String, Float> GUN_SIZE = Map.of();

    private static final float REF_W = 84f;

    /**
     * Font used for slot names; drawNameAt falls back to the default font when this one measures
     * zero width.
     */
    private static final ResourceLocation HUD_FONT = new ResourceLocation("csmenu", "hud");

    /** Отображаемые имена оружия по ключу из {@link #GUN_KEYS}. */
    private static final Map<String, String> GUN_NAMES = Map.ofEntries(
            Map.entry("m4a1s", "M4A1-S"), Map.entry("m4a4", "M4A4"),
            Map.entry("usp", "USP-S"), Map.entry("p250", "P250"),
            Map.entry("tec9", "Tec-9"), Map.entry("mac10", "MAC-10"),
            Map.entry("mp9", "MP9"), Map.entry("cz75", "CZ75-Auto"),
            Map.entry("famas", "FAMAS"), Map.entry("galil", "Galil AR"),
            Map.entry("mag7", "MAG-7"), Map.entry("nova", "Nova"),
            Map.entry("revolver", "R8 Revolver"),
            Map.entry("scar20", "SCAR-20"), Map.entry("ssg08", "SSG 08"),
            Map.entry("xm1014", "XM1014"),
            Map.entry("ak47", "AK-47"), Map.entry("awp", "AWP"),
            Map.entry("glock", "Glock-18"), Map.entry("zeus", "Zeus x27"),
            Map.entry("fiveseven", "Five-SeveN"), Map.entry("deagle", "Desert Eagle"),
            Map.entry("p90", "P90"));

    /**
     * size scales the silhouette below the default one-third; only values under 1 take effect.
     */
    private record Entry(Icon icon, String name, float size) {
    }

    private static Entry entryFor(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        CompoundTag tag = stack.m_41783_();
        if (MELEE.equals(id)) {
            // The knife id is lowercased before both the catalog lookup and the path build.
            String knife = tag == null ? ""
                    : tag.m_128461_("MeleeWeaponId").toLowerCase(Locale.ROOT);
            Icon own = load(new ResourceLocation("csmenu",
                    "textures/hud/knife/" + knife.replaceAll("[^a-z0-9_.-]", "_") + ".png"));
            if (own != null) {
                CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(knife);
                // The catalog's name is used when the id is known; otherwise the raw lowercased id
                // becomes the label.
                return new Entry(own, k != null ? k.name : knife, KNIFE_SIZE);
            }
            return null;
        }
        // оружие
        String gun = tag == null ? "" : tag.m_128461_("GunId").toLowerCase(Locale.ROOT);
        // Keys are tried in array order with substring tests, so the first matching alias wins;
        // for example, an id containing "m4a1" maps to the m4a1s sprite, and ":57" maps to
        // fiveseven.
        for (String[] k : GUN_KEYS) {
            for (int i = 1; i < k.length; i++) {
                if (gun.contains(k[i])) {
                    Icon ic = load(new ResourceLocation("csmenu", "textures/hud/gun/" + k[0] + ".png"));
                    // If a matched sprite cannot be loaded, the search goes on with later aliases
                    // and keys instead of giving up.
                    if (ic != null) {
                        // A key missing from GUN_NAMES falls back to its uppercase form as the
                        // label.
                        return new Entry(ic, GUN_NAMES.getOrDefault(k[0], k[0].toUpperCase(Locale.ROOT)),
                                GUN_SIZE.getOrDefault(k[0], 1f));
                    }
                }
            }
        }
        return null; // нет силуэта → обычная иконка предмета
    }

    /** {@code /cssilhouette} переключает силуэты в HUD матча. */
    @SubscribeEvent
    public static void onClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("cssilhouette").executes(ctx -> {
                    // The toggle takes effect at once, because Handler and entryByName read the
                    // flag on each call.
                    CsClientSettings.hudSilhouette = !CsClientSettings.hudSilhouette;
                    // Marks the settings as changed so the new value can be saved.
                    CsClientSettings.markDirty();
                    String text = "csmenu: силуэты в HUD матча "
                            + (CsClientSettings.hudSilhouette ? "включены" : "выключены")
                            + (broken ? " (но обёртка HUD не установилась, см. лог)" : "");
                    ctx.getSource().m_288197_(() -> Component.m_237113_(text), false);
                    // Returning 1 reports the command as successful to the dispatcher.
                    return 1;
                }));
    }
}
