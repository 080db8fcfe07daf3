package com.daltafen.csmenu.client;

import com.daltafen.csmenu.data.CsMusicCatalog;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client-only subscriber on the Forge bus. All state is static and is changed only from these
 * event handlers, which run on the client thread.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsMusic {

    /** Базовое усиление музыки лобби и начала матча (умножается на ползунок). */
    private static final float LOBBY_GAIN = 1.0f;
    private static final float MATCH_GAIN = 1.0f;

    private static final SoundEvent LOBBY = SoundEvent.m_262824_(new ResourceLocation("csmenu", "music.lobby"));
    private static final SoundEvent MATCH_START = SoundEvent.m_262824_(new ResourceLocation("csmenu", "music.match_start"));

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Сколько тиков после старта матча проверять, что трек начала матча реально играет. */
    private static final int MATCH_RETRY_WINDOW_TICKS = 200;
    /** Через сколько тиков после запуска трек начала матча плавно гасится. */
    private static final int MATCH_MAX_TICKS = 300;
    /** Минимальный интервал между повторными проигрываниями музыки начала матча (мс). */
    private static final long MATCH_MIN_GAP_MS = 60_000L;
    /**
     * Zero means the start-of-match music has not played since launch.
     */
    private static long lastMatchMusicMs = 0L;

    private static FadeSound current;
    private static ResourceLocation currentLoc;
    private static int matchTicks;
    private static int matchRetries;
    private static boolean wasStarted;
    /** Тиков, прошедших с последнего запуска FadeSound. */
    private static int startedAgo;
    /** Тиков задержки перед следующей попыткой запустить музыку лобби. */
    private static int retryCooldown;
    private static int saveCounter;

    private CsMusic() {}

    /** При ползунке 0 музыки лобби нет. */
    private static boolean lobbyOn() { return CsClientSettings.musicVolume >= 0.01f; }

    /** При ползунке 0 музыка начала раунда молчит. */
    private static boolean startOn() { return CsClientSettings.startVolume >= 0.01f; }

    /**
     * Звук выбранного в слоте kit'а из аддона cs2lootbox. Возвращает
     * null, если kit не найден, звук не зарегистрирован или файла трека нет.
     *
     * @param track "mainmenu" (lobby) или "startofmatch" (match).
     */
    private static SoundEvent kitSound(int slot, String track) {
        String id = CsClientData.musicSel[slot];
        // An empty selection falls back to the kit id "valve_cs2_01".
        CsMusicCatalog.Kit kit = CsMusicCatalog.byId(id.isEmpty() ? "valve_cs2_01" : id);
        if (kit == null) return null;
        ResourceLocation rl = new ResourceLocation("cs2lootbox", kit.soundPath(track));
        if (Minecraft.m_91087_().m_91106_().m_120384_(rl) == null) return null;
        // Звук может быть зарегистрирован, а самого файла трека нет — проверяем ресурс.
        if (!fileExists(kit.id(), track)) return null;
        return SoundEvent.m_262824_(rl);
    }

    private static final java.util.Map<String, Boolean> FILE_CACHE = new java.util.HashMap<>();
    private static int fileCacheAge;
    private static SoundInstance preview;
    private static int previewAge;

    /** {@code sounds/music/<pack>/<track>.ogg} лежит в jar аддона? */
    private static boolean fileExists(String kitId, String track) {
        // Results are cached per "kitId/track" key. The cache is cleared every 200 ticks, so an
        // answer is at most that stale.
        return FILE_CACHE.computeIfAbsent(kitId + "/" + track, k -> Minecraft.m_91087_()
                .m_91098_().m_213713_(new ResourceLocation(
                        "cs2lootbox", "sounds/music/" + kitId + "/" + track + ".ogg"))
                .isPresent());
    }

    /**
     * Проигрывает MVP-трек переданного kit'а напрямую. Возвращает true, если
     * звук зарегистрирован и файл трека существует. Текущая музыка (меню,
     * начало матча, прошлое превью) перед этим останавливается.
     */
    public static boolean playPreview(CsMusicCatalog.Kit kit) {
        // The old preview is stopped first, so even a failed lookup leaves no preview playing.
        stopPreview();
        ResourceLocation rl = new ResourceLocation("cs2lootbox", kit.soundPath());
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91106_().m_120384_(rl) == null || !fileExists(kit.id(), kit.mvpTrack())) {
            return false;
        }
        stopNow();                 // глушим свою музыку
        mc.m_91397_().m_120186_(); // и ванильную
        // The preview is created at volume 1.0. onPlaySound then scales it by the MVP slider and
        // replaces this reference.
        preview = new SimpleSoundInstance(rl, SoundSource.MASTER, 1.0f, 1.0f,
                SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        previewAge = 0;
        mc.m_91106_().m_120367_(preview);
        return true;
    }

    public static void stopPreview() {
        if (preview != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(preview);
            preview = null;
        }
    }

    /**
     * Звуки лобби/матча из выбранного kit'а; если его звук недоступен —
     * стоковые звуки csmenu.
     */
    private static SoundEvent lobbySound() {
        SoundEvent k = kitSound(0, "mainmenu");
        return k != null ? k : LOBBY;
    }

    private static SoundEvent matchSound() {
        SoundEvent k = kitSound(1, "startofmatch");
        return k != null ? k : MATCH_START;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Подхват настроек и их периодическое сохранение (раз в 20 тиков).
        CsClientSettings.ensureLoaded();
        // Saving runs before the world check, so settings are also saved while no world is loaded.
        if (++saveCounter >= 20) {
            saveCounter = 0;
            CsClientSettings.saveIfDirty();
        }

        Minecraft mc = Minecraft.m_91087_();
        // With no level or player, music stops and wasStarted is reset. Joining while the server
        // reports a running match is then handled as a fresh start.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopNow();
            wasStarted = false;
            return;
        }
        // Кэш проверок файлов периодически сбрасывается.
        if (++fileCacheAge >= 200) {
            fileCacheAge = 0;
            FILE_CACHE.clear();
        }
        // Превью имеет высший приоритет: пока оно играет, остальная музыка молчит.
        if (preview != null) {
            // For its first 20 ticks the preview counts as playing, whatever the active check
            // says. After that it counts only while the sound engine reports it active.
            if (++previewAge < 20 || mc.m_91106_().m_120403_(preview)) {
                if (current != null) stopNow(); // menu music must not talk over
                return;
            }
            preview = null;
            retryCooldown = 20; // не запускаем музыку меню сразу после превью
        }

        // startedAgo advances only while a track is held in current.
        if (current != null) startedAgo++;
        if (retryCooldown > 0) retryCooldown--;

        // Смена состояния матча по данным сервера: гасим текущий трек; при старте
        // запускаем музыку начала матча, но не чаще раза в минуту.
        boolean started = CsClientData.matchStarted;
        if (started != wasStarted) {
            wasStarted = started;
            LOGGER.info("[csmenu] музыка: матч {} (по данным сервера), музыка в меню {}, вначале раунда {}",
                    started ? "начался" : "закончился",
                    lobbyOn() ? "включена" : "выключена",
                    startOn() ? "включена" : "выключена");
            // Entering a match fades the old track over 20 ticks; leaving one fades it over 10.
            fadeOutCurrent(started ? 20 : 10);
            matchTicks = 0;
            matchRetries = 0;
            if (started) {
                mc.m_91397_().m_120186_();
                long now = System.currentTimeMillis();
                // lastMatchMusicMs starts at 0, so the first match start after launch always
                // passes the 60-second gap.
                if (startOn() && now - lastMatchMusicMs >= MATCH_MIN_GAP_MS) {
                    lastMatchMusicMs = now;
                    start(matchSound(), MATCH_GAIN, 15, () -> CsClientSettings.startVolume);
                } else if (startOn()) {
                    LOGGER.info("[csmenu] музыка: Start of Match уже играл меньше минуты назад, повторно не запускаю");
                }
            }
            // After a state change nothing else runs this tick. Retries and lobby handling resume
            // on the next tick.
            return;
        }

        // Трек начала матча создан, но не играет — перезапускаем (не более 3 раз).
        if (started && startOn()) {
            matchTicks++;
            // A retry happens only between tick 31 and tick 199 of the match, at most 3 times, and
            // only within 60 ticks of the last start. start() resets startedAgo, so each retry
            // opens a new 60-tick window.
            if (matchTicks > 30 && matchTicks < MATCH_RETRY_WINDOW_TICKS
                    && matchRetries < 3
                    && current != null && !current.fadingOut
                    && startedAgo < 60
                    && !mc.m_91106_().m_120403_(current)) {
                matchRetries++;
                LOGGER.info("[csmenu] музыка: Start of Match не играет, запускаю заново (попытка {})", matchRetries);
                start(matchSound(), MATCH_GAIN, 5, () -> CsClientSettings.startVolume);
                return;
            }
        }
        // Safety timeout.
        if (started && current != null && !current.fadingOut
                && startedAgo > MATCH_MAX_TICKS) {
            fadeOutCurrent(40);
        }

        if (started) {
            // Ползунок начала раунда выставлен в 0 во время матча — гасим трек.
            if (!startOn() && current != null) fadeOutCurrent(10);
            return;
        }
        // Главное меню: музыка выключена, пока стоит ползунок 0.
        if (!lobbyOn()) {
            if (current != null) fadeOutCurrent(10);
            return;
        }
        // Выбран другой kit — гасим текущий трек, ниже запустится новый.
        if (current != null && !current.fadingOut
                && !lobbySound().m_11660_().equals(currentLoc)) {
            fadeOutCurrent(20);
        }
        // Трек перестал играть: если не затухал сам, ждём перед повторным запуском.
        if (current != null && startedAgo > 40 && !mc.m_91106_().m_120403_(current)) {
            if (!current.fadingOut) retryCooldown = 200;
            current = null;
        }
        // Vanilla music is stopped before every lobby track starts.
        if (current == null && retryCooldown == 0) {
            mc.m_91397_().m_120186_();
            start(lobbySound(), LOBBY_GAIN, 40, () -> CsClientSettings.musicVolume);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        stopNow();
        stopPreview();
        wasStarted = false;
        // Состояние матча не должно пережить выход с сервера.
        CsClientData.matchStarted = false;
        CsClientSettings.saveIfDirty();
    }

    // --- отладочные команды /csmusic и /cshud ----------

    @SubscribeEvent
    public static void onClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("csmusic")
                        .executes(ctx -> {
                            Minecraft mc = Minecraft.m_91087_();
                            boolean active = current != null && mc.m_91106_().m_120403_(current);
                            String text = "csmusic: матч "
                                    + (CsClientData.matchStarted ? "идёт" : "не идёт")
                                    + " (данные сервера), меню "
                                    + Math.round(CsClientSettings.musicVolume * 100) + "%"
                                    + ", вначале раунда " + Math.round(CsClientSettings.startVolume * 100) + "%"
                                    + ", MVP " + Math.round(CsClientSettings.mvpVolume * 100) + "%"
                                    + ", трек " + (current == null ? "нет"
                                    : (active ? "играет, громкость " + Math.round(current.m_7769_() * 100) + "%" : "создан, но не играет"));
                            ctx.getSource().m_288197_(() -> Component.m_237113_(text), false);
                            return 1;
                        }));
        event.getDispatcher().register(
                Commands.m_82127_("cshud")
                        .executes(ctx -> {
                            List<String> lines = describeHud();
                            for (String l : lines) {
                                LOGGER.info("[csmenu] cshud: {}", l);
                                ctx.getSource().m_288197_(() -> Component.m_237113_(l), false);
                            }
                            return 1;
                        }));
    }

    /**
     * Список HUD-рендереров FPSMatch по режимам вместе с jar каждого — для
     * /cshud. Приватное поле {@code gameHudMap} читается через рефлексию.
     */
    private static List<String> describeHud() {
        List<String> out = new ArrayList<>();
        try {
            // Any failure, including FPSMatch not being loaded, becomes a single output line and
            // is not thrown.
            Class<?> mgr = Class.forName("com.ptcrys.fpsmatch.common.client.FPSMGameHudManager");
            Object inst = mgr.getField("INSTANCE").get(null);
            Field f = mgr.getDeclaredField("gameHudMap");
            f.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) f.get(inst);
            if (map.isEmpty()) out.add("HUD-рендереров не зарегистрировано");
            for (Map.Entry<?, ?> en : map.entrySet()) {
                out.add("режим '" + en.getKey() + "':");
                for (Object r : (List<?>) en.getValue()) {
                    Class<?> c = r.getClass();
                    String jar = "?";
                    try {
                        java.net.URL u = c.getProtectionDomain().getCodeSource().getLocation();
                        jar = u == null ? "?" : u.toString();
                        // Only the file name after the last slash or backslash is kept.
                        int i = Math.max(jar.lastIndexOf('/'), jar.lastIndexOf('\\'));
                        if (i >= 0) jar = jar.substring(i + 1);
                    } catch (Throwable ignored) {}
                    out.add("  " + c.getName() + "   [" + jar + "]");
                }
            }
        } catch (Throwable t) {
            out.add("не удалось прочитать HUD FPSMatch: " + t);
        }
        return out;
    }

    // --- PlaySoundEvent: глушит ванильную музыку и применяет ползунки громкости ----------

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        // With no level loaded, nothing is changed, so vanilla title-screen music plays normally.
        if (s == null || Minecraft.m_91087_().f_91073_ == null) return;
        // Ванильная музыка в мире не играет.
        if (s.m_8070_() == SoundSource.MUSIC
                && "minecraft".equals(s.m_7904_().m_135827_())) {
            event.setSound(null);
            return;
        }
        // Смена сторон подчиняется ползунку «начало раунда»: 0 — глушим,
        // 100% — не трогаем, иначе пересоздаём звук с уменьшенной громкостью.
        if ("csmenu".equals(s.m_7904_().m_135827_()) && "music.side_switch".equals(s.m_7904_().m_135815_())) {
            float k = CsClientSettings.startVolume;
            // Below 1% the sound is dropped, and at 99% or more it is left as is. Otherwise it is
            // copied with scaled volume; for example, slider 0.5 turns volume 1.0 into 0.5. Any
            // failure while copying leaves the original sound playing.
            if (k < 0.01f) {
                event.setSound(null);
            } else if (k < 0.99f) {
                try {
                    s.m_6775_(Minecraft.m_91087_().m_91106_());
                    event.setSound(new SimpleSoundInstance(s.m_7904_(), s.m_8070_(),
                            s.m_7769_() * k, s.m_7783_(), net.minecraft.util.RandomSource.m_216327_(), s.m_7775_(),
                            s.m_7766_(), s.m_7438_(), s.m_7772_(), s.m_7780_(), s.m_7778_(), s.m_7796_()));
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        // MVP-гимны cs2lootbox подчиняются ползунку MVP по тем же правилам.
        String path = s.m_7904_().m_135815_();
        if ("cs2lootbox".equals(s.m_7904_().m_135827_())
                && path.startsWith("music.") && path.contains(".roundmvpanthem")) {
            float k = CsClientSettings.mvpVolume;
            if (k < 0.01f) {
                event.setSound(null);
            } else if (k < 0.99f) {
                try {
                    s.m_6775_(Minecraft.m_91087_().m_91106_());
                    SoundInstance repl = new SimpleSoundInstance(s.m_7904_(), s.m_8070_(),
                            s.m_7769_() * k, s.m_7783_(), net.minecraft.util.RandomSource.m_216327_(), s.m_7775_(),
                            s.m_7766_(), s.m_7438_(), s.m_7772_(), s.m_7780_(), s.m_7778_(), s.m_7796_());
                    // The preview reference follows the scaled copy, so stopPreview and the active
                    // check target the instance that actually plays.
                    if (s == preview) preview = repl;
                    event.setSound(repl);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // --- helpers ---------------------------------------------------------

    private static void start(SoundEvent sound, float gain, int fadeInTicks, DoubleSupplier slider) {
        current = new FadeSound(sound, gain, fadeInTicks, slider);
        currentLoc = sound.m_11660_();
        startedAgo = 0;
        Minecraft.m_91087_().m_91106_().m_120367_(current);
    }

    private static void fadeOutCurrent(int ticks) {
        if (current != null) current.fadeOut(ticks);
        // The reference is dropped at once. The fading instance keeps ticking in the sound engine
        // until it stops itself, and a new track can start alongside it.
        current = null;
    }

    private static void stopNow() {
        if (current != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(current);
            current = null;
        }
        // Clearing the cooldown lets lobby music start again on the next eligible tick.
        retryCooldown = 0;
    }

    private static final class FadeSound extends AbstractSoundInstance implements TickableSoundInstance {
        private final float gain;
        private final float inStep;
        // Ползунок читается каждый тик, поэтому громкость меняется на лету.
        private final java.util.function.DoubleSupplier slider;
        private float outStep;
        private boolean stopped;
        boolean fadingOut;

        FadeSound(SoundEvent sound, float gain, int fadeInTicks, java.util.function.DoubleSupplier slider) {
            super(sound, SoundSource.MASTER, net.minecraft.util.RandomSource.m_216327_());
            this.gain = gain;
            this.slider = slider;
            // The fade-in step is sized from the gain, so full gain is reached after fadeInTicks
            // ticks. For example, gain 1.0 over 40 ticks gives 0.025 per tick. Math.max keeps a
            // tick count of 0 from dividing by zero.
            this.inStep = gain / Math.max(1, fadeInTicks);
            // The fade starts from 0.001 and climbs by inStep each tick.
            this.f_119573_ = 0.001f;
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119580_ = Attenuation.NONE;
            this.f_119582_ = true;
        }

        void fadeOut(int ticks) {
            fadingOut = true;
            // The fade-out step is sized from the current volume, so the sound reaches zero in
            // about the given number of ticks. For example, volume 0.6 over 20 ticks gives a step
            // of 0.03. The 0.01 floor keeps a nearly silent sound from taking very long to stop.
            this.outStep = Math.max(this.f_119573_, 0.01f) / Math.max(1, ticks);
        }

        @Override
        public boolean m_7801_() { return stopped; }

        @Override
        public boolean m_7784_() { return true; }

        /**
         * Плавно подводит громкость к значению ползунка; при затухании опускает
         * её до нуля и затем останавливает звук.
         */
        @Override
        public void m_7788_() {
            float want = fadingOut
                    ? 0.0f : gain * (float) slider.getAsDouble();
            if (f_119573_ < want) { // fade-in или ползунок подняли
                f_119573_ = Math.min(want, f_119573_ + inStep);
            } else if (f_119573_ > want) { // fade-down to 0 or follow slider down
                // Following the slider down uses a fixed 0.03 per tick, so going from 1.0 to 0
                // takes about 34 ticks.
                f_119573_ = Math.max(want, f_119573_
                        - (fadingOut ? outStep : 0.03f));
                // The sound stops only here, at the end of a fade-out. When the volume follows the
                // slider down, the sound keeps playing.
                if (fadingOut && f_119573_ <= 0) stopped = true;
            }
        }
    }
}
