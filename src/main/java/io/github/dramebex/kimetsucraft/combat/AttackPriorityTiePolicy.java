package io.github.dramebex.kimetsucraft.combat;

/**
 * 우선도 동률 시 수비자 승(DEFENDER_WINS) / 공격자 승(ATTACKER_WINS) 정책.
 */
public enum AttackPriorityTiePolicy {
    ATTACKER_WINS,
    DEFENDER_WINS
}
