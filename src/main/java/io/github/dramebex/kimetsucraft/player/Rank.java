/*
 * Rank ordinals feed RankBadge's character offsets, so reordering changes badges.
 */
package io.github.dramebex.kimetsucraft.player;

public enum Rank {
    MIZUNOTO,
    MIZUNOE,
    KANOTO,
    KANOE,
    TSUCHINOTO,
    TSUCHINOE,
    HINOTO,
    HINOE,
    KINOTO,
    KINOE,
    HASHIRA
}
