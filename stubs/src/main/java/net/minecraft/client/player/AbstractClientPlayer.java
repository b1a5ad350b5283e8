// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0f, profile);
        this.clientLevel = level;
    }

    public boolean m_108555_() { return false; } // isCapeLoaded
    public boolean m_108559_() { return false; } // isSkinLoaded
    /**
     * Always null here, while Minecraft falls back to a default skin chosen from the player's
     * UUID.
     */
    public ResourceLocation m_108560_() { return null; } // getSkinTextureLocation (no skins are loaded)
    public ResourceLocation m_108561_() { return null; } // getCloakTextureLocation
    public boolean m_108562_() { return false; } // isElytraLoaded
    public ResourceLocation m_108563_() { return null; } // getElytraTextureLocation
    public String m_108564_() { return "default"; } // getModelName
}
