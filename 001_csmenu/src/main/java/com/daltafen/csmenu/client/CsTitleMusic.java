/*
 * Replaces the title-screen music with tracks listed in csmenu:music/tracks.json and draws a small
 * player card with previous, next and volume controls on the title screen. The client tick handler
 * loads the track list lazily, then runs a small state machine: a playing TrackSound counts
 * elapsed ticks, a finished track leaves a silent gap, and an empty gap starts the next track from
 * a shuffled order. The render and mouse handlers share the card geometry through scaleK, cardX
 * and the layout constants, so hit boxes match what is drawn. Each TitleScreen init clears the
 * loaded flag so the list is read again on the next tick, and vanilla menu music is blanked while
 * any track is loaded.
 */
package com.daltafen.csmenu.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Кастомная музыка главного меню вместо vanilla-трека.
 * Список треков берём из csmenu:music/tracks.json, плеер — наш TrackSound.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsTitleMusic {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * duration is in seconds and defaults to 0, which hides the total time and leaves the progress
     * bar empty; sound is csmenu:menu_music.<id> and cover defaults to textures/music/<id>.png.
     */
    private record Track(String id, String title, String artist, int duration,
                         ResourceLocation sound, ResourceLocation cover) {}

    private static final List<Track> TRACKS = new ArrayList<>();
    /**
     * Set to true before reading, so a missing or broken tracks.json is not retried every tick;
     * only onScreenInit clears it.
     */
    private static boolean loaded;

    /* случайный порядок без повторов до исчерпания круга */
    private static final List<Integer> order = new ArrayList<>();
    /**
     * Index into order of the track now playing; -1 means nothing has been taken from the current
     * round, because pickNext increments before reading.
     */
    private static int pos = -1;

    private static TrackSound current;
    /**
     * Index into TRACKS of the last started track, -1 before the first; also used by pickNext to
     * avoid repeating it at a round boundary.
     */
    private static int curIndex = -1;
    /**
     * elapsed counts ticks since play started; gap counts down the silent ticks after a track
     * ends.
     */
    private static int elapsed, gap;
    /**
     * Wall-clock time of the last play call, used by onRender for the 500 ms fade-in of the card.
     */
    private static long changedAtMs;
    /* перетаскивание ползунка громкости */
    private static boolean dragVolume;

    /**
     * Caches both found and missing covers, so onRender does not look up the resource every frame;
     * cleared on each reload.
     */
    private static final Map<ResourceLocation, Boolean> COVER_OK = new HashMap<>();

    /* геометрия карточки в виртуальных координатах */
    private static final int CARD_W = 252;
    private static final int CARD_H = 66;
    private static final int MARGIN = 14;
    /**
     * Button and slider offsets are relative to the card's top-left corner in virtual units;
     * onRender and onPressed use the same constants, so changing one moves both the drawing and
     * the hit box.
     */
    private static final int BTN_Y = 50;
    private static final int BTN_S = 10;
    private static final int PREV_X = 66;
    private static final int NEXT_X = 86;
    private static final int VOL_X = 150;
    private static final int VOL_W = 66;
    private static final int VOL_Y = 49;
    private static final int VOL_H = 12;

    private CsTitleMusic() {}

    /* ===================== реестр треков ===================== */

    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        // order and pos hold indexes into the old list, so they are reset along with it.
        TRACKS.clear();
        order.clear();
        pos = -1;
        COVER_OK.clear();

        Minecraft mc = Minecraft.m_91087_();
        try {
            Optional<Resource> res = mc.m_91098_().m_213713_(
                new ResourceLocation("csmenu", "music/tracks.json"));
            // A missing file leaves TRACKS empty, which disables every handler that checks
            // TRACKS.isEmpty().
            if (res.isEmpty()) return; // нет списка треков = музыки нет
            try (InputStreamReader r = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
                // A missing "tracks" array, a missing "id" or a wrong JSON type throws inside the
                // loop; the catch below logs it and TRACKS keeps the entries added before the
                // failure.
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                for (JsonElement el : root.getAsJsonArray("tracks")) {
                    JsonObject o = el.getAsJsonObject();
                    String id = o.get("id").getAsString();
                    ResourceLocation snd = new ResourceLocation("csmenu", "menu_music." + id);
                    // Entries whose sound id has no registered event are skipped, so they never
                    // appear or play.
                    if (mc.m_91106_().m_120384_(snd) == null) continue; // звук не зарегистрирован
                    String cover = o.has("cover") ? o.get("cover").getAsString() : id;
                    TRACKS.add(new Track(id,
                        o.has("title") ? o.get("title").getAsString() : id,
                        o.has("artist") ? o.get("artist").getAsString() : "",
                        o.has("duration") ? o.get("duration").getAsInt() : 0,
                        snd,
                        new ResourceLocation("csmenu", "textures/music/" + cover + ".png")));
                }
            }
            LOGGER.info("[csmenu] музыка главного меню: найдено треков - {}", TRACKS.size());
        } catch (Exception e) {
            // Because loaded is already true, the warning is logged once per title-screen visit,
            // not every tick.
            LOGGER.warn("[csmenu] не удалось прочитать music/tracks.json: {}", e.toString());
        }
    }

    private static boolean coverExists(ResourceLocation rl) {
        // computeIfAbsent stores false as well as true, so a missing cover is looked up only once
        // per load.
        return COVER_OK.computeIfAbsent(rl,
            k -> Minecraft.m_91087_().m_91098_().m_213713_(k).isPresent());
    }

    /* ===================== плейлист ===================== */

    private static int pickNext() {
        int n = TRACKS.size();
        // A new shuffled round starts when the list size changed after a reload or the round is
        // used up; for example, with 3 tracks and pos 2, pos+1 is 3, so order is rebuilt. Callers
        // check that TRACKS is not empty first.
        if (order.size() != n || pos + 1 >= order.size()) {
            int last = curIndex;
            List<Integer> l = new ArrayList<>();
            for (int i = 0; i < n; i++) l.add(i);
            Collections.shuffle(l);
            // If the shuffle starts with the track just played, swapping the first two items
            // avoids an immediate repeat; with one track no swap is possible, so it repeats.
            if (n > 1 && l.get(0) == last) Collections.swap(l, 0, 1); // новый круг не начинаем с того же трека
            order.clear();
            order.addAll(l);
            pos = -1;
        }
        pos++;
        return order.get(pos);
    }

    private static int pickPrev() {
        // Steps back within the current round; at its start it returns curIndex, replaying the
        // current track. Moving pos back also makes the next pickNext replay forward from there.
        if (pos > 0 && pos - 1 < order.size()) { pos--; return order.get(pos); }
        return curIndex;
    }

    /* квадратичная кривая громкости слайдера */
    private static float gainOf(float slider) { return slider * slider; }

    private static void play(int index, int fadeIn) {
        // An out-of-range index is ignored; prev before any track has played gets -1 from pickPrev
        // and does nothing here.
        if (index < 0 || index >= TRACKS.size()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Stopping first keeps at most one TrackSound alive, since current is overwritten below.
        stopNow();
        mc.m_91397_().m_120186_(); // останавливаем ванильную музыку
        curIndex = index;
        elapsed = 0; gap = 0;
        // Resetting the time restarts the card fade for the new track.
        changedAtMs = System.currentTimeMillis();
        current = new TrackSound(SoundEvent.m_262824_(TRACKS.get(index).sound()), fadeIn);
        mc.m_91106_().m_120367_(current);
    }

    private static void stopNow() {
        if (current != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(current);
            current = null;
        }
    }

    private static void next() {
        if (TRACKS.isEmpty()) return;
        play(pickNext(), 15); // 0.75 сек
    }

    private static void prev() {
        if (TRACKS.isEmpty()) return;
        // >60 тиков (3 сек) -> трек сначала, иначе на предыдущий
        if (elapsed > 60) play(curIndex, 15);
        else play(pickPrev(), 15);
    }

    /* ===================== тиковый движок ===================== */

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so elapsed and gap change once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Settings are loaded before titleVolume is read below and in TrackSound.
        CsClientSettings.ensureLoaded();
        Minecraft mc = Minecraft.m_91087_();
        // в мире музыка меню не играет
        if (mc.f_91073_ != null) { stopNow(); return; }
        // Reading the list here means the first tick after onScreenInit reloads it.
        ensureLoaded();
        if (TRACKS.isEmpty()) return;
        // громкость на нуле: глушим и дальше не лезем
        if (CsClientSettings.titleVolume < 0.01F) { stopNow(); return; }

        // играем, пока открыт экран и нет оверлея загрузки
        if (mc.f_91080_ == null || mc.m_91265_() != null) return;

        // When the volume is raised from zero again, current is null and gap is usually 0, so the
        // next tick starts a new track with a 40-tick fade.
        if (current != null) {
            elapsed++;
            // The still-playing check is only trusted after 40 ticks (2 s), so a track is not
            // treated as finished in its first moments; after that, a stopped sound starts a
            // 60-tick gap.
            if (elapsed > 40 && !mc.m_91106_().m_120403_(current)) {
                current = null; gap = 60; // ~3 сек тишины после песни
            }
        } else if (gap > 0) {
            gap--;
        } else {
            // pickNext continues the shuffled round, so the track after a natural end differs from
            // the one just heard unless only one exists.
            play(pickNext(), 40); // 2 сек
        }
    }

    /* ===================== ванильная музыка меню ===================== */

    /* Пока есть свои треки, ванильную музыку меню не запускаем. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        // With no tracks loaded, vanilla menu music plays as usual; only minecraft:music.menu is
        // blanked below, other sounds pass through.
        if (s == null || TRACKS.isEmpty()) return;
        ResourceLocation id = s.m_7904_();
        if ("minecraft".equals(id.m_135827_()) && "music.menu".equals(id.m_135815_()))
            event.setSound(null);
    }

    /* ===================== уборка ===================== */

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof TitleScreen) {
            // The list is re-read on the next tick, so pack changes show up without restarting the
            // client.
            loaded = false; // реестр перечитываем с каждым заходом в меню
        }
    }

    /* Звук трека: плавно доводит громкость до значения слайдера и следит
     * за ним каждый тик. Стартует с 0.001, а не с нуля. */
    private static final class TrackSound extends AbstractSoundInstance implements TickableSoundInstance {

        /**
         * Volume added per tick while fading in; for slider 0.5 (gain 0.25) and 40 ticks it is
         * 0.00625, and a zero target still uses the 0.001 floor.
         */
        private final float inStep;

        TrackSound(SoundEvent sound, int fadeInTicks) {
            // The sound is created in SoundSource.MASTER; its loudness follows only the slider
            // gain set in the tick method.
            super(sound, SoundSource.MASTER, RandomSource.m_216327_());
            float want = gainOf(CsClientSettings.titleVolume);
            this.inStep = Math.max(0.001F, want) / Math.max(1, fadeInTicks);
            this.f_119573_ = 0.001F;
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119582_ = true;
        }

        @Override public boolean m_7801_() { return false; } // останавливаем сами

        @Override public boolean m_7784_() { return true; } // можно стартовать с почти нулевой громкостью

        /**
         * Rises by inStep and falls by 0.05 per tick; moving the slider from 1.0 to 0.5 (gain 1 to
         * 0.25) takes 15 ticks to settle. Later increases reuse the inStep computed at start.
         */
        @Override
        public void m_7788_() {
            float want = gainOf(CsClientSettings.titleVolume);
            if (this.f_119573_ < want) this.f_119573_ = Math.min(want, this.f_119573_ + this.inStep);
            else this.f_119573_ = Math.max(want, this.f_119573_ - 0.05F);
        }
    }

    /* ===================== отрисовка карточки ===================== */

    /* масштаб: виртуальная высота экрана 540 */
    private static float scaleK() {
        Window w = Minecraft.m_91087_().m_91268_();
        // Scale factor from the window height against 540, clamped to 0.5..3; a height of 270
        // gives k = 0.5.
        return Math.max(0.5F, Math.min(3.0F, w.m_85446_() / 540.0F));
    }

    private static float cardX(float k) {
        Window w = Minecraft.m_91087_().m_91268_();
        // Right-aligns the card with MARGIN; a width of 960 at k = 1 gives 960 - 252 - 14 = 694.
        return w.m_85445_() / k - CARD_W - MARGIN;
    }
    /**
     * Fixed y in virtual units; at a virtual height of 540 the card's bottom sits 14 units above
     * the edge.
     */
    private static float cardY() { return 460.0F; }

    private static boolean in(double mx, double my, float x, float y, float w, float h) {
        // Half-open rectangle, so a point on the right or bottom edge is outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen) || TRACKS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        GuiGraphics g = event.getGuiGraphics();
        float k = scaleK();
        float x0 = cardX(k);
        float y0 = cardY();
        double mx = event.getMouseX() / k;
        // Dividing mouse coordinates by k puts them in the same virtual space as the scaled
        // drawing below.
        double my = event.getMouseY() / k;

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(k, k, 1.0F);
        // The z offset of 200 draws the card in front of the title screen's own contents; this
        // push is popped at the end of the method.
        g.m_280168_().m_252880_(0, 0, 200);
        int ix = (int) x0, iy = (int) y0;

        // фон и рамка карточки
        g.m_280509_(ix, iy, ix + CARD_W, iy + CARD_H, 0xd8101214);
        // Four one-pixel strips form the border: top, bottom, left, right.
        g.m_280509_(ix, iy, ix + CARD_W, iy + 1, 0xff34363b);
        g.m_280509_(ix, iy + CARD_H - 1, ix + CARD_W, iy + CARD_H, 0xff34363b);
        g.m_280509_(ix, iy, ix + 1, iy + CARD_H, 0xff34363b);
        g.m_280509_(ix + CARD_W - 1, iy, ix + CARD_W, iy + CARD_H, 0xff34363b);

        // Before the first track plays curIndex is -1, so track 0 is shown.
        Track t = TRACKS.get(Math.max(0, Math.min(TRACKS.size() - 1, curIndex < 0 ? 0 : curIndex)));
        // проявление после смены трека за 500 мс
        float a = Math.min(1.0F, (System.currentTimeMillis() - changedAtMs) / 500.0F);
        int alpha = (int) (255 * a) << 24;
        // обложка 48x48 показываем только если она есть
        int ax = ix + 9, ay = iy + 9, as = 48;
        if (coverExists(t.cover())) {
            g.m_280246_(1, 1, 1, a);
            // The whole 128x128 texture is drawn scaled down to 48x48.
            g.m_280411_(t.cover(), ax, ay, as, as, 0, 0, 128, 128, 128, 128);
            // The tint is reset to opaque so later draws are not faded.
            g.m_280246_(1, 1, 1, 1);
        } else {
            // без обложки серый квадрат
            g.m_280509_(ax, ay, ax + as, ay + as, 0xff2b2d31);
        }
        g.m_280509_(ax, ay, ax + as, ay + 1, 0x33ffffff);

        // название и артист, обрезанные по ширине
        int tx = ix + 66, tw = 176;
        String title = fit(font, t.title(), tw, true);
        String artist = fit(font, t.artist(), tw, false);
        g.m_280614_(font, Component.m_237113_(title).m_130940_(ChatFormatting.BOLD),
            tx, iy + 10, 0xffffff | alpha, false);
        g.m_280056_(font, artist, tx, iy + 22, 0x9a9da3 | alpha, false);

        // прогресс: elapsed в тиках, duration из tracks.json в секундах
        int bx = tx, by = iy + 36, bw = tw;
        g.m_280509_(bx, by, bx + bw, by + 2, 0x33ffffff);
        // Ticks become seconds by dividing by 20; 1200 ticks of a 240 s track gives 0.25, filling
        // 44 of 176 px.
        float frac = t.duration() > 0 ? Math.min(1.0F, (elapsed / 20f) / t.duration()) : 0f;
        g.m_280509_(bx, by, bx + Math.round(bw * frac), by + 2, 0xffffffff);
        g.m_280168_().m_85836_(); // время мелким шрифтом, 75%
        g.m_280168_().m_85841_(0.75F, 0.75F, 1F);
        String el = mmss(elapsed / 20), tot = t.duration() > 0 ? mmss(t.duration()) : "";
        // Positions are divided by 0.75 to undo the nested scale, so text lands at the same card
        // coordinates.
        g.m_280056_(font, el, (int) (tx / 0.75F), (int) ((iy + 40) / 0.75F), 0x808389, false);
        if (!tot.isEmpty())
            g.m_280056_(font, tot, (int) ((tx + bw - font.m_92895_(tot) * 0.75F) / 0.75F),
                (int) ((iy + 40) / 0.75F), 0x808389, false);
        g.m_280168_().m_85849_();

        // кнопки: хит-бокс 14x14, +2 со всех сторон
        boolean hp = in(mx, my, x0 + PREV_X - 2, y0 + BTN_Y - 2, 14, 14);
        boolean hn = in(mx, my, x0 + NEXT_X - 2, y0 + BTN_Y - 2, 14, 14);
        int cp = hp ? 0xffffffff : 0xffb5b8bd;
        int cn = hn ? 0xffffffff : 0xffb5b8bd;
        // |◄ prev: палка + расширяющийся треугольник
        g.m_280509_(ix + PREV_X, iy + BTN_Y, ix + PREV_X + 2, iy + BTN_Y + BTN_S, cp);
        // Column i spans 2(i+1) pixels around the button's middle row, so the triangle widens to
        // the right; the next loop narrows it instead.
        for (int i = 0; i < 5; i++)
            g.m_280509_(ix + PREV_X + 3 + i, iy + BTN_Y + 5 - (i + 1),
                ix + PREV_X + 4 + i, iy + BTN_Y + 5 + (i + 1), cp);
        // ►| next: сужающийся треугольник + палка
        for (int i = 0; i < 5; i++)
            g.m_280509_(ix + NEXT_X + i, iy + BTN_Y + 5 - (5 - i),
                ix + NEXT_X + i + 1, iy + BTN_Y + 5 + (5 - i), cn);
        g.m_280509_(ix + NEXT_X + 6, iy + BTN_Y, ix + NEXT_X + 8, iy + BTN_Y + BTN_S, cn);

        // громкость: мини-слайдер 0..1
        float v = CsClientSettings.titleVolume;
        int vx = ix + VOL_X, vy = iy + VOL_Y + VOL_H / 2;
        // Stays highlighted during a drag even when the pointer leaves the slider.
        boolean hv = dragVolume || in(mx, my, x0 + VOL_X - 3, y0 + VOL_Y, VOL_W + 6, VOL_H);
        g.m_280509_(vx, vy, vx + VOL_W, vy + 2, 0x33ffffff);
        g.m_280509_(vx, vy, vx + Math.round(VOL_W * v), vy + 2, hv ? 0xffffffff : 0xffd0d2d6);
        // Knob position follows the fill end; volume 0.5 puts it 33 px into the slider.
        int kx = vx + Math.round(VOL_W * v);
        g.m_280509_(kx - 1, vy - 3, kx + 2, vy + 5, 0xffffffff);
        // иконка-динамик
        g.m_280509_(vx - 12, vy - 1, vx - 9, vy + 3, 0xffb5b8bd);
        for (int i = 0; i < 3; i++)
            g.m_280509_(vx - 9 + i, vy - 1 - i, vx - 8 + i, vy + 3 + i, 0xffb5b8bd);
        g.m_280168_().m_85836_(); // проценты тем же мелким шрифтом
        g.m_280168_().m_85841_(0.75F, 0.75F, 1F);
        // Volume shown as a rounded percentage: 0.456 shows 46%.
        g.m_280056_(font, Math.round(v * 100) + "%", (int) ((vx + VOL_W + 6) / 0.75F),
            (int) ((vy - 3) / 0.75F), 0x808389, false);
        g.m_280168_().m_85849_();
        // Matches the push before the card was drawn.
        g.m_280168_().m_85849_();
    }

    private static String mmss(int s) {
        // Seconds as m:ss; 125 gives "2:05".
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    /* обрезка строки под ширину с многоточием; для жирного текста запас 4 px */
    private static String fit(Font font, String s, int w, boolean bold) {
        Component c = bold ? Component.m_237113_(s).m_130940_(ChatFormatting.BOLD) : Component.m_237113_(s);
        // Text that already fits is returned without an ellipsis.
        if (font.m_92852_(c) <= w) return s;
        // Trims to the width left after the ellipsis, minus 4 more px for bold text because the
        // cut is measured on plain text.
        String cut = font.m_92834_(s, w - font.m_92895_("…") - (bold ? 4 : 0));
        return cut + "…";
    }

    /* ===================== клик и драг ===================== */

    // позиция мыши на слайдере -> громкость 0..1
    private static void setVolume(double mxVirtual, float x0) {
        // Maps the pointer's x on the slider to 0..1 and clamps it; a pointer 33 units past its
        // left end gives 0.5.
        float v = (float) ((mxVirtual - (x0 + VOL_X)) / (double) VOL_W);
        CsClientSettings.titleVolume = Math.max(0F, Math.min(1F, v));
        CsClientSettings.markDirty();
    }

    @SubscribeEvent
    public static void onPressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof TitleScreen) || TRACKS.isEmpty()) return;
        // Only the left button (0) acts; other buttons reach the title screen unchanged.
        if (event.getButton() != 0) return;
        float k = scaleK();
        float x0 = cardX(k);
        float y0 = cardY();
        double mx = event.getMouseX() / k, my = event.getMouseY() / k;
        if (in(mx, my, x0 + PREV_X - 2, y0 + BTN_Y - 2, 14, 14)) {
            SoundUtil.play("cs2lootbox:buttonclick", 0.3F);
            prev();
            event.setCanceled(true);
        } else if (in(mx, my, x0 + NEXT_X - 2, y0 + BTN_Y - 2, 14, 14)) {
            SoundUtil.play("cs2lootbox:buttonclick", 0.3F);
            next();
            event.setCanceled(true);
        } else if (in(mx, my, x0 + VOL_X - 3, y0 + VOL_Y, VOL_W + 6, VOL_H)) {
            // Starts a drag that onDragged follows and onReleased ends; the click itself also sets
            // the volume.
            dragVolume = true;
            setVolume(mx, x0);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDragged(ScreenEvent.MouseDragged.Pre event) {
        if (!dragVolume || !(event.getScreen() instanceof TitleScreen)) return;
        float k = scaleK();
        // Only the x position matters, so dragging above or below the slider still adjusts it.
        setVolume(event.getMouseX() / k, cardX(k));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!dragVolume) return;
        dragVolume = false;
        // The release is swallowed only after a volume drag, whatever screen is open.
        event.setCanceled(true); // отпускание после драга меню не получает
    }
}
