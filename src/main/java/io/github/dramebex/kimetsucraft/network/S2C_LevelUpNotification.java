/*
 * Shows a client that a breath has leveled up. The server builds the message with the old level,
 * new level and breath, and encode and decode carry them in that order. handle queues
 * ClientHandlers.apply on the client, which shows a colored action-bar line and plays a UI sound.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.util.BreathColors;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-side notification when a breath skill levels up the player.
 * Displays an action bar message with the breath name and level transition,
 * and plays a level-up sound.
 */
public class S2C_LevelUpNotification {
    private final int oldLevel;
    private final int newLevel;
    private final BreathType breath;

    public S2C_LevelUpNotification(int oldLevel, int newLevel, BreathType breath) {
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
        this.breath = breath;
    }

    /**
     * The write order must mirror decode: old level, new level, breath.
     */
    public static void encode(S2C_LevelUpNotification msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.oldLevel);
        buf.m_130130_(msg.newLevel);
        buf.m_130068_(msg.breath);
    }

    public static S2C_LevelUpNotification decode(FriendlyByteBuf buf) {
        int oldLevel = buf.m_130242_();
        int newLevel = buf.m_130242_();
        BreathType breath = buf.m_130066_(BreathType.class);
        return new S2C_LevelUpNotification(oldLevel, newLevel, breath);
    }

    public static void handle(S2C_LevelUpNotification msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_LevelUpNotification msg) {
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;

            // The color from BreathColors tints the whole message through the style applied below.
            int color = BreathColors.of(msg.breath);
            // The key is built from the enum constant's name lowercased with Locale.ROOT. A
            // constant named WATER would give breath.kimetsucraft.water.label, whatever the
            // player's locale.
            Component breathLabel = Component.m_237115_(
                    "breath.kimetsucraft." + msg.breath.name().toLowerCase(Locale.ROOT) + ".label");

            // The translation gets the breath label and both levels as arguments, for example the
            // label, 3 and 4 for a rise from level 3 to 4.
            Component message = Component.m_237110_(
                    "actionbar.kimetsucraft.level_up", breathLabel, msg.oldLevel, msg.newLevel)
                    .m_130938_(s -> s.m_178520_(color).m_131136_(true));
            mc.f_91074_.m_5661_(message, true);

            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12275_, 1.0f, 1.0f));
        }
    }
}
