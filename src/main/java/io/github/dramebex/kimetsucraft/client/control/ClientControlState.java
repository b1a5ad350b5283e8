/*
 * Holds the control flags and expiry tick this client last received, in static fields that
 * overlay, UI and input code read. apply replaces all three values together and records the world
 * game time at that moment. reset sets them back to empty flags and zero ticks.
 */
package io.github.dramebex.kimetsucraft.client.control;

import io.github.dramebex.kimetsucraft.control.ControlFlag;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;

/**
 * 自分のクライアント側で保持する軽量な状態キャッシュ。
 *
 * オーバーレイ/UI/入力改変用に参照される。
 */
public final class ClientControlState {
    private static EnumSet<ControlFlag> flags = EnumSet.noneOf(ControlFlag.class);
    private static int expireTick = 0;      // 負なら無期限（解除までON）
    private static int lastKnownServerTick = 0; // 適用時点のワールド時間

    private ClientControlState() {}

    /** 受信した制御状態を適用する。 */
    public static void apply(EnumSet<ControlFlag> f, int expTick) {
        // 防御的コピーを保存（外部からの書き換えを防止）
        flags = (f == null) ? EnumSet.noneOf(ControlFlag.class) : EnumSet.copyOf(f);
        expireTick = expTick;
        Minecraft mc = Minecraft.m_91087_();
        // Falls back to 0 when there is no client or no level yet, for example before joining a
        // world. The long game time is narrowed to int.
        lastKnownServerTick = (int)(mc != null && mc.f_91073_ != null
                ? mc.f_91073_.m_46467_() : 0L);
    }

    public static EnumSet<ControlFlag> getFlags() { return flags; }
    public static int getExpireTick() { return expireTick; }
    public static int getLastKnownServerTick() { return lastKnownServerTick; }

    /** 状態を初期値に戻す。 */
    public static void reset() {
        flags = EnumSet.noneOf(ControlFlag.class);
        expireTick = 0;
        lastKnownServerTick = 0;
    }
}
