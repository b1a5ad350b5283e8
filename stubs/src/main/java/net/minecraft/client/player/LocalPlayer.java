// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player; the host constructs it. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_; // minecraft

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
    }

    /** Host: keep this client copy in step with the server's player (id, UUID, position, look, motion, health). */
    public void syncFrom(Player server) {
        m_20234_(server.m_19879_());
        m_20084_(server.m_20148_());
        m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
        m_20256_(server.m_20184_());
        m_21153_(server.m_21223_());
        f_19797_ = server.f_19797_;
    }
}
