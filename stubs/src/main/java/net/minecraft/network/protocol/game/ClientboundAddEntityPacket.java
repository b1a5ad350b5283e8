// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** "An entity appeared" packet; client and server share the entity here, so it only carries it. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;

    public ClientboundAddEntityPacket(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
