// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.player;

public class PlayerModelPart {
}
