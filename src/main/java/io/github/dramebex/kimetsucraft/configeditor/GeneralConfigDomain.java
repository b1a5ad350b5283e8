/*
 * Enumerates the editable config groups, each tying an id, label and description to a config
 * holder object and its ForgeConfigSpec. byId turns the string ids that arrive with requests back
 * into constants.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraftforge.common.ForgeConfigSpec;

public enum GeneralConfigDomain {
    GAMEPLAY("gameplay", "Gameplay", "Global rules and player-facing mod configuration.",
            GameplayConfig.COMMON, GameplayConfig.COMMON_SPEC),
    TECHNIQUES("techniques", "Techniques", "Player-facing technique balance and tunable values.",
            TechniqueBalanceConfig.COMMON, TechniqueBalanceConfig.COMMON_SPEC),
    INTERNAL("internal", "Internal", "Sensitive internal timings and mechanic controls.",
            InternalMechanicsConfig.COMMON, InternalMechanicsConfig.COMMON_SPEC);

    private final String id;
    private final String displayName;
    private final String description;
    /**
     * Held as Object because the three holders have unrelated types.
     */
    private final Object commonInstance;
    /**
     * Used by the admin service's saveConfig when no active ModConfig is available.
     */
    private final ForgeConfigSpec spec;

    GeneralConfigDomain(String id, String displayName, String description, Object commonInstance, ForgeConfigSpec spec) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.commonInstance = commonInstance;
        this.spec = spec;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public Object commonInstance() {
        return commonInstance;
    }

    public ForgeConfigSpec spec() {
        return spec;
    }

    /**
     * Matching ignores case, so "Gameplay" resolves to GAMEPLAY. Null, blank or unmatched ids
     * return null, and callers then choose their own fallback.
     */
    @Nullable
    public static GeneralConfigDomain byId(@Nullable String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        return Arrays.stream(values())
                .filter(domain -> domain.id.equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }
}
