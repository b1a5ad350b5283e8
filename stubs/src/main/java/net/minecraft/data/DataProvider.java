// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data;

import java.util.Map;

/** Makes data files; here what a provider makes stays in memory: run() answers it by id. */
public interface DataProvider {
    Map<?, ?> run();
}
