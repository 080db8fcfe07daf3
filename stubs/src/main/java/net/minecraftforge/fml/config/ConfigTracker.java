// Stand-in for Forge 47's ConfigTracker, so this project runs here without the game.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTracker {
    static {
        Config.setInsertionOrderPreserved(true);
    }

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final Map<String, ModConfig> fileMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private final EnumMap<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type t : ModConfig.Type.values()) configSets.put(t, Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** Registers a config; one already tracked under the same file name is replaced. */
    public synchronized void trackConfig(ModConfig config) {
        // Forge throws when a second config claims a file name already tracked; this stub instead
        // logs, drops and closes the old config, and keeps the new one.
        ModConfig old = fileMap.put(config.getFileName(), config);
        if (old != null && old != config) {
            System.err.println("[ConfigTracker] config file " + config.getFileName() + " registered again; replacing " + old);
            configSets.get(old.getType()).remove(old);
            closeConfig(old, false);
        }
        configSets.get(config.getType()).add(config);
    }

    public Map<ModConfig.Type, Set<ModConfig>> configSets() {
        return configSets;
    }

    public Map<String, ModConfig> fileMap() {
        return fileMap;
    }

    /** Opens, corrects and saves every config of this type as configDir/fileName. SERVER is treated like COMMON. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : snapshot(type)) openConfig(config, configDir);
    }

    public void unloadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : snapshot(type)) closeConfig(config, true);
    }

    /** Forgets every tracked config and unloads its spec, so the specs can be registered and loaded again. */
    public synchronized void reset() {
        for (Set<ModConfig> set : configSets.values()) {
            for (ModConfig config : snapshot(set)) closeConfig(config, false);
            set.clear();
        }
        fileMap.clear();
    }

    public void openConfig(ModConfig config, Path configDir) {
        Path file = configDir.resolve(config.getFileName()).toAbsolutePath();
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create config directory for " + file, e);
        }
        closeConfig(config, false);
        // No file watch is set up here, so edits made on disk are read only when the config is
        // opened again; Forge reloads a config file when it changes.
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE)
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).build();
        try {
            data.load();
        } catch (ParsingException e) {
            System.err.println("[ConfigTracker] " + file + " is not valid TOML (" + e.getMessage() + "); keeping it as .bak and writing defaults");
            try {
                Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            data.clear();
        }
        config.setConfigData(data);
        data.save();
    }

    private void closeConfig(ModConfig config, boolean save) {
        var data = config.getConfigData();
        if (data == null) return;
        try {
            if (data instanceof FileConfig f) {
                if (save) f.save();
                f.close();
            }
        } catch (RuntimeException e) {
            System.err.println("[ConfigTracker] could not close " + config + ": " + e);
        }
        config.setConfigData(null);
    }

    private List<ModConfig> snapshot(ModConfig.Type type) {
        return snapshot(configSets.get(type));
    }

    private static List<ModConfig> snapshot(Set<ModConfig> set) {
        synchronized (set) {
            return new ArrayList<>(set);
        }
    }
}
