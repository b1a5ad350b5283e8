// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.client.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Effect definitions by id; any id is known (no Effekseer assets are loaded here). */
public class EffectRegistry {
    private static final Map<ResourceLocation, EffectDefinition> DEFINITIONS = new HashMap<>();

    public static EffectDefinition get(ResourceLocation id) {
        return id == null ? null : DEFINITIONS.computeIfAbsent(id, EffectDefinition::new);
    }
}
