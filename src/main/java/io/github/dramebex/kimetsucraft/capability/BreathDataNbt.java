/*
 * Converts a player's breath data to and from a CompoundTag. write records every field under fixed
 * keys, with the stat and cooldown maps keyed by lower-cased enum names; writePublic produces the
 * same tag without dialogue flags. read applies a tag onto an existing object. Enum values it
 * cannot parse are skipped, so the object's current value stays. The technique, cooldown and
 * dialogue-flag collections are cleared and refilled.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class BreathDataNbt {

    private BreathDataNbt() {}

    public static CompoundTag write(IPlayerBreathData data) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("breath", data.getBreath().name());
        tag.m_128405_("breathLevel", data.getBreathLevel());
        tag.m_128350_("breathExp", data.getBreathExp());

        CompoundTag statsTag = new CompoundTag();
        data.getStats().forEach((k, v) -> statsTag.m_128405_(k.name().toLowerCase(), v));
        tag.m_128365_("stats", statsTag);

        tag.m_128405_("points", data.getAvailablePoints());
        tag.m_128350_("stamina", data.getStamina());
        tag.m_128350_("maxStamina", data.getMaxStamina());

        ListTag unlocked = new ListTag();
        for (TechniqueId id : data.getUnlockedTechniques()) {
            unlocked.add(StringTag.m_129297_(id.name()));
        }
        tag.m_128365_("unlocked", unlocked);

        tag.m_128359_("equipped1", data.getEquipped1().name());
        tag.m_128359_("equipped2", data.getEquipped2().name());

        CompoundTag cooldowns = new CompoundTag();
        data.getCooldowns().forEach((k, v) -> cooldowns.m_128405_(k.name().toLowerCase(), v));
        tag.m_128365_("cooldowns", cooldowns);

        tag.m_128359_("rank", data.getRank().name());
        tag.m_128350_("power", data.getPowerCached());

        // The variant is written only once rolled, and read leaves the current variant alone when
        // this key is absent.
        if (data.hasRolledThunderVariant()) {
            tag.m_128359_("thunderVariant", data.getThunderVariant().name());
        }

        ListTag dialogueFlags = new ListTag();
        for (String flag : data.getDialogueFlags()) {
            dialogueFlags.add(StringTag.m_129297_(flag));
        }
        tag.m_128365_("dialogueFlags", dialogueFlags);

        return tag;
    }

    public static CompoundTag writePublic(IPlayerBreathData data) {
        CompoundTag tag = write(data);
        // read always clears dialogue flags before refilling them, so reading a tag from this
        // method empties the receiver's flags.
        tag.m_128473_("dialogueFlags");
        return tag;
    }

    public static void read(CompoundTag tag, IPlayerBreathData data) {
        try {
            String b = tag.m_128461_("breath");
            // A stored "FIRE", in any case, is read as FLAME. An empty or unknown name throws
            // inside valueOf, and the breath stays unchanged.
            if ("FIRE".equalsIgnoreCase(b)) b = "FLAME";
            data.setBreath(BreathType.valueOf(b));
        } catch (IllegalArgumentException ignored) {}
        data.setBreathLevel(tag.m_128451_("breathLevel"));
        data.setBreathExp(tag.m_128457_("breathExp"));

        // Only stats present in the tag are set; stats missing from it keep their current values.
        if (tag.m_128425_("stats", 10)) {
            CompoundTag stats = tag.m_128469_("stats");
            for (StatType t : StatType.values()) {
                String key = t.name().toLowerCase();
                if (stats.m_128441_(key)) data.setStat(t, stats.m_128451_(key));
            }
        }

        data.setAvailablePoints(tag.m_128451_("points"));
        data.setStamina(tag.m_128457_("stamina"));
        data.setMaxStamina(tag.m_128457_("maxStamina"));

        // Cleared first so techniques absent from the tag don't survive the load; unknown names in
        // the list are skipped one at a time.
        data.getUnlockedTechniques().clear();
        if (tag.m_128425_("unlocked", 9)) {
            for (Tag t : tag.m_128437_("unlocked", 8)) {
                try {
                    data.unlockTechnique(TechniqueId.valueOf(t.m_7916_()));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        try {
            data.setEquipped1(TechniqueId.valueOf(tag.m_128461_("equipped1")));
        } catch (IllegalArgumentException ignored) {}
        try {
            data.setEquipped2(TechniqueId.valueOf(tag.m_128461_("equipped2")));
        } catch (IllegalArgumentException ignored) {}

        data.getCooldowns().clear();
        if (tag.m_128425_("cooldowns", 10)) {
            CompoundTag cds = tag.m_128469_("cooldowns");
            for (String k : cds.m_128431_()) {
                try {
                    // write lower-cased these keys, so they are upper-cased back to match the enum
                    // constant names; unknown keys are skipped.
                    data.setCooldown(TechniqueId.valueOf(k.toUpperCase()), cds.m_128451_(k));
                } catch (IllegalArgumentException ignored) {}
            }
        }

        try {
            data.setRank(Rank.valueOf(tag.m_128461_("rank")));
        } catch (IllegalArgumentException ignored) {}
        data.setPowerCached(tag.m_128457_("power"));

        if (tag.m_128425_("thunderVariant", 8)) {
            try {
                data.setThunderVariant(ThunderVariant.valueOf(tag.m_128461_("thunderVariant")));
            } catch (IllegalArgumentException ignored) {}
        }

        // Flags are not checked against any list; every string entry becomes a flag.
        data.getDialogueFlags().clear();
        if (tag.m_128425_("dialogueFlags", 9)) {
            for (Tag t : tag.m_128437_("dialogueFlags", 8)) {
                data.setDialogueFlag(t.m_7916_());
            }
        }
    }
}
