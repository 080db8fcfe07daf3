// Stand-in for Forge 47's IConfigSpec, so this project runs here without the game.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> extends UnmodifiableConfig {
    @SuppressWarnings("unchecked")
    default T self() {
        return (T) this;
    }

    /** Hands the loaded (already corrected) config to the spec; null unloads it. */
    void acceptConfig(CommentedConfig data);

    boolean isCorrect(CommentedConfig data);

    /** Fixes data in place against the spec; returns the number of changes. */
    int correct(CommentedConfig data);

    default boolean isCorrecting() {
        return false;
    }

    default void afterReload() {
    }
}
