/*
 * Maps a breath type and rank to a single Unicode private-use character and wraps it in chat
 * components placed before a player's name. Each breath owns a block of Rank.values().length
 * characters starting at BASE_CODEPOINT. The overloads without a breath use BreathType.NONE.
 */
package io.github.dramebex.kimetsucraft.player;

import io.github.dramebex.kimetsucraft.breath.BreathType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class RankBadge {
    private static final char BASE_CODEPOINT = 0xE100;
    private static final int RANK_COUNT = Rank.values().length;

    private RankBadge() {
    }

    public static char charFor(BreathType breath, Rank rank) {
        BreathType safeBreath = breath != null ? breath : BreathType.NONE;
        Rank safeRank = rank != null ? rank : Rank.MIZUNOTO;
        // Null breath falls back to NONE and null rank to MIZUNOTO; with 11 ranks, a breath of
        // ordinal 2 and HASHIRA (ordinal 10) give offset 32, so the character is 0xE120.
        int offset = safeBreath.ordinal() * RANK_COUNT + safeRank.ordinal();
        return (char) (BASE_CODEPOINT + offset);
    }

    public static char charFor(Rank rank) {
        return charFor(BreathType.NONE, rank);
    }

    public static MutableComponent badgeComponent(Rank rank, BreathType breath) {
        String ch = String.valueOf(charFor(breath, rank));
        return Component.m_237113_(ch)
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.WHITE).m_131136_(false).m_131155_(false));
    }

    public static MutableComponent badgeComponent(Rank rank) {
        return badgeComponent(rank, BreathType.NONE);
    }

    public static MutableComponent withBadge(Rank rank, BreathType breath, Component displayName) {
        // The separating space has its own style with one flag set false, and the display name is
        // appended through m_6881_ rather than as passed.
        return badgeComponent(rank, breath)
                .m_7220_(Component.m_237113_(" ").m_130948_(Style.f_131099_.m_131136_(false)))
                .m_7220_(displayName.m_6881_());
    }

    public static MutableComponent withBadge(Rank rank, Component displayName) {
        return withBadge(rank, BreathType.NONE, displayName);
    }
}
