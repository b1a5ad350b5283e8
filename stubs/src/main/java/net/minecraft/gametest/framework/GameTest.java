// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

public @interface GameTest {
}
