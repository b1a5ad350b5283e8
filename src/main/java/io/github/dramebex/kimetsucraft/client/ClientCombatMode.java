package io.github.dramebex.kimetsucraft.client;

import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * 클라이언트 측 전투 모드 상태.
 *
 * <p>이 상태값은 <b>오직 클라이언트에서만</b> 유지된다. 진입은 주무기가
 * {@link NichirinSwordItem} 일 때만 허용되며, 해제는 재토글 또는 {@link #reset()} 으로 이루어진다.</p>
 */
public final class ClientCombatMode {
    /** 본 클래스의 유일한 상태 필드 — 현재 전투 모드 ON 여부. */
    private static boolean combatMode = false;

    private ClientCombatMode() {}

    /**
     * 현재 전투 모드 ON 여부.
     */
    public static boolean isCombatMode() {
        return combatMode;
    }

    /**
     * 전투 모드 진입 시도. 이미 켜져 있거나, 플레이어가 없거나, 주무기가 일륜도가 아니면
     * 아무것도 하지 않는다.
     */
    public static void tryEnter() {
        if (combatMode) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        if (!(player.m_21205_().m_41720_() instanceof NichirinSwordItem)) return;
        combatMode = true;
    }

    /** 전투 모드 명시적 해제. */
    public static void exit() {
        combatMode = false;
    }

    /** 켜져 있으면 해제하고, 꺼져 있으면 {@link #tryEnter()} 로 진입을 시도한다. */
    public static void toggle() {
        if (combatMode) exit();
        else tryEnter();
    }

    /** 상태를 초기값(OFF)으로 되돌린다. */
    public static void reset() {
        combatMode = false;
    }
}
