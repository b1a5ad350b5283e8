// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    @SuppressWarnings("unchecked")
    default T self() {
        return (T) this;
    }

    // Takes the loaded data (file-backed or synced), correcting it to the spec.
    void acceptConfig(CommentedConfig data);

    boolean isCorrect(CommentedConfig data);

    int correct(CommentedConfig data);

    void afterReload();
}
