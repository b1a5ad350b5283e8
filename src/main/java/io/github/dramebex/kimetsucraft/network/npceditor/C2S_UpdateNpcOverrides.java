/*
 * Lets a client submit NPC override edits, which the server rebuilds before applying them. The
 * handler runs on the server thread and drops the request unless the sender exists, passes the
 * level-2 check, targets a BaseSlayerNpcEntity in its own level and is within squared distance 100
 * of it. normalizeTag then builds a fresh NpcOverrides from only the keys present in the incoming
 * tag. It clamps each value and keeps it only where it differs from the NPC's profile default, and
 * setOverridesFromTag receives that rebuilt tag.
 */
package io.github.dramebex.kimetsucraft.network.npceditor;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcOverrides;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: Sends updated NpcOverrides to the server.
 * Server validates op permission, then applies the changes.
 */
public record C2S_UpdateNpcOverrides(
    int npcEntityId,
    CompoundTag newOverrides
) {
    /**
     * Writes the entity id, then the tag; decode reads them in the same order.
     */
    public static void encode(C2S_UpdateNpcOverrides msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.npcEntityId());
        buf.m_130079_(msg.newOverrides());
    }

    public static C2S_UpdateNpcOverrides decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        CompoundTag tag = buf.m_130260_();
        // A missing tag becomes an empty one, which normalizeTag turns into an empty overrides
        // tag.
        return new C2S_UpdateNpcOverrides(entityId, tag != null ? tag : new CompoundTag());
    }

    public static void handle(C2S_UpdateNpcOverrides msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Without a sending player there is nothing to check permissions against, so the
            // request is ignored.
            if (sender == null) return;

            // Server-side permission check
            if (!sender.m_20310_(2)) return;

            // The id is looked up only in the sender's current level.
            Entity entity = sender.m_9236_().m_6815_(msg.npcEntityId());
            if (!(entity instanceof BaseSlayerNpcEntity npc)) return;

            // Distance check (10 blocks)
            if (sender.m_20280_(npc) > 100.0) return;

            CompoundTag normalizedTag = normalizeTag(msg.newOverrides(), npc, sender);

            // Apply overrides server-side
            npc.setOverridesFromTag(normalizedTag);
        });
        // This is set outside the queued task, so rejected requests are still marked as handled.
        ctx.setPacketHandled(true);
    }

    /**
     * A field sent with its default value is left out of the result, so the field ends up with no
     * override instead of storing a copy of the default. For example, with a profile maxHealth of
     * 40, a sent 40.0000001 is clamped, compares almost equal to 40 and is dropped, while a sent
     * 60 is kept as whatever clampMaxHealth makes of it. Keys absent from rawTag are never looked
     * at. A present key whose getter returns empty falls back to the default and is likewise
     * dropped.
     */
    private static CompoundTag normalizeTag(CompoundTag rawTag, BaseSlayerNpcEntity npc, ServerPlayer sender) {
        NpcOverrides incoming = new NpcOverrides(rawTag);
        NpcOverrides normalized = new NpcOverrides();

        NpcProfile profile = npc.getProfile();
        // These fallbacks for a null profile match the ones S2C_OpenNpcEditor.buildDefaultsTag
        // sends to the editor; if they drift apart, the editor shows one default while this method
        // compares against another.
        String defaultDisplayName = profile != null ? profile.displayName() : null;
        double defaultMaxHealth = profile != null ? profile.maxHealth() : 20.0;
        double defaultAttackDamage = profile != null ? profile.attackDamage() : 1.0;
        double defaultMovementSpeed = profile != null ? profile.movementSpeed() : 0.25;
        double defaultArmor = profile != null ? profile.armor() : 0.0;
        double defaultKnockbackResistance = profile != null ? profile.knockbackResistance() : 0.0;
        float defaultComboPreference = profile != null ? profile.comboPreference() : 0.5f;
        boolean defaultHostileMode = false;
        boolean defaultPatrolEnabled = true;
        int defaultPatrolRadius = 16;
        boolean defaultFollowEnabled = false;
        // This is the same effective home position that buildDefaultsTag reports, so an unchanged
        // home is recognised as the default.
        BlockPos defaultHome = npc.getEffectiveHomePos();
        int defaultStatDexterity = getProfileStat(profile, StatType.DEXTERITY);
        int defaultStatSpeed = getProfileStat(profile, StatType.SPEED);
        int defaultStatVitality = getProfileStat(profile, StatType.VITALITY);
        int defaultStatConcentration = getProfileStat(profile, StatType.CONCENTRATION);
        int defaultStatRegeneration = getProfileStat(profile, StatType.REGENERATION);
        int defaultStatRange = getProfileStat(profile, StatType.RANGE);

        if (rawTag.m_128441_("displayName")) {
            String cleanName = NpcOverrides.sanitizeDisplayName(incoming.getDisplayName().orElse(null));
            // A name that sanitizes to null, or that equals the profile name, is not stored.
            if (!Objects.equals(cleanName, defaultDisplayName) && cleanName != null) {
                normalized.setDisplayName(cleanName);
            }
        }

        if (rawTag.m_128441_("maxHealth")) {
            double value = NpcOverrides.clampMaxHealth(incoming.getMaxHealth().orElse(defaultMaxHealth));
            if (!almostEquals(value, defaultMaxHealth)) {
                normalized.setMaxHealth(value);
            }
        }

        if (rawTag.m_128441_("attackDamage")) {
            double value = NpcOverrides.clampAttackDamage(incoming.getAttackDamage().orElse(defaultAttackDamage));
            if (!almostEquals(value, defaultAttackDamage)) {
                normalized.setAttackDamage(value);
            }
        }

        if (rawTag.m_128441_("movementSpeed")) {
            double value = NpcOverrides.clampMovementSpeed(incoming.getMovementSpeed().orElse(defaultMovementSpeed));
            if (!almostEquals(value, defaultMovementSpeed)) {
                normalized.setMovementSpeed(value);
            }
        }

        if (rawTag.m_128441_("armor")) {
            double value = NpcOverrides.clampArmor(incoming.getArmor().orElse(defaultArmor));
            if (!almostEquals(value, defaultArmor)) {
                normalized.setArmor(value);
            }
        }

        if (rawTag.m_128441_("knockbackResistance")) {
            double value = NpcOverrides.clampKnockbackResistance(incoming.getKnockbackResistance().orElse(defaultKnockbackResistance));
            if (!almostEquals(value, defaultKnockbackResistance)) {
                normalized.setKnockbackResistance(value);
            }
        }

        if (rawTag.m_128441_("comboPreference")) {
            float value = NpcOverrides.clampComboPreference(incoming.getComboPreference().orElse(defaultComboPreference));
            if (!almostEquals(value, defaultComboPreference)) {
                normalized.setComboPreference(value);
            }
        }

        // Both sides of the comparison pass through clampStat, so an out-of-range profile stat and
        // the same out-of-range sent value still compare equal.
        if (rawTag.m_128441_("statDexterity")) {
            int value = NpcOverrides.clampStat(incoming.getStatDexterity().orElse(defaultStatDexterity));
            if (value != defaultStatDexterity) {
                normalized.setStatDexterity(value);
            }
        }

        if (rawTag.m_128441_("statSpeed")) {
            int value = NpcOverrides.clampStat(incoming.getStatSpeed().orElse(defaultStatSpeed));
            if (value != defaultStatSpeed) {
                normalized.setStatSpeed(value);
            }
        }

        if (rawTag.m_128441_("statVitality")) {
            int value = NpcOverrides.clampStat(incoming.getStatVitality().orElse(defaultStatVitality));
            if (value != defaultStatVitality) {
                normalized.setStatVitality(value);
            }
        }

        if (rawTag.m_128441_("statConcentration")) {
            int value = NpcOverrides.clampStat(incoming.getStatConcentration().orElse(defaultStatConcentration));
            if (value != defaultStatConcentration) {
                normalized.setStatConcentration(value);
            }
        }

        if (rawTag.m_128441_("statRegeneration")) {
            int value = NpcOverrides.clampStat(incoming.getStatRegeneration().orElse(defaultStatRegeneration));
            if (value != defaultStatRegeneration) {
                normalized.setStatRegeneration(value);
            }
        }

        if (rawTag.m_128441_("statRange")) {
            int value = NpcOverrides.clampStat(incoming.getStatRange().orElse(defaultStatRange));
            if (value != defaultStatRange) {
                normalized.setStatRange(value);
            }
        }

        if (rawTag.m_128441_("hostileMode")) {
            // Unlike the other fields, hostileMode is read straight from the raw tag and kept
            // whenever the key is present, even when it is false.
            boolean value = rawTag.m_128471_("hostileMode");
            normalized.setHostileMode(value);
        }

        if (rawTag.m_128441_("patrolEnabled")) {
            boolean value = incoming.getPatrolEnabled().orElse(defaultPatrolEnabled);
            if (value != defaultPatrolEnabled) {
                normalized.setPatrolEnabled(value);
            }
        }

        if (rawTag.m_128441_("patrolRadius")) {
            int value = NpcOverrides.clampPatrolRadius(incoming.getPatrolRadius().orElse(defaultPatrolRadius));
            if (value != defaultPatrolRadius) {
                normalized.setPatrolRadius(value);
            }
        }

        // followEnabled stays false unless the key is present and true; when it is false, any
        // follow UUID sent by the client is discarded.
        boolean followEnabled = false;
        if (rawTag.m_128441_("followEnabled")) {
            followEnabled = incoming.getFollowEnabled().orElse(defaultFollowEnabled);
            if (followEnabled != defaultFollowEnabled) {
                normalized.setFollowEnabled(true);
            }
        }
        if (followEnabled) {
            // If the request carries no UUID, the sender's own UUID is stored.
            UUID followUuid = incoming.getFollowPlayerUUID().orElse(sender.m_20148_());
            normalized.setFollowPlayerUUID(followUuid);
        }

        if (rawTag.m_128441_("homePos")) {
            BlockPos value = incoming.getHomePos().orElse(defaultHome);
            if (!value.equals(defaultHome)) {
                normalized.setHomePos(value);
            }
        }

        // The returned tag holds only the fields set above.
        return normalized.toTag();
    }

    /**
     * Uses an absolute tolerance of 1.0E-6, so values such as 0.25 and 0.2500005 count as equal.
     */
    private static boolean almostEquals(double a, double b) {
        return Math.abs(a - b) < 1.0E-6;
    }

    /**
     * Float variant used for comboPreference, with the same absolute tolerance.
     */
    private static boolean almostEquals(float a, float b) {
        return Math.abs(a - b) < 1.0E-6f;
    }

    /**
     * A null profile, a null stats map or a missing stat gives 0; present values are clamped the
     * same way as incoming stats.
     */
    private static int getProfileStat(@Nullable NpcProfile profile, StatType type) {
        if (profile == null || profile.stats() == null) {
            return 0;
        }
        return NpcOverrides.clampStat(profile.stats().getOrDefault(type, 0));
    }
}
