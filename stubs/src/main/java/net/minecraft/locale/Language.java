// Stand-in for Minecraft 1.20.1's Language: en_us.json of every namespace on the class path, so this project runs here without the game.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import standin.Classpath;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Forget the table, so the next lookup reads the class path again. */
    public static synchronized void reload() { instance = null; }

    private static Language load() {
        Language l = new Language();
        l.table.put("gui.done", "Done");
        l.table.put("gui.cancel", "Cancel");
        l.table.put("gui.yes", "Yes");
        l.table.put("gui.no", "No");
        l.table.put("options.on", "ON");
        l.table.put("options.off", "OFF");
        for (String path : Classpath.list("assets/")) {
            if (!path.endsWith("/lang/en_us.json")) continue;
            for (var url : Classpath.resources(path)) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // Values are kept as written; the game rewrites %d and %f placeholders to %s
                    // when it loads them.
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                        l.table.put(e.getKey(), e.getValue().getAsString());
                } catch (Exception e) {
                    throw new IllegalStateException("Bad language file " + url, e);
                }
            }
        }
        return l;
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    public boolean has(String key) { return table.containsKey(key); }
}
