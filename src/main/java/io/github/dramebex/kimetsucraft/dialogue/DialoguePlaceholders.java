/*
 * Fills dialogue templates by replacing brace tokens with player, NPC and breath-level values.
 * resolve applies each replacement in turn and calls resolvePillarDirection only when the pillar
 * token appears. That method searches for a tagged structure near the NPC or player and uses the
 * two helpers to phrase its horizontal bearing and distance. It returns fixed sentences when
 * nothing is found or the search fails.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class DialoguePlaceholders {
    private static final TagKey<Structure> PILLAR_HOUSES_TAG = TagKey.m_203882_(
            Registries.f_256944_,
            new ResourceLocation("kimetsucraft", "pillar_houses")
    );
    private static final int SEARCH_RADIUS_CHUNKS = 100;
    /**
     * Thresholds in blocks for horizontal distance: under 500 is close, under 1500 is moderate,
     * and anything else is far.
     */
    private static final int CLOSE_DISTANCE = 500;
    private static final int MODERATE_DISTANCE = 1500;

    private DialoguePlaceholders() {}

    /**
     * Null or empty input gives an empty string; a null npc is allowed and is named NPC.
     */
    public static String resolve(String raw, ServerPlayer player, Entity npc) {
        if (raw == null || raw.isEmpty()) return "";

        String resolved = raw;

        resolved = resolved.replace("{player_name}", player.m_7755_().getString());
        resolved = resolved.replace("{npc_name}", npc != null ? npc.m_7755_().getString() : "NPC");

        // Falls back to level 0 when the player lacks the breath capability.
        int level = player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(IPlayerBreathData::getBreathLevel)
                .orElse(0);
        resolved = resolved.replace("{player_level}", Integer.toString(level));

        // Checked so the structure search runs only when the token appears.
        if (resolved.contains("{pillar_direction}")) {
            resolved = resolved.replace("{pillar_direction}", resolvePillarDirection(player, npc));
        }

        return resolved;
    }

    private static String resolvePillarDirection(ServerPlayer player, @Nullable Entity npc) {
        try {
            ServerLevel level = player.m_284548_();
            // Searches from the NPC when one is present, so the bearing is relative to the
            // speaker.
            BlockPos origin = npc != null ? npc.m_20183_() : player.m_20183_();

            BlockPos nearest = level.m_215011_(PILLAR_HOUSES_TAG, origin, SEARCH_RADIUS_CHUNKS, false);

            if (nearest == null) {
                return "I don't know of any Hashira houses nearby, sorry. Maybe try asking other slayers further out.";
            }

            double dx = nearest.m_123341_() - origin.m_123341_();
            double dz = nearest.m_123343_() - origin.m_123343_();
            // Height is ignored. With dx 300 and dz 400 this is 500, which is not under
            // CLOSE_DISTANCE, so the text says moderate distance.
            double distance = Math.sqrt(dx * dx + dz * dz);

            String direction = getCardinalDirection(dx, dz);
            String distanceDesc = getDistanceDescription(distance);

            return "I've heard there's a Hashira's house to the " + direction + ", " + distanceDesc + ". You should check it out.";
        } catch (Exception e) {
            KimetsuCraft.LOGGER.warn("Failed to locate pillar house for dialogue: {}", e.getMessage());
            return "I'm not sure where the nearest Hashira house is right now... sorry about that.";
        }
    }

    // Angle measured clockwise from north (negative Z)
    private static String getCardinalDirection(double dx, double dz) {
        // Passing dx then -dz makes 0 degrees point to negative Z and grow toward positive X. For
        // example, dx 10 and dz -10 give 45, which is northeast, while dx -10 and dz 0 give -90.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // Shifts negative angles into 0 to 360, so -90 becomes 270, which is west.
        if (angle < 0) angle += 360;

        if (angle < 22.5 || angle >= 337.5) return "north";
        else if (angle < 67.5) return "northeast";
        else if (angle < 112.5) return "east";
        else if (angle < 157.5) return "southeast";
        else if (angle < 202.5) return "south";
        else if (angle < 247.5) return "southwest";
        else if (angle < 292.5) return "west";
        else return "northwest";
    }

    private static String getDistanceDescription(double distance) {
        if (distance < CLOSE_DISTANCE) {
            return "not too far from here";
        } else if (distance < MODERATE_DISTANCE) {
            return "at a moderate distance";
        } else {
            return "quite far away, so prepare for the journey";
        }
    }
}
