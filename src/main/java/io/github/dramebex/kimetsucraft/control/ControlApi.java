/*
 * Applies, checks and removes control flags on a living entity through its ControlEffectsProvider
 * capability, which holds one flag set and one shared expire tick. The apply variants merge new
 * flags into the stored set and set the expire tick from the current server tick. They add the
 * f_19610_ effect to players when APPLY_BLIND is present and send the result to a ServerPlayer's
 * client as S2C_ControlEffects. Non-self variants first require PriorityUtil.canAffect and only
 * lengthen the expiry, while self variants skip that check and overwrite it. hasActiveFlag reads
 * the same state to decide whether a flag still holds.
 */
package io.github.dramebex.kimetsucraft.control;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Api خفیف برای اعمال/حذف فلگ‌های کنترل روی LivingEntity.
 * زمان بر حسب تیک‌های سرور محاسبه می‌شود.
 */
public final class ControlApi {
  private ControlApi() {}

  private static int nowTick(LivingEntity e) {
    // The tick is game time from the server level, cast to int; on any other level this yields 0,
    // so expiries computed there start from tick 0.
    return (e.m_9236_() instanceof ServerLevel sl) ? (int) sl.m_46467_() : 0;
  }

  /** فلگ فعال است اگر در set باشد و تایمر منقضی نشده باشد. */
  public static boolean hasActiveFlag(LivingEntity e, ControlFlag flag) {
    // A one-element array lets the lambda set the result; it stays false when the capability is
    // absent or the flag is not in the set.
    final boolean[] active = {false};
    int now = nowTick(e);
    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      if (!cap.getFlags().contains(flag)) return;
      int exp = cap.getExpireTick();
      // A negative expire tick keeps the flag active with no time limit; otherwise it holds
      // through the expire tick itself, e.g. expire 140 is active at now 140 and not at 141.
      active[0] = (exp < 0) || (now <= exp);
    });
    return active[0];
  }

  public static boolean isMovementBlocked(LivingEntity e) {
    return hasActiveFlag(e, ControlFlag.BLOCK_MOVE);
  }

  /** اعمال فلگ‌ها با به‌روزرسانی ملایم (مدت‌ها کشیده نمی‌شوند). */
  public static void apply(LivingEntity e, EnumSet<ControlFlag> flags, int seconds) {
    if (!io.github.dramebex.kimetsucraft.combat.PriorityUtil.canAffect(e)) return;

    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      int now = nowTick(e);
      // Seconds become ticks at 20 per second, e.g. now 100 and 3 seconds give 160; zero or
      // negative seconds give an expiry of now, active only for the current tick.
      int exp = (seconds <= 0) ? now : now + seconds * 20;
      // The union of stored and new flags is built in a fresh set, so the stored set is not
      // mutated in place before setFlags.
      var merged = cap.getFlags().isEmpty() ? EnumSet.copyOf(flags) : EnumSet.copyOf(cap.getFlags());
      merged.addAll(flags);
      cap.setFlags(merged);
      // All flags share this single expire tick, and max means a shorter apply never cuts an
      // existing one short: stored 500 with new 160 keeps 500.
      cap.setExpireTick(Math.max(cap.getExpireTick(), exp));
      if (merged.contains(ControlFlag.APPLY_BLIND) && e instanceof net.minecraft.world.entity.player.Player p) {
        // The effect lasts seconds*20 ticks and is re-added whenever the merged set holds
        // APPLY_BLIND, even if this call's flags did not include it.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, seconds * 20, 0, false, false));
      }
      if (e instanceof ServerPlayer sp) {
        // Only server players get the packet, and it carries the merged flags and the expiry
        // actually stored after the max.
        io.github.dramebex.kimetsucraft.network.KCNetwork.CHANNEL.sendTo(
          new io.github.dramebex.kimetsucraft.network.S2C_ControlEffects(merged, cap.getExpireTick()),
          sp.f_8906_.f_9742_,
          net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
        );
      }
    });
  }
  
  /** اعمال استثنایی روی خود پلیر (target=self) بدون وابستگی دیگر موجودات. */
  public static void applySelf(LivingEntity e, EnumSet<ControlFlag> flags, int seconds) {
    // Unlike apply, there is no PriorityUtil.canAffect check, so the flags land whenever the
    // capability is present.
    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      int now = nowTick(e);
      // The same seconds-to-ticks rule as apply is used, but the value then replaces the stored
      // expiry: with stored 500, now 100 and 2 seconds, the shared expiry drops to 140 for every
      // flag.
      int exp = (seconds <= 0) ? now : now + seconds * 20;
      var merged = cap.getFlags().isEmpty() ? EnumSet.copyOf(flags) : EnumSet.copyOf(cap.getFlags());
      merged.addAll(flags);
      cap.setFlags(merged);
      // برای self از max استفاده نمی‌کنیم؛ آخرین منبع (خود اسکیل) تمدید/لغو را تعیین کند
      cap.setExpireTick(exp);
      if (merged.contains(ControlFlag.APPLY_BLIND) && e instanceof net.minecraft.world.entity.player.Player p) {
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, seconds * 20, 0, false, false));
      }
      if (e instanceof ServerPlayer sp) {
        io.github.dramebex.kimetsucraft.network.KCNetwork.CHANNEL.sendTo(
          new io.github.dramebex.kimetsucraft.network.S2C_ControlEffects(merged, cap.getExpireTick()),
          sp.f_8906_.f_9742_,
          net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
        );
      }
    });
  }

  /** مانند apply، اما مدت بر حسب تیک. */
  public static void applyTicks(LivingEntity e, EnumSet<ControlFlag> flags, int ticks) {
    // Non-positive durations return before any state changes, unlike apply, where zero seconds
    // still merges flags.
    if (ticks <= 0) return;
    if (!io.github.dramebex.kimetsucraft.combat.PriorityUtil.canAffect(e)) return;

    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      int now = nowTick(e);
      // Ticks are used directly: now 100 and 30 ticks give 130.
      int exp = now + ticks;
      var merged = cap.getFlags().isEmpty() ? EnumSet.copyOf(flags) : EnumSet.copyOf(cap.getFlags());
      merged.addAll(flags);
      cap.setFlags(merged);
      cap.setExpireTick(Math.max(cap.getExpireTick(), exp));
      if (merged.contains(ControlFlag.APPLY_BLIND) && e instanceof net.minecraft.world.entity.player.Player p) {
        // The effect duration is the raw tick count rather than a seconds conversion.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
      }
      if (e instanceof ServerPlayer sp) {
        io.github.dramebex.kimetsucraft.network.KCNetwork.CHANNEL.sendTo(
          new io.github.dramebex.kimetsucraft.network.S2C_ControlEffects(merged, cap.getExpireTick()),
          sp.f_8906_.f_9742_,
          net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
        );
      }
    });
  }
  
  /** مانند applyTicks اما روی خود پلیر. */
  public static void applyTicksSelf(LivingEntity e, EnumSet<ControlFlag> flags, int ticks) {
    // This has the same early return as applyTicks, but no PriorityUtil gate, and the expiry is
    // overwritten below.
    if (ticks <= 0) return;
    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      int now = nowTick(e);
      int exp = now + ticks;
      var merged = cap.getFlags().isEmpty() ? EnumSet.copyOf(flags) : EnumSet.copyOf(cap.getFlags());
      merged.addAll(flags);
      cap.setFlags(merged);
      cap.setExpireTick(exp);
      if (merged.contains(ControlFlag.APPLY_BLIND) && e instanceof net.minecraft.world.entity.player.Player p) {
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
      }
      if (e instanceof ServerPlayer sp) {
        io.github.dramebex.kimetsucraft.network.KCNetwork.CHANNEL.sendTo(
          new io.github.dramebex.kimetsucraft.network.S2C_ControlEffects(merged, cap.getExpireTick()),
          sp.f_8906_.f_9742_,
          net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
        );
      }
    });
  }

  /** ریست همه کنترل‌ها. */
  public static void clear(LivingEntity e) {
    // ThunderParalysis is notified before the capability is reset, and the call runs even when the
    // entity lacks the capability.
    io.github.dramebex.kimetsucraft.system.thunder.ThunderParalysis.onControlCleared(e);
    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      cap.setFlags(EnumSet.noneOf(ControlFlag.class));
      // Expire tick 0 with an empty set leaves hasActiveFlag false for every flag.
      cap.setExpireTick(0);
      if (e instanceof net.minecraft.world.entity.player.Player p) {
        // The f_19610_ effect is removed from players whether or not control added it.
        p.m_21195_(MobEffects.f_19610_);
      }
      if (e instanceof net.minecraft.world.entity.Mob mob) {
        // Mobs get ControlEnforcer.restoreMobAI on every clear.
        io.github.dramebex.kimetsucraft.control.ControlEnforcer.restoreMobAI(mob);
      }
      if (e instanceof ServerPlayer sp) {
        io.github.dramebex.kimetsucraft.network.KCNetwork.CHANNEL.sendTo(
          new io.github.dramebex.kimetsucraft.network.S2C_ControlEffects(cap.getFlags(), cap.getExpireTick()),
          sp.f_8906_.f_9742_,
          net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
        );
      }
    });
  }

  /** حذف فلگ‌های مشخص. */
  public static void removeFlags(LivingEntity e, EnumSet<ControlFlag> flags) {
    // Null or empty input returns before touching the capability or sending a packet.
    if (flags == null || flags.isEmpty()) return;
    e.getCapability(ControlEffectsProvider.CAPABILITY).ifPresent(cap -> {
      var remaining = cap.getFlags().isEmpty() ? EnumSet.noneOf(ControlFlag.class)
          : EnumSet.copyOf(cap.getFlags());
      remaining.removeAll(flags);
      cap.setFlags(remaining);
      // The expiry resets only when nothing remains; surviving flags keep the shared expiry.
      if (remaining.isEmpty()) cap.setExpireTick(0);

      // Mob AI is restored whenever BLOCK_MOVE is absent from the result, including when it was
      // never set.
      if (!remaining.contains(ControlFlag.BLOCK_MOVE) && e instanceof net.minecraft.world.entity.Mob mob) {
        io.github.dramebex.kimetsucraft.control.ControlEnforcer.restoreMobAI(mob);
      }
      if (e instanceof ServerPlayer sp) {
        io.github.dramebex.kimetsucraft.network.KCNetwork.CHANNEL.sendTo(
          new io.github.dramebex.kimetsucraft.network.S2C_ControlEffects(remaining, cap.getExpireTick()),
          sp.f_8906_.f_9742_,
          net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT
        );
      }
    });
  }

  // ====== preset helpers (بر حسب ثانیه) ======
  public static void rootAndSilence(LivingEntity e, int seconds) {
    // Second-based presets delegate to apply, so they pass the PriorityUtil gate and never shorten
    // an existing expiry.
    apply(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS), seconds);
  }

  // ====== preset helpers (بر حسب تیک) ======
  public static void rootAndSilenceTicks(LivingEntity e, int ticks) {
    applyTicks(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS), ticks);
  }
  
  // ====== self-applied presets (بدون وابستگی به منبع دیگر) ======
  public static void rootAndSilenceSelf(LivingEntity e, int seconds) {
    // Self presets replace the shared expiry instead of extending it.
    applySelf(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS), seconds);
  }
  public static void rootAndSilenceTicksSelf(LivingEntity e, int ticks) {
    applyTicksSelf(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS), ticks);
  }
  public static void silence(LivingEntity e, int seconds) {
    apply(e, EnumSet.of(ControlFlag.BLOCK_SKILLS), seconds);
  }
  public static void silenceTicksSelf(LivingEntity e, int ticks) {
    applyTicksSelf(e, EnumSet.of(ControlFlag.BLOCK_SKILLS), ticks);
  }

  public static void stasis(LivingEntity e, int seconds) {
    // Among these presets only stasis passes APPLY_BLIND, so it adds the f_19610_ effect to
    // players for the same duration.
    apply(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS, ControlFlag.BLOCK_INTERACT, ControlFlag.LOCK_CAMERA, ControlFlag.APPLY_BLIND), seconds);
  }

  public static void stasisTicks(LivingEntity e, int ticks) {
    applyTicks(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS, ControlFlag.BLOCK_INTERACT, ControlFlag.LOCK_CAMERA, ControlFlag.APPLY_BLIND), ticks);
  }
  
  /** فلج صاعقه — BLOCK_MOVE + BLOCK_SKILLS + BLOCK_INTERACT + PARALYZED. */
  public static void thunderParalysisTicks(LivingEntity e, int ticks) {
    // PARALYZED is set alongside the three blocks; clear calls ThunderParalysis.onControlCleared,
    // while removeFlags does not.
    applyTicks(e, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS, ControlFlag.BLOCK_INTERACT, ControlFlag.PARALYZED), ticks);
  }

}
