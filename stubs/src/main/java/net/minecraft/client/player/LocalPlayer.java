// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import java.util.List;

/** The client's own player; the host constructs it. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    /** Host: this tick's movement input (the keys held). */
    public final Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** Host: keep this client copy in step with the server's player (id, UUID, position, look, motion, health, inventory). */
    public void syncFrom(Player server) {
        m_20234_(server.m_19879_());
        setUUID(server.m_20148_());
        m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
        m_20256_(server.m_20184_());
        m_21153_(server.m_21223_());
        f_19797_ = server.f_19797_;
        // inventory contents, as the server's slot packets would bring them
        Inventory from = server.m_150109_(), to = m_150109_();
        to.selected = from.selected;
        copyStacks(from.f_35974_, to.f_35974_);
        copyStacks(from.armor, to.armor);
        copyStacks(from.offhand, to.offhand);
    }

    private static void copyStacks(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) to.set(i, from.get(i).m_41777_());
    }
}
