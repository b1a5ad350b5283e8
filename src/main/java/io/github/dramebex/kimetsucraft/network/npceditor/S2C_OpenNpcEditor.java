/*
 * Opens the NPC editor on the client with the NPC's entity id, its current overrides and the
 * defaults the editor compares them against. buildDefaultsTag produces that defaults tag on the
 * server. The handler queues creation of the screen on the main thread and runs it only on the
 * client dist.
 */
package io.github.dramebex.kimetsucraft.network.npceditor;

import io.github.dramebex.kimetsucraft.client.screen.NpcEditorScreen;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcOverrides;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: Opens the NPC Editor Screen with the given entity ID,
 * current overrides and profile defaults.
 */
public record S2C_OpenNpcEditor(
    int npcEntityId,
    CompoundTag currentOverrides,
    CompoundTag profileDefaults
) {
    /**
     * The field order here must match decode: id, then overrides, then defaults.
     */
    public static void encode(S2C_OpenNpcEditor msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.npcEntityId());
        buf.m_130079_(msg.currentOverrides());
        buf.m_130079_(msg.profileDefaults());
    }

    public static S2C_OpenNpcEditor decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        CompoundTag overrides = buf.m_130260_();
        CompoundTag defaults = buf.m_130260_();
        // Null tags from the buffer become empty tags, so the screen always receives non-null
        // compounds.
        return new S2C_OpenNpcEditor(entityId,
            overrides != null ? overrides : new CompoundTag(),
            defaults != null ? defaults : new CompoundTag());
    }

    public static void handle(S2C_OpenNpcEditor msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientHandlers.apply(msg)));
        // The packet is marked handled right away; the screen opens later, when the queued task
        // runs.
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_OpenNpcEditor msg) {
            // The new screen takes the three packet values exactly as decoded, with no further
            // checks on the client.
            Minecraft.m_91087_().m_91152_(new NpcEditorScreen(
                msg.npcEntityId(),
                msg.currentOverrides(),
                msg.profileDefaults()
            ));
        }
    }

    /**
     * Build a CompoundTag with the editor defaults taken from the profile
     * and the NPC's effective home position.
     */
    public static CompoundTag buildDefaultsTag(BaseSlayerNpcEntity npc, NpcProfile profile) {
        // Every editor field gets a value here: profile values where a profile exists, otherwise
        // the same fallbacks C2S_UpdateNpcOverrides.normalizeTag uses. hostileMode, patrolEnabled,
        // patrolRadius and followEnabled are fixed at false, true, 16 and false in both places. A
        // missing profile name is written here as an empty string, while normalizeTag treats it as
        // null.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("displayName", profile != null && profile.displayName() != null ? profile.displayName() : "");
        tag.m_128347_("maxHealth", profile != null ? profile.maxHealth() : 20.0);
        tag.m_128347_("attackDamage", profile != null ? profile.attackDamage() : 1.0);
        tag.m_128347_("movementSpeed", profile != null ? profile.movementSpeed() : 0.25);
        tag.m_128347_("armor", profile != null ? profile.armor() : 0.0);
        tag.m_128347_("knockbackResistance", profile != null ? profile.knockbackResistance() : 0.0);
        tag.m_128350_("comboPreference", profile != null ? profile.comboPreference() : 0.5f);
        tag.m_128379_("hostileMode", false);
        tag.m_128379_("patrolEnabled", true);
        tag.m_128405_("patrolRadius", 16);
        tag.m_128379_("followEnabled", false);
        tag.m_128405_("statDexterity", getDefaultStat(profile, StatType.DEXTERITY));
        tag.m_128405_("statSpeed", getDefaultStat(profile, StatType.SPEED));
        tag.m_128405_("statVitality", getDefaultStat(profile, StatType.VITALITY));
        tag.m_128405_("statConcentration", getDefaultStat(profile, StatType.CONCENTRATION));
        tag.m_128405_("statRegeneration", getDefaultStat(profile, StatType.REGENERATION));
        tag.m_128405_("statRange", getDefaultStat(profile, StatType.RANGE));
        BlockPos home = npc.getEffectiveHomePos();
        // Home is stored as a nested compound with int x, y and z keys rather than as a single
        // packed value.
        CompoundTag homeTag = new CompoundTag();
        homeTag.m_128405_("x", home.m_123341_());
        homeTag.m_128405_("y", home.m_123342_());
        homeTag.m_128405_("z", home.m_123343_());
        tag.m_128365_("homePos", homeTag);
        return tag;
    }

    /**
     * Follows the same rules as C2S_UpdateNpcOverrides.getProfileStat: 0 when the profile or its
     * stats are missing, otherwise the clamped stat.
     */
    private static int getDefaultStat(NpcProfile profile, StatType type) {
        if (profile == null || profile.stats() == null) {
            return 0;
        }
        return NpcOverrides.clampStat(profile.stats().getOrDefault(type, 0));
    }
}
