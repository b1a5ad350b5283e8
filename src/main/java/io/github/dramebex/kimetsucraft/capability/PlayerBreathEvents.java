/*
 * Forge event handlers that attach the breath capability to players and keep it consistent across
 * cloning, respawn and login. On clone, the old entity's capabilities are revived just long enough
 * to copy its data into the new entity; passives, technique unlocks and stat attributes are then
 * reapplied to the new entity. Login reapplies the same three, rolls a missing thunder variant,
 * syncs to the client when something changed, and sends a one-time welcome message guarded by a
 * dialogue flag.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;
import io.github.dramebex.kimetsucraft.system.TechUnlocker;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerBreathEvents {

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players receive the provider; any other entity is left without this capability.
        if (event.getObject() instanceof Player)
            event.addCapability(PlayerBreathProvider.ID, new PlayerBreathProvider());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player oldP = event.getOriginal();
        Player newP = event.getEntity();
        // The original entity's capabilities are invalid by the time Clone fires, so they are
        // revived here to be readable; the finally block invalidates them again even if copying
        // throws.
        oldP.reviveCaps();
        try {
            oldP.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(oldCap ->
                newP.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(newCap -> {
                    // Copying comes first so the reapply calls below see the restored breath, rank
                    // and stats rather than the defaults.
                    copyForClone(oldCap, newCap, event.isWasDeath());
                    // Re-apply passive, techniques and stat effects on the new entity
                    PassiveSystem.applyFor(newP, newCap.getBreath());
                    TechUnlocker.ensureUnlockedFor(newP, newCap);
                    StatEffectSystem.applyAll(newP, newCap);
                    // After a death the stamina is refilled to the copied maximum; a non-death
                    // clone keeps the copied stamina as it was.
                    if (event.isWasDeath()) newCap.setStamina(newCap.getMaxStamina());
                }));
        } finally {
            oldP.invalidateCaps();
        }
    }

    /**
     * Copies all capability data from the old entity to the new one.
     * On death, all cooldowns are cleared afterwards.
     */
    static void copyForClone(IPlayerBreathData oldCap, IPlayerBreathData newCap, boolean wasDeath) {
        // Round-trips the old data through BreathDataNbt's write and read, so the copy carries
        // over whatever that serializer writes and reads.
        BreathDataNbt.read(BreathDataNbt.write(oldCap), newCap);
        // A non-death clone keeps its running cooldowns.
        if (wasDeath) {
            // Clear all cooldowns on death
            newCap.getCooldowns().clear();
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only server players are handled, because BreathSync.to takes a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Reset health to max
            sp.m_21153_(sp.m_21233_());
            // Re-sync cap to client
            BreathSync.to(sp);
        }
    }

    // Dialogue flag marking that the one-time welcome message was shown.
    private static final String FLAG_WELCOME = "welcome_shown";

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player p = event.getEntity();
        p.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            PassiveSystem.applyFor(p, cap.getBreath());
            // Re-apply per-stat attributes from the cap.
            StatEffectSystem.applyAll(p, cap);
            // Ensure all techs for current rank+breath are unlocked
            boolean changed = TechUnlocker.ensureUnlockedFor(p, cap);
            // Any Thunder user without a rolled variant gets one rolled now.
            if (cap.getBreath() == BreathType.THUNDER && !cap.hasRolledThunderVariant()) {
                // For example, a THUNDER user loaded from a save without a thunderVariant key is
                // rolled here; players with any other breath are never rolled.
                cap.setThunderVariant(ThunderVariant.roll());
                changed = true;
            }
            // Sync to client if anything changed.
            if (changed && p instanceof ServerPlayer sp) BreathSync.to(sp);

            // One-time welcome message, shown once per character.
            if (!cap.hasDialogueFlag(FLAG_WELCOME)) {
                // Clickable, underlined red wiki link with a hover tooltip.
                Component wikiLink =
                        Component.m_237115_(
                                "message.kimetsucraft.welcome.link")
                                .m_130938_(style -> style
                                        .m_131140_(ChatFormatting.RED)
                                        .m_131162_(true)
                                        .m_131142_(new ClickEvent(
                                                ClickEvent.Action.OPEN_URL,
                                                "https://wiki.example/"))
                                        .m_131144_(new HoverEvent(
                                                HoverEvent.Action.f_130831_,
                                                Component.m_237115_(
                                                        "message.kimetsucraft.welcome.link.hover")
                                                        .m_130940_(ChatFormatting.GRAY))));
                // Gold lead-in text, the mod name in red, a gold separator, then the styled link
                // component appended at the end.
                var msg = Component.m_237113_("Welcome to ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_("KimetsuCraft")
                                .m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(" — ")
                                .m_130940_(ChatFormatting.GOLD))
                        .m_7220_(wikiLink);
                p.m_213846_(msg);
                // The flag is set after sending and is written into the capability's NBT, so later
                // logins skip the message.
                cap.setDialogueFlag(FLAG_WELCOME);
            }
        });
    }
}
