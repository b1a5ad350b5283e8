/*
 * Decorative entity that plays one looping GeckoLib animation and does nothing else. It keeps no
 * data of its own, its NBT hooks read and write nothing, and both m_6087_ and m_6469_ answer
 * false. GeckoLib gets the visuals from the 'main' controller set up in registerControllers, and
 * it reads per-instance animation state through getAnimatableInstanceCache.
 */
package io.github.dramebex.kimetsucraft.entity;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 水の龍シルエットの飾りEntity。
 * インタラクト無効、当たり判定なし、重力なし。
 */
public class WaterDragonEntity extends Entity implements GeoEntity {

    /**
     * Built once and shared by every instance. The LOOP type restarts the clip whenever it ends,
     * so the dragon animates for as long as the entity exists.
     */
    private static final RawAnimation WATER_DRAGON_ANIMATION =
            RawAnimation.begin().then("water_dragon.animation", Animation.LoopType.LOOP);

    /**
     * Created from this instance during field initialisation, so each entity owns its own cache.
     * getAnimatableInstanceCache returns this same object every time.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public WaterDragonEntity(EntityType<? extends WaterDragonEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }
    // ─────────────────────────────────────────────
    // Entity必須メソッド（未使用）
    // ─────────────────────────────────────────────
    @Override protected void m_8097_() {}
    /**
     * Both NBT hooks are empty, so nothing specific to this entity survives a save and reload.
     */
    @Override protected void m_7378_(@Nonnull CompoundTag tag) {}
    @Override protected void m_7380_(@Nonnull CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The add-entity packet is built from the entity itself, so clients create an instance of
        // the same type at the same place.
        return new ClientboundAddEntityPacket(this);
    }

    // ─────────────────────────────────────────────
    // 無効化
    // ─────────────────────────────────────────────
    @Override
    public boolean m_6087_() { return false; }

    /**
     * Returns false for every damage source and amount, without changing any state.
     */
    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) { return false; }

    // ─────────────────────────────────────────────
    // アニメーション
    // ─────────────────────────────────────────────
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 means no blending into the clip. The predicate calls
        // setAndContinue on every evaluation, so the controller keeps playing the looped clip.
        controllers.add(new AnimationController<>(this, "main", 0, state ->
                state.setAndContinue(WATER_DRAGON_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}
