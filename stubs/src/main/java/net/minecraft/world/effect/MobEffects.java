// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 0x8bafe0).named("slowness"); // MOVEMENT_SLOWDOWN
    public static final MobEffect HEAL = new MobEffect(MobEffectCategory.BENEFICIAL, 0xf82423).named("instant_health");
    public static final MobEffect HARM = new MobEffect(MobEffectCategory.HARMFUL, 0xa9656a).named("instant_damage");
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 0x551d4a).named("nausea"); // CONFUSION
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xcd5cab).named("regeneration"); // REGENERATION
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 0x1f1f23).named("blindness"); // BLINDNESS
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 0x87a363).named("poison"); // POISON
    public static final MobEffect WITHER = new MobEffect(MobEffectCategory.HARMFUL, 0x736156).named("wither");
}
