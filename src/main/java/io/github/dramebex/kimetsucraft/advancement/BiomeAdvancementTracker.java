/*
 * Polls server-side players at the end of their tick and, when the biome at their position has one
 * of the two kimetsucraft IDs below, grants criterion "found" of slayer/find_wisteria. The only
 * state is the two constant IDs, and the cheap phase, side and counter checks come before any
 * biome lookup.
 */
package io.github.dramebex.kimetsucraft.advancement;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * バイオーム到達系 Advancement の付与。
 * プレイヤーのバイオームを定期ポーリングし、藤の花バイオームに居れば対応 Advancement を付与する。
 *
 * 実装ノート:
 *  - 各 ServerPlayer の tick で40tick毎にチェックする。重複付与は AdvancementHelper 側で防ぐ
 *  - バイオーム判定は ResourceKey の ID 比較
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BiomeAdvancementTracker {

    /**
     * Only the static event handler is used, so the class is never instantiated.
     */
    private BiomeAdvancementTracker() {}

    private static final ResourceLocation WISTERIA_FOREST =
            new ResourceLocation("kimetsucraft", "wisteria_forest");
    private static final ResourceLocation WISTERIA_OASIS =
            new ResourceLocation("kimetsucraft", "wisteria_oasis");

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player tick events fire in two phases; acting only on END keeps the scan from running
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;
        // Skips unless f_19797_ is a multiple of 40, so most ticks return before the biome lookup.
        if (serverPlayer.f_19797_ % 40 != 0) return; // 2秒毎にスキャン

        Holder<Biome> biomeHolder = serverPlayer.m_9236_().m_204166_(serverPlayer.m_20183_());
        // A holder without a key yields nothing, so no grant happens for such a biome.
        biomeHolder.m_203543_().ifPresent(biomeKey -> {
            var id = biomeKey.m_135782_();
            // The grant is requested on every qualifying poll while the player stays inside either
            // biome.
            if (id.equals(WISTERIA_FOREST) || id.equals(WISTERIA_OASIS)) {
                // 藤の花エリアに到達
                AdvancementHelper.grant(serverPlayer, "slayer/find_wisteria", "found");
            }
        });
    }
}
