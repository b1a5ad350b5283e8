// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The server's player. Messages are printed as the player would see them:
 * chat as "[chat] text", action-bar text as "[actionbar] text".
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_; // server
    public ServerGamePacketListenerImpl f_8906_; // connection
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 63, 0), 0.0f, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection(this), this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    @Override
    public MinecraftServer m_20194_() { return f_8924_; } // getServer
    public PlayerAdvancements m_8960_() { return advancements; } // getAdvancements

    @Override
    public boolean m_5833_() { return spectator; } // isSpectator

    public void refreshTabListName() { }

    /** die: after Forge's LivingDeathEvent, the death message goes to every player's chat. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!diedStandIn()) return;
        Entity killer = source.m_7639_();
        String text = killer != null && killer != this
                ? m_6302_() + " was slain by " + killer.m_5446_().getString()
                : m_6302_() + " died";
        f_8924_.m_6846_().m_240416_(Component.m_237113_(text), false);
    }
}
