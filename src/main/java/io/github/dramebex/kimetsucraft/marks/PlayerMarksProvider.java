/*
 * Forge capability provider that gives each living entity its own PlayerMarks store and saves it
 * as NBT. Registration registers IPlayerMarks on the mod bus, Attacher attaches a fresh provider
 * to every LivingEntity on the Forge bus, and get fetches the store or throws if it is absent.
 * serializeNBT and deserializeNBT round-trip a "marks" list of compounds holding id, lvl and exp.
 */
package io.github.dramebex.kimetsucraft.marks;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerMarksProvider implements ICapabilitySerializable<CompoundTag> {
    public static final ResourceLocation ID = new ResourceLocation("kimetsucraft", "player_marks");

    /**
     * Resolved from the generic token type; getCapability compares each requested capability to it
     * with ==.
     */
    public static final Capability<IPlayerMarks> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    private final IPlayerMarks backend = new PlayerMarks();
    /**
     * One LazyOptional wraps the backend, so every lookup on this provider returns the same store.
     */
    private final LazyOptional<IPlayerMarks> optional = LazyOptional.of(() -> backend);

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        // Writes the same layout as MarksNbt.write.
        for (Map.Entry<MarkId, MarkInstance> e : backend.getAll().entrySet()) {
            CompoundTag m = new CompoundTag();
            m.m_128359_("id", e.getKey().id());
            m.m_128405_("lvl", e.getValue().level());
            m.m_128356_("exp", e.getValue().expiresAt());
            list.add(m);
        }
        tag.m_128365_("marks", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Clearing the live map skips tag recomputation, which the final recomputeActiveTags call
        // makes up for, even when no entry is read.
        backend.getAll().clear();
        // 9 = liste de tags, 10 = compound
        if (tag.m_128425_("marks", 9)) {
            ListTag list = tag.m_128437_("marks", 10);
            for (Tag t : list) {
                CompoundTag m = (CompoundTag) t;
                // If MarkId.byId or any read throws, only that entry is skipped; set also discards
                // entries whose lvl is 0 or below.
                try {
                    MarkId id = MarkId.byId(m.m_128461_("id"));
                    int lvl = m.m_128451_("lvl");
                    long exp = m.m_128454_("exp");
                    backend.set(id, new MarkInstance(lvl, exp));
                } catch (Exception ignored) {}
            }
        }
        backend.recomputeActiveTags();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    public static IPlayerMarks get(LivingEntity p) {
        return p.getCapability(CAPABILITY).orElseThrow(
                () -> new IllegalStateException("Missing PlayerMarks capability"));
    }

    @Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
            event.register(IPlayerMarks.class);
        }
    }

    @Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class Attacher {
        @SubscribeEvent
        public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            // Every LivingEntity, not only players, gets a fresh provider under ID.
            if (event.getObject() instanceof LivingEntity) {
                event.addCapability(PlayerMarksProvider.ID, new PlayerMarksProvider());
            }
        }
    }
}
