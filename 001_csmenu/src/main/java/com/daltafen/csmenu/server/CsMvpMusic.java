/*
 * Replaces the MVP music in BlockOffensive matches with the track of the player's chosen music
 * kit. It reaches the other mods only through reflection, so this mod still runs without them.
 * init subscribes once to the MVP event. Each event then goes to onMvp, which either registers the
 * kit sound and banner caption or, if an earlier event had replaced the music, restores FPSMatch's
 * default. A per-player applied flag kept in CsMusicKits links successive events, and every
 * reflection failure is logged instead of thrown.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsMusicCatalog;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

import org.slf4j.Logger;

/**
 * Подставляет музыку выбранного набора (слот MVP) в MVP BlockOffensive: слушает
 * {@code CSGamePlayerGetMvpEvent} и регистрирует звук и подпись в плашке MVP.
 * Все обращения к BlockOffensive/FPSMatch — через рефлексию.
 */
public final class CsMvpMusic {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The flag is set before the lookup is tried, so a missing or failing event class is reported
     * once and never retried. Because init is synchronized, two callers cannot subscribe twice.
     */
    private static boolean registered;

    private CsMvpMusic() {
    }

    public static synchronized void init() {
        if (registered) return;
        registered = true;
        try {
            // The unchecked cast gives addListener the typed class it needs. The false argument
            // means cancelled events are not delivered to onMvp.
            Class<Event> eventClass = (Class<Event>) Class.forName("com.ptcrys.blockoffensive.event.CSGamePlayerGetMvpEvent");
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, eventClass, CsMvpMusic::onMvp);
            LOGGER.info("[csmenu] музыка MVP: подписка на CSGamePlayerGetMvpEvent (BlockOffensive) оформлена");
        } catch (ClassNotFoundException e) {
            LOGGER.info("[csmenu] BlockOffensive не найден - музыка MVP из музыкальных паков не работает");
        } catch (Throwable t) {
            LOGGER.warn("[csmenu] не удалось подписаться на событие MVP: {}", t.toString());
        }
    }

    private static void onMvp(Event event) {
        try {
            // Всё через рефлексию: BlockOffensive — необязательная зависимость.
            Object player = event.getClass().getMethod("getPlayer").invoke(event);
            Object reason = event.getClass().getMethod("getReason").invoke(event);
            // A null or non-server player ends handling without any changes.
            if (!(player instanceof ServerPlayer sp)) return;

            String kitId = CsMusicKits.selected(sp, CsMusicKits.SLOT_MVP);
            CsMusicCatalog.Kit kit = CsMusicCatalog.byId(kitId);

            // An unknown id gives a null kit and is treated like valve_cs2_01: both fall to the
            // restore branch. That branch acts only if applied was set; otherwise FPSMatch's music
            // is left untouched.
            if (kit != null && !kit.id().equals("valve_cs2_01")) {
                // Выбран набор: звук набора + подпись в плашке MVP.
                ResourceLocation sound = new ResourceLocation("cs2lootbox", kit.soundPath());
                setMvpMusic(sp, sound, kit.name());
                setReasonMusicName(reason, kit.name());
                // The flag is recorded only after the music is set. If setMvpMusic throws, the
                // flag keeps its old value.
                CsMusicKits.setApplied(sp, true);
                // This is only logged; the kit sound is still registered.
                if (hasUploadedFile(sp)) {
                    LOGGER.info("[csmenu] у {} есть своя MVP-музыка, загруженная через F9: BlockOffensive проиграет её вместо пака {}",
                            sp.m_36316_().getName(), kit.id());
                }
            } else if (CsMusicKits.applied(sp)) {
                // Выбран набор по умолчанию: возвращаем музыку FPSMatch по умолчанию,
                // только если раньше подменяли её сами.
                Class<?> fm = Class.forName("com.ptcrys.fpsmatch.core.music.MvpMusicManager");
                // Both getters are static, hence invoke(null).
                ResourceLocation def = (ResourceLocation) fm.getMethod("getDefaultMvpMusic").invoke(null);
                String defName = (String) fm.getMethod("getDefaultMvpMusicName").invoke(null);
                setMvpMusic(sp, def, defName);
                setReasonMusicName(reason, defName);
                CsMusicKits.setApplied(sp, false);
            }
        } catch (Throwable t) {
            LOGGER.warn("[csmenu] музыка MVP: ошибка обработки события: {}", t.toString());
        }
    }

    /** MVPMusicManager.getInstance().addMvpMusic(uuid, sound, name) в BlockOffensive. */
    private static void setMvpMusic(ServerPlayer sp, ResourceLocation sound, String name) throws Exception {
        // The class and singleton are resolved on every call, and the player is keyed by the
        // UUID's string form.
        Class<?> bo = Class.forName("com.ptcrys.blockoffensive.sound.MVPMusicManager");
        Object manager = bo.getMethod("getInstance").invoke(null);
        bo.getMethod("addMvpMusic", String.class, ResourceLocation.class, String.class)
                .invoke(manager, sp.m_20148_().toString(), sound, name);
    }

    /** Подпись трека в плашке MVP — setExtraInfo2 на причине MVP. */
    private static void setReasonMusicName(Object reason, String name) {
        // A missing reason or setter only drops the caption and is logged at debug, so the sound
        // change already made still stands.
        if (reason == null) return;
        try {
            reason.getClass().getMethod("setExtraInfo2", MutableComponent.class)
                    .invoke(reason, Component.m_237113_(name));
        } catch (Throwable t) {
            LOGGER.debug("[csmenu] не удалось подписать трек в плашке MVP: {}", t.toString());
        }
    }

    /**
     * Есть ли у игрока своя MVP-музыка, загруженная в BlockOffensive
     * ({@code MvpMusicServerStore.hasMusic}). Любая ошибка — false.
     */
    private static boolean hasUploadedFile(ServerPlayer sp) {
        try {
            Class<?> store = Class.forName("com.ptcrys.blockoffensive.server.mvp.MvpMusicServerStore");
            // Unlike addMvpMusic, hasMusic takes the UUID object itself. Any failure here gives
            // false.
            return (boolean) store.getMethod("hasMusic", UUID.class).invoke(null, sp.m_20148_());
        } catch (Throwable t) {
            return false;
        }
    }
}
