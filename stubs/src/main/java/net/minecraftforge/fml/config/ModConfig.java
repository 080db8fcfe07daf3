// Stand-in for Forge 47's ModConfig, so this project runs here without the game.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.nio.file.Path;
import java.util.Locale;

public class ModConfig {
    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;
    private CommentedConfig configData;

    /**
     * Takes the mod id where Forge 47's constructor takes a ModContainer.
     */
    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this(type, spec, modId, modId + "-" + type.extension() + ".toml");
    }

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    @SuppressWarnings("unchecked")
    public <T extends IConfigSpec<T>> IConfigSpec<T> getSpec() {
        return (IConfigSpec<T>) spec;
    }

    public CommentedConfig getConfigData() {
        return configData;
    }

    /** The file's path once loaded; before that just the file name. */
    public Path getFullPath() {
        return configData instanceof FileConfig f ? f.getNioPath() : Path.of(fileName);
    }

    public void save() {
        // Does nothing while no file config is loaded, whereas Forge's save casts the data to a
        // file config and fails.
        if (configData instanceof FileConfig f) f.save();
    }

    void setConfigData(CommentedConfig data) {
        this.configData = data;
        spec.acceptConfig(data);
    }

    @Override
    public String toString() {
        return "ModConfig[" + modId + ", " + type + ", " + fileName + "]";
    }

    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
