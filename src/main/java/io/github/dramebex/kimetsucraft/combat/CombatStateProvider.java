/*
 * Gives every living entity a CombatState through Forge's capability system and saves that state
 * with the entity. The nested Attacher adds one provider per living entity when capabilities are
 * attached. getCapability exposes that provider's single backend only for the combat capability,
 * and get fetches it or throws. serializeNBT and deserializeNBT convert the backend to a compound
 * tag and back, and loading goes through the setters so their clamping applies.
 */
package io.github.dramebex.kimetsucraft.combat;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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

public class CombatStateProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Key under which the provider is attached to each living entity.
     */
    public static final ResourceLocation ID = new ResourceLocation("kimetsucraft", "combat_state");

    /**
     * Forge resolves this handle from the token's type, ICombatState.
     */
    public static final Capability<ICombatState> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private final ICombatState backend = new CombatState();
    /**
     * Wraps the one backend, so every capability lookup on this entity returns the same state
     * object.
     */
    private final LazyOptional<ICombatState> optional = LazyOptional.of(() -> backend);

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("iFrames", backend.getIFramesTicks());
        t.m_128405_("shieldPrio", backend.getPriorityShieldPriority());
        t.m_128405_("shieldExp", backend.getPriorityShieldExpiresTick());
        t.m_128379_("allowBreak", backend.isAllowShieldBreak());
        t.m_128405_("superArmor", backend.getSuperArmorTicks());
        t.m_128405_("tempAtkPrio", backend.getTemporaryAttackPriority());
        t.m_128405_("tempAtkPrioExp", backend.getTemporaryAttackPriorityExpiresTick());
        t.m_128405_("basicImmMask", backend.getBasicAttackImmunityMask());
        t.m_128405_("basicImmExp", backend.getBasicAttackImmunityExpiresTick());

        // Serialize damage modifiers
        List<DamageModifier> modifiers = backend.getDamageModifiers();
        // The list key is written only when modifiers exist; on load, a missing key simply leaves
        // the list empty.
        if (!modifiers.isEmpty()) {
            net.minecraft.nbt.ListTag modList = new net.minecraft.nbt.ListTag();
            for (DamageModifier mod : modifiers) {
                // Each modifier produces its own tag through toNbt, so the format of a single
                // modifier lives in DamageModifier.
                modList.add(mod.toNbt());
            }
            t.m_128365_("damageModifiers", modList);
        }
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        // Values pass through the setters, so a negative saved iFrames value loads as 0.
        backend.setIFramesTicks(t.m_128451_("iFrames"));
        backend.setPriorityShieldPriority(t.m_128451_("shieldPrio"));
        backend.setPriorityShieldExpiresTick(t.m_128451_("shieldExp"));
        backend.setAllowShieldBreak(t.m_128471_("allowBreak"));
        backend.setSuperArmorTicks(t.m_128451_("superArmor"));
        backend.setTemporaryAttackPriority(t.m_128451_("tempAtkPrio"));
        backend.setTemporaryAttackPriorityExpiresTick(t.m_128451_("tempAtkPrioExp"));
        backend.setBasicAttackImmunityMask(t.m_128451_("basicImmMask"));
        backend.setBasicAttackImmunityExpiresTick(t.m_128451_("basicImmExp"));

        // Deserialize damage modifiers (9 = list tag, 10 = compound tag)
        backend.clearAllDamageModifiers();
        if (t.m_128425_("damageModifiers", 9)) {
            net.minecraft.nbt.ListTag modList = t.m_128437_("damageModifiers", 10);
            for (int i = 0; i < modList.size(); i++) {
                CompoundTag modTag = modList.m_128728_(i);
                // A modifier whose tag makes fromNbt throw is skipped, and the remaining modifiers
                // still load.
                try {
                    DamageModifier mod = DamageModifier.fromNbt(modTag);
                    backend.addDamageModifier(mod);
                } catch (Exception e) {
                    // Skip invalid modifier
                }
            }
        }
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty result, so this provider answers only for combat
        // state.
        return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    public static ICombatState get(LivingEntity e) {
        // Throws IllegalStateException rather than returning null when the entity has no combat
        // state.
        return e.getCapability(CAPABILITY).orElseThrow(() -> new IllegalStateException("Missing CombatState capability"));
    }

    @Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class Attacher {
        @SubscribeEvent
        public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            // Only living entities get a provider, so get can only succeed for entities attached
            // here.
            if (event.getObject() instanceof LivingEntity) {
                event.addCapability(CombatStateProvider.ID, new CombatStateProvider());
            }
        }
    }
}
