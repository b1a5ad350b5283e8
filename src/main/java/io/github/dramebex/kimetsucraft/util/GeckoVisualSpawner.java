/*
 * Spawns a visual entity for one of three known model ids in front of a player, and formats a
 * summary chat line. spawn resolves the id through ModelKey.from, then places and configures a new
 * GeckoVisualEntity, tags it with the variant id and adds it to the player's level; feedback only
 * builds text and does not depend on whether spawn succeeded.
 */
package io.github.dramebex.kimetsucraft.util;

import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns GeckoVisualEntity with a variant key for renderer-based models.
 * API:
 *  - spawn(ServerPlayer player, String modelId, String anim, int seconds, boolean follow, boolean matchYaw)
 */
public final class GeckoVisualSpawner {
    private GeckoVisualSpawner() {}

    public enum ModelKey { WATER_DRAGON("water_dragon"), NPC_MODEL("npc_model"), FLAME_DRAGON("flame_dragon");
        /**
         * from matches ids exactly and case-sensitively, returning null for any unknown string,
         * including null, since equals(null) is false.
         */
        public final String id; ModelKey(String id){this.id=id;} public static ModelKey from(String s){ for(var k: values()) if(k.id.equals(s)) return k; return null; } }

    public static boolean spawn(ServerPlayer player, String modelId, String animOrNull, int durationSeconds, boolean follow, boolean matchYaw) {
        ModelKey key = ModelKey.from(modelId);
        // Unknown model ids abort before any entity is created.
        if (key == null) return false;
        ServerLevel level = player.m_284548_();
        // One block in front of the player along the look direction
        Vec3 pos = player.m_20182_().m_82549_(player.m_20154_().m_82541_());
        GeckoVisualEntity ent = new GeckoVisualEntity(ModEntities.GECKO_VISUAL.get(), level);
        ent.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        if (animOrNull != null) {
            ent.setAnimationName(animOrNull);
        }
        // Seconds become ticks at 20 per second, e.g. 5 seconds gives 100.
        ent.configure(durationSeconds * 20, follow, matchYaw, player);
        ent.setVariant(key.id);
        level.m_7967_(ent);
        return true;
    }

    public static net.minecraft.network.chat.Component feedback(String model, String anim, int durationSeconds, boolean follow, boolean matchYaw) {
        // The anim part appears only when non-null, e.g. "Spawned model=water_dragon duration=3s
        // follow=true matchYaw=false".
        return net.minecraft.network.chat.Component.m_237113_("Spawned model=" + model + (anim!=null? (" anim="+anim) : "") +
                " duration="+durationSeconds+"s follow="+follow+" matchYaw="+matchYaw);
    }
}
