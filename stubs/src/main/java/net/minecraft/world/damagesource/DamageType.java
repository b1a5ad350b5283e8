// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.damagesource;

/** A kind of damage: message id and the hunger it costs. */
public class DamageType {
    private final String msgId;
    private final float exhaustion;

    public DamageType(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    public String msgId() { return msgId; }
    public float exhaustion() { return exhaustion; }

    @Override
    public String toString() { return "DamageType[" + msgId + "]"; }
}
