/*
 * Attaches one control-effects store to every living entity and persists it as NBT. Attacher adds
 * a fresh provider on the Forge bus, and getCapability hands out the single ControlEffects backend
 * through a cached LazyOptional. serializeNBT packs the flag set into an int bitmask under flags
 * and the expiry under exp, and deserializeNBT reverses both.
 */
package io.github.dramebex.kimetsucraft.control;

import java.util.EnumSet;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** کپسوله‌سازی Capability. */
public class ControlEffectsProvider implements ICapabilitySerializable<net.minecraft.nbt.CompoundTag> {

  public static final ResourceLocation ID = new ResourceLocation("kimetsucraft", "control_effects");
  public static final Capability<IControlEffects> CAPABILITY =
      CapabilityManager.get(new CapabilityToken<>() {});

  private final IControlEffects backend = new ControlEffects();
  private final LazyOptional<IControlEffects> optional = LazyOptional.of(() -> backend);

  @Override
  public CompoundTag serializeNBT() {
    CompoundTag t = new CompoundTag();
    int mask = 0;
    // Each flag sets the bit at its ordinal, e.g. ordinals 0 and 2 give mask 5; the int holds
    // ordinals 0 to 31.
    for (ControlFlag f : backend.getFlags()) mask |= (1 << f.ordinal());
    t.m_128405_("flags", mask);
    t.m_128405_("exp", backend.getExpireTick());
    return t;
  }

  @Override
  public void deserializeNBT(CompoundTag t) {
    // Every enum value is tested against the mask, so bits with no matching flag are ignored.
    int mask = t.m_128451_("flags");
    EnumSet<ControlFlag> set = EnumSet.noneOf(ControlFlag.class);
    for (ControlFlag f : ControlFlag.values()) {
      if ((mask & (1 << f.ordinal())) != 0) set.add(f);
    }
    backend.setFlags(set);
    backend.setExpireTick(t.m_128451_("exp"));
  }

  @NotNull
  @Override
  public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
    // Any other capability gets an empty optional.
    return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
  }

  /** helper for entities */
  public static IControlEffects get(LivingEntity e) {
    // This throws IllegalStateException when the entity has no provider, unlike ControlApi, which
    // skips such entities.
    return e.getCapability(CAPABILITY).orElseThrow(() -> new IllegalStateException("Missing ControlEffects capability"));
  }

  @Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
  public static class Attacher {
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
      // Non-living entities receive no provider.
      if (event.getObject() instanceof LivingEntity) {
        event.addCapability(ControlEffectsProvider.ID, new ControlEffectsProvider());
      }
    }
  }
}
