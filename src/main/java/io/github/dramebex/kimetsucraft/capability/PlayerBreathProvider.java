/*
 * Capability provider that owns one PlayerBreathData per attached player and converts it to and
 * from a CompoundTag. serializeNBT writes the persisted fields under fixed keys, storing enum
 * values by name, with stat and cooldown keys lower-cased. deserializeNBT reads them back and
 * skips names that no longer match an enum constant, so the rest of the load still completes.
 * getCapability hands out the single wrapped instance only for this mod's capability, and get() is
 * a shortcut that throws when a player lacks it.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerBreathProvider implements ICapabilitySerializable<CompoundTag> {

    public static final ResourceLocation ID = new ResourceLocation("kimetsucraft", "player_breath");
    /**
     * getCapability compares requests against this instance by reference.
     */
    public static final Capability<IPlayerBreathData> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private final IPlayerBreathData backend = new PlayerBreathData();
    /**
     * The optional always yields the same backend object, so every caller of this provider works
     * on one shared data instance.
     */
    private final LazyOptional<IPlayerBreathData> optional = LazyOptional.of(() -> backend);

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("breath", backend.getBreath().name());
        tag.m_128405_("breathLevel", backend.getBreathLevel());
        tag.m_128350_("breathExp", backend.getBreathExp());

        CompoundTag statsTag = new CompoundTag();
        // Stat keys are the enum names in lower case, the same form deserializeNBT builds when
        // looking them up; a missing map entry is written as 0.
        for (StatType t : StatType.values()) statsTag.m_128405_(t.name().toLowerCase(), backend.getStats().getOrDefault(t, 0));
        tag.m_128365_("stats", statsTag);
        tag.m_128405_("points", backend.getAvailablePoints());

        tag.m_128350_("stamina", backend.getStamina());
        tag.m_128350_("maxStamina", backend.getMaxStamina());

        ListTag unlocked = new ListTag();
        for (TechniqueId id : backend.getUnlockedTechniques())
            unlocked.add(StringTag.m_129297_(id.name()));
        tag.m_128365_("unlocked", unlocked);

        tag.m_128359_("equipped1", backend.getEquipped1().name());
        tag.m_128359_("equipped2", backend.getEquipped2().name());

        CompoundTag cooldowns = new CompoundTag();
        for (var e : backend.getCooldowns().entrySet())
            cooldowns.m_128405_(e.getKey().name().toLowerCase(), e.getValue());
        tag.m_128365_("cooldowns", cooldowns);

        tag.m_128359_("rank", backend.getRank().name());

        tag.m_128350_("power", backend.getPowerCached());

        // Only persist the variant if it was actually rolled.
        // Absent → never rolled.
        if (backend.hasRolledThunderVariant())
            tag.m_128359_("thunderVariant", backend.getThunderVariant().name());

        // One-time dialogue flags, stored as a string list.
        ListTag dialogueFlags = new ListTag();
        for (String flag : backend.getDialogueFlags())
            dialogueFlags.add(StringTag.m_129297_(flag));
        tag.m_128365_("dialogueFlags", dialogueFlags);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        try {
            // Any name that valueOf rejects is caught, so the breath keeps its current value,
            // which is NONE on a fresh backend.
            String b = tag.m_128461_("breath");
            // Migrate legacy FIRE → FLAME
            if ("FIRE".equalsIgnoreCase(b)) b = "FLAME";
            backend.setBreath(BreathType.valueOf(b));
        } catch (IllegalArgumentException ignored) {}
        backend.setBreathLevel(tag.m_128451_("breathLevel"));
        backend.setBreathExp(tag.m_128457_("breathExp"));

        // Stats missing from the saved block keep their constructor zero; present ones go through
        // setStat and are clamped to 0..12.
        if (tag.m_128425_("stats", 10)) {
            CompoundTag statsTag = tag.m_128469_("stats");
            for (StatType t : StatType.values()) {
                String key = t.name().toLowerCase();
                if (statsTag.m_128441_(key)) backend.setStat(t, statsTag.m_128451_(key));
            }
        }
        backend.setAvailablePoints(tag.m_128451_("points"));

        backend.setStamina(tag.m_128457_("stamina"));
        backend.setMaxStamina(tag.m_128457_("maxStamina"));

        if (tag.m_128425_("unlocked", 9)) {
            for (Tag t : tag.m_128437_("unlocked", 8)) {
                // Skip unknown IDs so a stale technique name does not
                // abort the whole read.
                try { backend.unlockTechnique(TechniqueId.valueOf(t.m_7916_())); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        // An unknown technique name leaves that slot at its current value (NONE on a fresh
        // backend) instead of aborting the read.
        try { backend.setEquipped1(TechniqueId.valueOf(tag.m_128461_("equipped1"))); }
        catch (IllegalArgumentException ignored) {}
        try { backend.setEquipped2(TechniqueId.valueOf(tag.m_128461_("equipped2"))); }
        catch (IllegalArgumentException ignored) {}

        if (tag.m_128425_("cooldowns", 10)) {
            CompoundTag cds = tag.m_128469_("cooldowns");
            // Each key is upper-cased before lookup, undoing the lower-casing in serializeNBT; a
            // key that matches no technique is dropped without affecting the others.
            for (String k : cds.m_128431_())
                try { backend.setCooldown(TechniqueId.valueOf(k.toUpperCase()), cds.m_128451_(k)); }
                catch (IllegalArgumentException ignored) {}
        }

        // An unrecognised rank name leaves the current rank, which is MIZUNOTO on a fresh backend.
        try { backend.setRank(Rank.valueOf(tag.m_128461_("rank"))); }
        catch (IllegalArgumentException ignored) {}

        backend.setPowerCached(tag.m_128457_("power"));

        // Missing thunderVariant key → never rolled; getThunderVariant()
        // falls back to GOLD.
        if (tag.m_128425_("thunderVariant", 8)) {
            try { backend.setThunderVariant(ThunderVariant.valueOf(tag.m_128461_("thunderVariant"))); }
            catch (IllegalArgumentException ignored) {}
        }

        // One-time dialogue flags. Missing tag → empty set.
        backend.getDialogueFlags().clear();
        // Entries are re-added through setDialogueFlag, so blank strings in the save are dropped.
        if (tag.m_128425_("dialogueFlags", 9)) {
            for (Tag t : tag.m_128437_("dialogueFlags", 8))
                backend.setDialogueFlag(t.m_7916_());
        }
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty optional, whatever side is passed.
        return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    public static IPlayerBreathData get(Player player) {
        // Throws instead of returning null, for callers that expect every player to carry this
        // capability.
        return player.getCapability(CAPABILITY).orElseThrow(() -> new IllegalStateException("Missing PlayerBreath capability"));
    }
}
