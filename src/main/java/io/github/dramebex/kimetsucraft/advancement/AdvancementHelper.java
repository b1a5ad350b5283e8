package io.github.dramebex.kimetsucraft.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advancement 付与の薄いユーティリティ。
 */
public final class AdvancementHelper {

    private AdvancementHelper() {}

    /**
     * プレイヤーに指定 Advancement 内の指定 Criterion を付与する。
     * 既にサーバ側で progress が完了扱いなら何もしない（重複付与を防ぐ）。
     *
     * @param player          対象プレイヤー（ServerPlayer限定）
     * @param advancementPath "kimetsucraft:" 以下のパス
     * @param criterionKey    criteria マップのキー（JSON の criteria に定義したキー名）
     */
    public static void grant(ServerPlayer player, String advancementPath, String criterionKey) {
        ServerAdvancementManager advancements =
                player.f_8924_.m_129889_();
        ResourceLocation id = new ResourceLocation("kimetsucraft", advancementPath);
        Advancement advancement = advancements.m_136041_(id);
        if (advancement == null) return; // 未登録の Advancement は無視

        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) return;

        player.m_8960_().m_135988_(advancement, criterionKey);
    }
}
