package com.daltafen.csmenu.client.changelog;

import com.daltafen.csmenu.client.CsClientSettings;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.screen.CsChangelogScreen;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Список изменений. ЕДИНЫЙ файл на все версии:
 * папка конфига  config/csmenu_changelog/changelog.txt  (может создаться
 * с нуля редактором) ИЛИ ресурс assets/csmenu/changelog/changelog.txt (по
 * умолч.).
 *
 * Новые записи — ВВЕРХУ:  === версия ===  date / title.ru / title.en / @ru / @en +
 * пункты, заголовок "===", комменты "//".
 *
 * Автоматически показываются только записи, появившиеся после последней
 * прочитанной (метка хранится в CsClientSettings.lastChangelog).
 */
public final class CsChangelog {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ResourceLocation FILE =
            new ResourceLocation("csmenu", "changelog/changelog.txt");
    /** Не показывать больше этого числа записей при очень старом «последнем». */
    public static final int MAX_AUTO = 4;

    private static final Pattern HEADER = Pattern.compile("^===\\s*(.+?)\\s*===\\s*$");

    private CsChangelog() {}

    /** Файл-правка: папка конфига. Может не существовать. */
    public static Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve("csmenu_changelog").resolve("changelog.txt");
    }

    /** Одна запись. Заголовок и пункты — ПО ЯЗЫКАМ (ru/en). */
    public static final class Entry {
        public String id;                 // "version" из заголовка
        public String date = "";
        public String titleRu = "", titleEn = "";
        /** Пункты по языку: lines.get("ru") — список ru-строк, .get("en") — en. */
        public final Map<String, List<String>> lines = new LinkedHashMap<>();

        public Entry(String id) { this.id = id; }

        /** Заголовок на язык игры с запасным вариантом. */
        public String title() {
            String t = CsLang.russian() ? titleRu : titleEn;
            return t.isEmpty() ? (CsLang.russian() ? titleEn : titleRu) : t;
        }

        /** Заголовок на язык ru/en — для редактора. */
        public String title(String lang)        { return lang.equals("ru") ? titleRu : titleEn; }

        /** Пункты для языка ru/en; создаёт список, если его нет — для редактора. */
        public List<String> list(String lang)   {
            return lines.computeIfAbsent(lang, k -> new ArrayList<>());
        }

        /** Пункты на язык игры, с запасным вариантом; пустой список, если нет ни одного. */
        public List<String> body() {
            String main = CsLang.russian() ? "ru" : "en";
            String other = CsLang.russian() ? "en" : "ru";
            List<String> l = lines.get(main);
            if (l == null || l.stream().allMatch(String::isBlank)) l = lines.get(other);
            return l == null ? List.of() : l;
        }
    }

    /** Документ = шапка + записи + флаг «взято из config-правки». */
    public static final class Doc {
        public String preamble = "";
        public final List<Entry> entries = new ArrayList<>();
        public boolean fromConfig;   // true = прочитано из config/, false = из ресурса
    }

    /**
     * Прочитать список изменений (конфиг имеет приоритет). Не падает: при любой
     * ошибке — предупреждение и пустой документ (меню останется рабочим).
     */
    public static Doc loadDoc() {
        Doc doc = new Doc();
        try {
            String text = null;
            Path cf = configFile();
            if (Files.isRegularFile(cf)) {
                text = Files.readString(cf, StandardCharsets.UTF_8);
                doc.fromConfig = true;
            } else {
                Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(FILE);
                if (res.isEmpty()) { LOGGER.warn("[csmenu] changelog: нет файла {}", FILE); return doc; }
                try (InputStream in = res.get().m_215507_()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            parse(text, doc);
        } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось прочитать список изменений: {}", e.toString());
        }
        return doc;
    }

    /** Записи документа (новые вверху) — то, что видит окно. */
    public static List<Entry> load() { return loadDoc().entries; }

    /** Разобрать текст релизного формата. */
    static void parse(String text, Doc doc) {
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') text = text.substring(1);
        Entry cur = null;
        List<String> lang = null;
        StringBuilder pre = new StringBuilder();

        for (String raw : text.split("\n", -1)) {
            String line = raw.endsWith("\r") ? raw.substring(0, raw.length() - 1) : raw;
            String tr = line.trim();
            Matcher m = HEADER.matcher(tr);

            if (m.matches()) {
                cur = new Entry(m.group(1)); doc.entries.add(cur); lang = null;
            } else if (cur == null) {
                pre.append(line).append('\n');   // преамбула сохраняется при записи
            } else if (tr.startsWith("//")) {
                // комментарий — игнор
            } else if (tr.equals("@ru") || tr.equals("@en")) {
                lang = cur.list(tr.substring(1));
            } else if (lang == null) {
                int c = tr.indexOf(':');
                if (c <= 0) continue;
                String k = tr.substring(0, c).trim().toLowerCase(), v = tr.substring(c + 1).trim();
                switch (k) {
                    case "date"     -> cur.date = v;
                    case "title"    -> { cur.titleRu = v; cur.titleEn = v; }
                    case "title.ru" -> cur.titleRu = v;
                    case "title.en" -> cur.titleEn = v;
                    default -> LOGGER.warn("[csmenu] changelog: неизвестное поле '{}' в версии {}", k, cur.id);
                }
            } else {
                lang.add(line);
            }
        }

        doc.preamble = pre.toString().stripTrailing();
        for (Entry e : doc.entries)
            for (List<String> l : e.lines.values())
                while (!l.isEmpty() && l.get(l.size() - 1).isBlank()) l.remove(l.size() - 1);
    }

    /** Сериализовать документ в текст (порядок записей сохраняется). */
    public static String serialize(Doc doc) {
        StringBuilder sb = new StringBuilder();
        if (!doc.preamble.isBlank()) sb.append(doc.preamble).append("\n\n");
        for (Entry e : doc.entries) {
            sb.append("=== ").append(e.id).append(" ===\n");
            if (!e.date.isEmpty())    sb.append("date: ").append(e.date).append('\n');
            if (!e.titleRu.isEmpty()) sb.append("title.ru: ").append(e.titleRu).append('\n');
            if (!e.titleEn.isEmpty()) sb.append("title.en: ").append(e.titleEn).append('\n');
            for (String lang : new String[]{"ru", "en"}) {
                List<String> l = e.lines.get(lang);
                if (l == null) continue;
                sb.append('@').append(lang).append('\n');
                int end = l.size(); while (end > 0 && l.get(end - 1).isBlank()) end--;
                for (int i = 0; i < end; i++) sb.append(l.get(i)).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Сохранить в папку конфига. Возвращает сообщение об ошибке или null при успехе.
     */
    public static String save(Doc doc) {
        try {
            Path f = configFile();
            Files.createDirectories(f.getParent());
            Files.writeString(f, serialize(doc), StandardCharsets.UTF_8);
            return null;
        } catch (Exception e) {
            LOGGER.warn("[csmenu] changelog: не удалось сохранить: {}", e.toString());
            return e.toString();
        }
    }

    // ---- состояние «новое» ----

    /** Записи, появившиеся после «последнего открытия» — то, что показывает окно. */
    public static List<Entry> unseen(List<Entry> all) {
        if (all.isEmpty()) return List.of();
        CsClientSettings.ensureLoaded();
        String seen = CsClientSettings.lastChangelog;
        int idx = -1;
        for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(seen)) { idx = i; break; }
        if (idx == 0) return List.of();                                   // всё уже видел
        if (idx < 0)  return List.of(all.get(0));                         // нет метки → только новейшее
        return new ArrayList<>(all.subList(0, Math.min(idx, MAX_AUTO)));
    }

    /** Пометить в настройках, что игрок уже видел новейшее изменение. */
    public static void markSeen(Entry newest) {
        CsClientSettings.ensureLoaded();
        CsClientSettings.lastChangelog = newest.id;
        CsClientSettings.markDirty();
    }

    /** Открыть окно с ТОЛЬКО новыми изменениями и пометить их прочитанными. */
    public static void showIfNew(Screen parent) {
        try {
            List<Entry> all = load();
            List<Entry> fresh = unseen(all);
            if (fresh.isEmpty()) return;
            markSeen(all.get(0));
            Minecraft.m_91087_().m_91152_(new CsChangelogScreen(parent, fresh));
        } catch (Throwable t) {
            LOGGER.warn("[csmenu] changelog: не удалось показать: {}", t.toString());
        }
    }

    /** Открыть окно со ВСЕМИ записями (не меняет метку). */
    public static void showAll(Screen parent) {
        List<Entry> all = load();
        if (all.isEmpty()) return;
        Minecraft.m_91087_().m_91152_(new CsChangelogScreen(parent, all));
    }
}
