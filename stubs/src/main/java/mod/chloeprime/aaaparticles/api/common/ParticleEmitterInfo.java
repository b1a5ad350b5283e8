// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** What to spawn: effect, position/rotation/scale or entity binding, dynamic parameters. */
public class ParticleEmitterInfo implements Cloneable {
    public final ResourceLocation effek;
    private Vec3 position;
    private float rotX, rotY, rotZ;
    private float scale = 1;
    private Entity boundEntity;
    private Vec3 entityOffset;
    private boolean useHeadSpace;
    private final Float[] parameters = new Float[4];

    public ParticleEmitterInfo(ResourceLocation effek) { this.effek = effek; }

    public ParticleEmitterInfo position(Vec3 pos) { this.position = pos; return this; }
    public ParticleEmitterInfo rotation(float x, float y, float z) { rotX = x; rotY = y; rotZ = z; return this; }
    public ParticleEmitterInfo scale(float s) { this.scale = s; return this; }
    public ParticleEmitterInfo bindOnEntity(Entity e) { this.boundEntity = e; return this; }
    public ParticleEmitterInfo entitySpaceRelativePosition(Vec3 offset) { this.entityOffset = offset; return this; }
    public ParticleEmitterInfo useEntityHeadSpace() { this.useHeadSpace = true; return this; }
    public ParticleEmitterInfo parameter(int index, Float value) { parameters[index] = value; return this; }

    public Vec3 getPosition() { return position; }
    public Entity getBoundEntity() { return boundEntity; }
    public float getScale() { return scale; }

    @Override
    public ParticleEmitterInfo clone() {
        try {
            return (ParticleEmitterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
