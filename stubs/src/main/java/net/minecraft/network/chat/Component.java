// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

public class Component {
}
