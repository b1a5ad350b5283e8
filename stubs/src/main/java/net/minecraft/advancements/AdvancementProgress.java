// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

/** One player's progress in one advancement: which criteria are obtained. */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    // isDone: every requirement group has an obtained criterion
    public boolean m_8193_() {
        String[][] requirements = advancement.requirements();
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) any |= obtained.contains(c);
            if (!any) return false;
        }
        return true;
    }

    // grantProgress: true if the criterion exists and was not obtained before
    public boolean grantProgress(String criterion) {
        return advancement.criteria().contains(criterion) && obtained.add(criterion);
    }

    public Advancement advancement() {
        return advancement;
    }
}
