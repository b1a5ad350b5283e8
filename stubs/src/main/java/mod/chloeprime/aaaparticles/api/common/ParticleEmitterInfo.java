// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** What to spawn (nothing is shown here, so the settings are not kept). */
public class ParticleEmitterInfo implements Cloneable {
    public final ResourceLocation effek;

    public ParticleEmitterInfo(ResourceLocation effek) { this.effek = effek; }

    public ParticleEmitterInfo position(Vec3 pos) { return this; }
    public ParticleEmitterInfo rotation(float x, float y, float z) { return this; }
    public ParticleEmitterInfo scale(float s) { return this; }
    public ParticleEmitterInfo bindOnEntity(Entity e) { return this; }
    public ParticleEmitterInfo entitySpaceRelativePosition(Vec3 offset) { return this; }
    public ParticleEmitterInfo useEntityHeadSpace() { return this; }
    public ParticleEmitterInfo parameter(int index, Float value) { return this; }

    @Override
    public ParticleEmitterInfo clone() {
        try {
            return (ParticleEmitterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
