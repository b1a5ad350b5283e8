/*
 * Enforces crowd-control flags stored in the ControlEffectsProvider capability by subscribing to
 * Forge living, player, interaction and attack events and returning early when the entity's
 * m_9236_().f_46443_ is true. Every handler first calls isActive, which also clears expired
 * effects and their marks, so expiry happens in whichever handler runs first. The living tick
 * keeps the STASIS, ROOT and SILENCE marks in step with the flags and freezes or releases mob
 * movement through a shared weak set of frozen mobs. The other handlers cancel interactions and
 * attacks, stop sprinting and item use, or cut upward jump speed.
 */
package io.github.dramebex.kimetsucraft.control;

import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;

import java.util.EnumSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ControlEnforcer {

    private static final UUID SPEED_MOD_UUID = UUID.fromString("c0ffee00-dead-beef-cafe-c09170141a9");
    private static final String SPEED_MOD_NAME = "kimetsucraft.control.root_freeze";
    /**
     * Weak keys let unloaded mobs drop out without explicit removal; membership marks that the
     * speed modifier has already been added.
     */
    private static final Set<Mob> frozenMobs = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Returns without doing anything when the mob has no speed attribute instance.
     */
    private static void setMobMovementFrozen(Mob mob, boolean freeze) {
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed == null) return;

        if (freeze) {
            if (!frozenMobs.contains(mob)) {
                // Removing any modifier with the same UUID first keeps the attribute from ever
                // holding two copies of it.
                speed.m_22120_(SPEED_MOD_UUID);
                // With MULTIPLY_TOTAL the value is scaled by one plus the amount, so -1.0 gives a
                // factor of zero; for example, a base of 0.25 becomes 0.25 × 0 = 0.
                AttributeModifier mod = new AttributeModifier(
                        SPEED_MOD_UUID,
                        SPEED_MOD_NAME,
                        -1.0,
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                );
                speed.m_22118_(mod);
                frozenMobs.add(mob);
            }
            // These calls run on every frozen tick, not only the first, so they are reapplied
            // while the flag stays set.
            mob.m_21573_().m_26573_();
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
            mob.m_6862_(false);
        } else {
            // Runs each tick for every mob without BLOCK_MOVE, whether or not it is in the set.
            speed.m_22120_(SPEED_MOD_UUID);
            frozenMobs.remove(mob);
        }
    }

    /**
     * Only delegates to the movement freeze; no other AI state is touched.
     */
    private static void setMobAIDisabled(Mob mob, boolean disable) {
        setMobMovementFrozen(mob, disable);
    }

    public static void restoreMobAI(Mob mob) {
        setMobAIDisabled(mob, false);
    }

    /** 时间戳判定：expireTick<0 视为无限期；一旦到期，自动清除 */
    private static boolean isActive(LivingEntity e, IControlEffects cap, int now) {
        // With empty flags it returns false without touching the expire tick.
        if (cap.getFlags().isEmpty()) return false;
        int exp = cap.getExpireTick();
        // The comparison is strict: with exp = 100 the effect is still active at now = 100 and is
        // cleared at 101.
        if (exp >= 0 && now > exp) {
            // Clears flags and resets the expire tick, then removes all three marks, so a later
            // tick sees an empty capability.
            cap.setFlags(EnumSet.noneOf(ControlFlag.class));
            cap.setExpireTick(0);
            if (e instanceof Player p) {
                p.m_21195_(MobEffects.f_19610_);
            }
            MarksApi.clear(e, MarkId.STASIS);
            MarksApi.clear(e, MarkId.ROOT);
            MarksApi.clear(e, MarkId.SILENCE);
            return false;
        }
        return true;
    }

    /** 实体 Tick（含怪物）：同步控制标记，并冻结/恢复怪物移动 */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_) return;
        // The tick value is truncated to int so it can be compared with the int expire tick.
        int now = (int) e.m_9236_().m_46467_();
        e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
            // Expired or absent control also releases a mob frozen on an earlier tick.
            if (!isActive(e, cap, now)) {
                if (e instanceof Mob mob) {
                    setMobAIDisabled(mob, false);
                }
                return;
            }

            EnumSet<ControlFlag> flags = cap.getFlags();
            // Route travel hides only the marks; mob freezing below still follows BLOCK_MOVE
            // alone.
            boolean hiddenByRouteTravel = DistantThunderTravelState.isActive(e);

            // 时停：不能动 + 不能交互 + 锁视角
            boolean stasis = !hiddenByRouteTravel
                    && flags.contains(ControlFlag.BLOCK_MOVE)
                    && flags.contains(ControlFlag.BLOCK_INTERACT)
                    && flags.contains(ControlFlag.LOCK_CAMERA);

            // 缚地：只禁移动，不锁视角
            boolean root = !hiddenByRouteTravel
                    && flags.contains(ControlFlag.BLOCK_MOVE)
                    && !flags.contains(ControlFlag.LOCK_CAMERA);

            // 哑/静默：含 BLOCK_SKILLS
            boolean silence = !hiddenByRouteTravel && flags.contains(ControlFlag.BLOCK_SKILLS);

            // Each mark gets level 1 or 0 every tick, so a mark goes when its condition stops
            // holding.
            MarksApi.apply(e, MarkId.STASIS,  stasis  ? 1 : 0, 2);
            MarksApi.apply(e, MarkId.ROOT,    root    ? 1 : 0, 2);
            MarksApi.apply(e, MarkId.SILENCE, silence ? 1 : 0, 2);

            if (flags.contains(ControlFlag.BLOCK_MOVE)) {
                if (e instanceof Mob mob) {
                    setMobAIDisabled(mob, true);
                }
            } else {
                if (e instanceof Mob mob) {
                    setMobAIDisabled(mob, false);
                }
            }
        });
    }

    /** 交互拦截：物品右键、方块右键/左键；禁止时停止使用中物品 */
    @SubscribeEvent public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        handleInteract(event, event.getEntity());
    }

    @SubscribeEvent public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        handleInteract(event, event.getEntity());
    }

    @SubscribeEvent public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        handleInteract(event, event.getEntity());
    }

    /**
     * Shared by all three click events; only BLOCK_INTERACT cancels, and m_5810_ is called only
     * when m_6117_ is true.
     */
    private static void handleInteract(PlayerInteractEvent event, Player p) {
        if (p.m_9236_().f_46443_) return;
        p.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
            int now = (int) p.m_9236_().m_46467_();
            if (!isActive(p, cap, now)) return;
            if (cap.getFlags().contains(ControlFlag.BLOCK_INTERACT)) {
                event.setCanceled(true);
                if (p.m_6117_()) p.m_5810_();
            }
        });
    }

    @SubscribeEvent public static void onAttack(LivingAttackEvent event) {
        // Only attacks whose source m_7639_ is a Player are checked.
        if (!(event.getSource().m_7639_() instanceof Player p)) return;
        if (p.m_9236_().f_46443_) return;
        p.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
            int now = (int) p.m_9236_().m_46467_();
            if (!isActive(p, cap, now)) return;
            if (cap.getFlags().contains(ControlFlag.BLOCK_INTERACT)) {
                event.setCanceled(true);
            }
        });
    }

    /** 玩家每 Tick：到期判定 + 禁移（服务端） */
    @SubscribeEvent public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acting in one phase keeps the work to once per tick.
        if (event.phase != TickEvent.Phase.START) return;
        Player p = event.player;

        if (p.m_9236_().f_46443_) return;
        p.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
            int now = (int) p.m_9236_().m_46467_();
            boolean active = isActive(p, cap, now);
            if (!active) return;

            // 禁止移动：取消疾跑、停止使用物品
            if (cap.getFlags().contains(ControlFlag.BLOCK_MOVE)) {
                p.m_6858_(false);
                if (p.m_6117_()) p.m_5810_();
            }
        });
    }

    // 跳跃时清除向上速度（禁移且未锁视角、未麻痹时）
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_) return;
        e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
            int now = (int) e.m_9236_().m_46467_();
            if (!isActive(e, cap, now)) return;
            // Applies only to a plain root: stasis, with LOCK_CAMERA, and paralysis leave the jump
            // alone.
            if (cap.getFlags().contains(ControlFlag.BLOCK_MOVE)
                    && !cap.getFlags().contains(ControlFlag.LOCK_CAMERA)
                    && !cap.getFlags().contains(ControlFlag.PARALYZED)) {
                Vec3 m = e.m_20184_();
                // Only positive vertical speed is zeroed and horizontal speed is kept, so (0.1,
                // 0.42, 0) becomes (0.1, 0, 0).
                if (m.f_82480_ > 0.0) e.m_20334_(m.f_82479_, 0.0, m.f_82481_);
            }
        });
    }
}
