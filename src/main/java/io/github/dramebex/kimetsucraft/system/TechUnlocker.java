/*
 * Grants the techniques listed for the player's current breath once their breath level reaches
 * each technique's minimum level; it only adds techniques and never removes them.
 */
package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.List;

import net.minecraft.world.entity.player.Player;

public final class TechUnlocker {
    private TechUnlocker() {}

    /** Ensures techniques are unlocked according to breath + level. Returns true if changed. */
    public static boolean ensureUnlockedFor(Player player, IPlayerBreathData cap) {
        List<TechniqueId> byBreath = Techniques.listByBreath(cap.getBreath());
        int level = cap.getBreathLevel();
        boolean changed = false;
        for (TechniqueId id : byBreath) {
            Techniques.Def def = Techniques.get(id);
            // Ids without a registered definition are skipped.
            if (def == null) continue;
            // Already unlocked ids are skipped, so the method returns true only if at least one
            // new technique was granted.
            if (level >= def.minLevel() && !cap.getUnlockedTechniques().contains(id)) {
                cap.unlockTechnique(id);
                changed = true;
            }
        }
        return changed;
    }
}
