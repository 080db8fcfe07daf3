package com.daltafen.csmenu.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Клиентские настройки меню.
 *
 * <p>Хранятся отдельным файлом {@code <config>/csmenu_client.json}.
 *
 * <p>Файл читается лениво при первом обращении и пишется только после {@link #markDirty()}.
 */
public final class CsClientSettings {

    private static final Logger LOGGER = LogUtils.getLogger();

    private CsClientSettings() {}

    /** Показывать ли силуэт оружия в HUD. */
    public static volatile boolean hudSilhouette = true;

    /** Последний показанный список изменений. */
    public static volatile String lastChangelog = "";

    // -------- громкости музыки/звуков меню (0..1) --------
    /** Громкость музыки меню. */
    public static volatile float musicVolume = 0.5f;
    /** Громкость фоновой музыки тайтл-скрина. */
    public static volatile float titleVolume = 0.6f;
    /** Громкость стартового звука меню. */
    public static volatile float startVolume = 0.5f;
    /** Громкость музыки MVP. */
    public static volatile float mvpVolume = 1.0f;

    private static boolean loaded;
    private static boolean dirty;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("csmenu_client.json");
    }

    /** Лениво читает файл (один раз). Вызывать перед первым использованием настройки. */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        try {
            Path path = file();
            if (!Files.exists(path)) return;
            JsonObject o = JsonParser.parseString(
                    Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            if (o.has("hudSilhouette")) hudSilhouette = o.get("hudSilhouette").getAsBoolean();
            if (o.has("lastChangelog")) lastChangelog = o.get("lastChangelog").getAsString();
            if (o.has("musicVolume")) musicVolume = Math.max(0f, Math.min(1f, o.get("musicVolume").getAsFloat()));
            if (o.has("titleVolume")) titleVolume = Math.max(0f, Math.min(1f, o.get("titleVolume").getAsFloat()));
            if (o.has("startVolume")) startVolume = Math.max(0f, Math.min(1f, o.get("startVolume").getAsFloat()));
            if (o.has("mvpVolume")) mvpVolume = Math.max(0f, Math.min(1f, o.get("mvpVolume").getAsFloat()));
        } catch (Exception e) {
            // Остаются значения по умолчанию.
            LOGGER.warn("[csmenu] не удалось прочитать csmenu_client.json, беру настройки по умолчанию: {}", e.toString());
        }
    }

    /** Помечает настройки как изменённые — уйдут в файл при следующем {@link #saveIfDirty()}. */
    public static synchronized void markDirty() {
        dirty = true;
    }

    /** Пишет файл, только если настройка реально менялась. */
    public static synchronized void saveIfDirty() {
        if (!dirty) return;
        dirty = false;
        try {
            JsonObject o = new JsonObject();
            o.addProperty("hudSilhouette", hudSilhouette);
            o.addProperty("lastChangelog", lastChangelog);
            // округлённо до 2 знаков
            o.addProperty("musicVolume", Math.round(musicVolume * 100) / 100f);
            o.addProperty("titleVolume", Math.round(titleVolume * 100) / 100f);
            o.addProperty("startVolume", Math.round(startVolume * 100) / 100f);
            o.addProperty("mvpVolume", Math.round(mvpVolume * 100) / 100f);
            Files.writeString(file(), o.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("[csmenu] не удалось сохранить csmenu_client.json: {}", e.toString());
        }
    }
}
