// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** Which parameters a kind of loot roll has. */
public record LootContextParamSet(String name, Set<LootContextParam<?>> params) {
}
