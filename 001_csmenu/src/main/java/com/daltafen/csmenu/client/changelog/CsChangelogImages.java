package com.daltafen.csmenu.client.changelog;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Хранилище картинок для списка изменений. Две зоны:
 *  • ВСТРОЕННЫЕ — лежат в ресурсах: assets/csmenu/textures/gui/changelog/ (с jar);
 *  • ДОБАВЛЕННЫЕ — лежат в папке конфига: config/csmenu_changelog/images/ (можно
 *    импортировать или просто скопировать PNG).
 *
 * Картинка достаётся по имени: сначала из папки конфига (приоритет), иначе из
 * ресурсов; нет нигде — возвращается null.
 *
 * Текстуры из конфига регистрируются под ресурсами "csmenu:changelog_img/имя",
 * поэтому рисуются как любые ресурсные текстуры меню.
 */
public final class CsChangelogImages {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Готовая текстура: где лежит, реальные размеры. */
    public record Info(ResourceLocation rl, int w, int h) {}

    /** Кэш картинок с диска: чтобы не грузить каждый кадр, но и не залипать на пустоте. */
    private static final class Disk {
        long modified;   // время изменения файла на момент загрузки
        long size;       // размер файла (страховка от совпадения времени изменения)
        Info info;       // загруженная текстура
    }

    /** имя файла -> кэш с диска (перечитывается, если файл изменился). */
    private static final Map<String, Disk> DISK = new HashMap<>();
    /** имя файла -> Info или null (кэш ресурсов). */
    private static final Map<String, Info> RES = new HashMap<>();

    private CsChangelogImages() {}

    /** Папка загруженных картинок (может не существовать). */
    public static Path dir() {
        return FMLPaths.CONFIGDIR.get().resolve("csmenu_changelog").resolve("images");
    }

    /**
     * Имя файла как ссылку: БЕЗ вложенного пути (только то, что лежит прямо в папке),
     * и без ".." — картинка не может вылезти за пределы папки.
     */
    public static String cleanName(String file) {
        String n = file.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1).trim();
        return n.replace("..", "");
    }

    /** Забыть кэш ресурсов. */
    public static void clearResourceCache() { RES.clear(); }

    /**
     * Картинка по имени: сначала папка конфига, затем ресурсы.
     * null — такой картинки нигде нет.
     */
    public static Info get(String file) {
        String name = cleanName(file);
        if (name.isEmpty()) return null;
        Info d = fromDisk(name);
        if (d != null) return d;
        return fromResources(name);
    }

    // ---- добавленные: папка конфига, под ресурсом csmenu:changelog_img/ ----

    private static Info fromDisk(String name) {
        try {
            Path f = dir().resolve(name);
            if (!Files.isRegularFile(f)) { DISK.remove(name); return null; }   // нет файла — не кэшируем «null навсегда», вдруг положат позже
            long mod = Files.getLastModifiedTime(f).toMillis();
            long size = Files.size(f);
            Disk c = DISK.get(name);
            if (c != null && c.modified == mod && c.size == size) return c.info;

            ResourceLocation rl = new ResourceLocation("csmenu", "changelog_img/" + safeId(name));
            Info info;
            try (InputStream in = Files.newInputStream(f)) {
                NativeImage img = NativeImage.m_85058_(in);
                int w = img.m_84982_(), h = img.m_85084_();
                DynamicTexture tex = new DynamicTexture(img);
                tex.m_117960_(true, false);   // сглаживание, как у ресурсных текстур меню
                Minecraft.m_91087_().m_91097_().m_118495_(rl, tex);
                info = new Info(rl, w, h);
            }
            Disk nd = new Disk();
            nd.modified = mod; nd.size = size; nd.info = info;
            DISK.put(name, nd);
            return info;
        } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось прочитать картинку {}: {}", name, e.toString());
            return null;
        }
    }

    private static Info fromResources(String name) {
        if (RES.containsKey(name)) return RES.get(name);
        Info info = null;
        try {
            // в ресурсах имя в нижнем регистре; в ссылке регистр не важен
            ResourceLocation rl = new ResourceLocation("csmenu",
                    "textures/gui/changelog/" + name.toLowerCase(Locale.ROOT));
            Optional<Resource> r = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (r.isPresent()) {
                try (InputStream in = r.get().m_215507_(); NativeImage img = NativeImage.m_85058_(in)) {
                    info = new Info(rl, img.m_84982_(), img.m_85084_());
                }
                try {
                    // включаем сглаживание как обычным текстурам меню
                    TextureManager tm = Minecraft.m_91087_().m_91097_();
                    tm.m_118506_(rl).m_117960_(true, false);
                } catch (Throwable ignored) {}
            }
        } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось прочитать картинку из ресурсов {}: {}", name, e.toString());
        }
        RES.put(name, info);
        return info;
    }

    /** Безопасный id (только [a-z0-9_.-]) — id ресурса иначе упадёт на спецсимволах в имени файла. */
    private static String safeId(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toLowerCase(Locale.ROOT).toCharArray()) {
            sb.append(ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == '.' || ch == '_' || ch == '-'
                    ? ch : '_');
        }
        return sb.toString();
    }

    // ---- управление папкой (импорт / список / открыть папку) ----

    /** Имена картинок в папке конфига, по алфавиту (только .png). */
    public static List<String> list() {
        List<String> out = new ArrayList<>();
        Path d = dir();
        if (!Files.isDirectory(d)) return out;
        try (Stream<Path> s = Files.list(d)) {
            s.filter(Files::isRegularFile)
             .map(p -> p.getFileName().toString())
             .filter(n -> n.toLowerCase(Locale.ROOT).endsWith(".png"))
             .sorted(String.CASE_INSENSITIVE_ORDER)
             .forEach(out::add);
        } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось прочитать папку картинок: {}", e.toString());
        }
        return out;
    }

    /**
     * Скопировать выбранные файлы в папку картинок (создав её). Возвращает список имён,
     * которые реально скопировались.
     */
    public static List<String> importFiles(List<Path> files) {
        List<String> out = new ArrayList<>();
        try { Files.createDirectories(dir()); } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось создать папку картинок: {}", e.toString());
            return out;
        }
        for (Path p : files) {
            String n = cleanName(p.getFileName().toString());
            if (!n.toLowerCase(Locale.ROOT).endsWith(".png")) continue;
            try {
                Files.copy(p, dir().resolve(n), StandardCopyOption.REPLACE_EXISTING);
                out.add(n);
            } catch (Exception e) {
                LOGGER.warn("[csmenu] changelog: не удалось скопировать {}: {}", p, e.toString());
            }
        }
        return out;
    }

    /** Открыть папку картинок стандартным окном ОС (создать, если её ещё нет). */
    public static void openFolder() {
        try {
            Files.createDirectories(dir());
            Util.m_137581_().m_137644_(dir().toFile());
        } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось открыть папку: {}", e.toString());
        }
    }
}
