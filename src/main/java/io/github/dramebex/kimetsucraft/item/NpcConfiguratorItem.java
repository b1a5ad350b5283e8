/*
 * Admin item that opens one of two editors by sending a packet on KCNetwork.CHANNEL to the using
 * player alone. Use in air with player.m_6144_() true sends a profile override snapshot. Use on a
 * BaseSlayerNpcEntity sends npc.m_19879_(), a copy of its overrides tag, and a defaults tag built
 * from its profile. Both paths send only from the server side, and only after the player passes
 * m_20310_(2).
 */
package io.github.dramebex.kimetsucraft.item;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.npceditor.S2C_OpenNpcEditor;
import io.github.dramebex.kimetsucraft.network.profileeditor.S2C_OpenProfileOverrideEditor;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideAdminService;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class NpcConfiguratorItem extends Item {

    public NpcConfiguratorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When m_6144_ is false the item returns m_19098_ at once, so a plain use in air does
        // nothing on either side.
        if (!player.m_6144_()) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // The client side stops here with m_19090_; the packet is sent only from the server branch
        // below.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // A player who fails the check gets the red message through m_5661_ and still gets
        // m_19090_, with no packet sent.
        if (!serverPlayer.m_20310_(2)) {
            serverPlayer.m_5661_(Component.m_237113_("§cYou do not have permission to edit profile overrides."), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        // The snapshot goes through PacketDistributor.PLAYER to serverPlayer alone; buildSnapshot
        // is called with null.
        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new S2C_OpenProfileOverrideEditor(ProfileOverrideAdminService.buildSnapshot(null))
        );

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6880_(@Nonnull ItemStack stack, @Nonnull Player player, @Nonnull LivingEntity target, @Nonnull InteractionHand hand) {
        // Any other target returns PASS before the side check, so non-NPC entities get no handling
        // here.
        if (!(target instanceof BaseSlayerNpcEntity npc)) return InteractionResult.PASS;

        // The client returns SUCCESS without sending anything; the editor packet comes only from
        // the server branch.
        if (player.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        if (!serverPlayer.m_20310_(2)) {
            serverPlayer.m_5661_(Component.m_237113_("§cYou do not have permission to edit NPCs."), true);
            return InteractionResult.SUCCESS;
        }

        // Overrides go out as the copy from getOverridesTagCopy, and defaults are rebuilt from the
        // NPC's current profile on each use.
        NpcProfile profile = npc.getProfile();
        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new S2C_OpenNpcEditor(
                        npc.m_19879_(),
                        npc.getOverridesTagCopy(),
                        S2C_OpenNpcEditor.buildDefaultsTag(npc, profile)
                )
        );

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
        // These three lines are literal text with § formatting codes, added on every call whether
        // or not level is null.
        tooltip.add(Component.m_237113_("§6Admin tool: NPC editor"));
        tooltip.add(Component.m_237113_("§7Right-click an NPC to open overrides editor."));
        tooltip.add(Component.m_237113_("§7Shift + right-click air to open profile overrides editor."));
    }
}
