/*
 * Five attacker categories, each with its own power-of-two bit, so sets of them combine into one
 * int mask.
 */
package io.github.dramebex.kimetsucraft.combat;

public enum AttackFamily {
    PLAYER(1 << 0),
    NPC(1 << 1),
    DEMON(1 << 2),
    HOSTILE_OTHER(1 << 3),
    OTHER(1 << 4);

    private final int bit;

    AttackFamily(int bit) {
        this.bit = bit;
    }

    public int bit() {
        return bit;
    }
}
