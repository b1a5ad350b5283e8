/*
 * Lets an operator spawn, replace or remove a named preview GeckoVisualEntity near themselves. A
 * preview is placed at or in front of the player, gets a normalized variant and that variant's
 * default looping animation, and is tagged with a fixed custom name. Removal finds previews again
 * by that name alone, so the name is the only link between spawn and despawn.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import io.github.dramebex.kimetsucraft.entity.GeckoRenderTunerVariants;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record C2S_ManageWaterDragonPreview(Action action, boolean followPlayer, String variantId) {

    /**
     * This value is passed as the first argument to configure for every preview spawned here.
     */
    private static final int PREVIEW_LIFETIME_TICKS = 6000;
    /**
     * This name is both set on spawned previews and matched by isPreviewEntity. Changing it would
     * orphan previews that already exist under the old name.
     */
    private static final String PREVIEW_NAME = "KC Render Tuner Preview";

    public enum Action {
        SPAWN,
        RESPAWN,
        DESPAWN
    }

    public static void encode(C2S_ManageWaterDragonPreview m, FriendlyByteBuf buf) {
        // Action goes on the wire first. decode reads the enum, the boolean and the string in the
        // same order, and Java's left-to-right argument evaluation keeps that order.
        buf.m_130068_(m.action());
        buf.writeBoolean(m.followPlayer());
        buf.m_130070_(m.variantId());
    }

    public static C2S_ManageWaterDragonPreview decode(FriendlyByteBuf buf) {
        return new C2S_ManageWaterDragonPreview(buf.m_130066_(Action.class), buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(C2S_ManageWaterDragonPreview m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Senders who fail the check are ignored without logging or feedback.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }

            // RESPAWN runs both branches, despawning first, so it replaces existing previews
            // instead of adding a second one.
            if (m.action() == Action.DESPAWN || m.action() == Action.RESPAWN) {
                despawnPreview(sender);
            }

            if (m.action() == Action.SPAWN || m.action() == Action.RESPAWN) {
                spawnPreview(sender, m.followPlayer(), m.variantId());
            }
        });
        ctx.setPacketHandled(true);
    }

    private static void spawnPreview(ServerPlayer sender, boolean followPlayer, String variantId) {
        ServerLevel level = sender.m_284548_();
        GeckoVisualEntity entity = new GeckoVisualEntity(ModEntities.GECKO_VISUAL.get(), level);
        Vec3 look = sender.m_20154_().m_82541_();
        String normalizedVariant = GeckoRenderTunerVariants.normalizeVariant(variantId);
        // With followPlayer the preview starts at the sender's position. Otherwise it is offset
        // from there by the look vector scaled by 4.0.
        Vec3 spawnPos = followPlayer
                ? sender.m_20182_()
                : sender.m_20182_().m_82549_(look.m_82490_(4.0));
        String animationName = GeckoRenderTunerVariants.defaultPreviewAnimation(normalizedVariant);

        entity.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        entity.m_146922_(sender.m_146908_());
        entity.setVariant(normalizedVariant);
        entity.setLoopingAnimation(animationName);
        entity.m_6593_(Component.m_237113_(PREVIEW_NAME));
        entity.m_20340_(false);
        // The follow flag fills both boolean slots, and the sender is passed as the followed
        // entity only when following.
        entity.configure(PREVIEW_LIFETIME_TICKS, followPlayer, followPlayer, followPlayer ? sender : null);
        level.m_7967_(entity);
    }

    private static void despawnPreview(ServerPlayer sender) {
        // Matching is by name only, so any GeckoVisualEntity in the searched area carrying
        // PREVIEW_NAME is removed, including one spawned by another operator. Previews outside the
        // area stay.
        List<GeckoVisualEntity> entities = sender.m_284548_().m_6443_(
                GeckoVisualEntity.class,
                sender.m_20191_().m_82400_(96.0),
                C2S_ManageWaterDragonPreview::isPreviewEntity
        );
        for (GeckoVisualEntity entity : entities) {
            entity.m_146870_();
        }
    }

    // Preview entities are recognised by their custom name.
    private static boolean isPreviewEntity(GeckoVisualEntity entity) {
        // Entities with no custom name are never treated as previews.
        if (entity.m_7770_() == null) {
            return false;
        }
        return PREVIEW_NAME.equals(entity.m_7770_().getString());
    }
}
