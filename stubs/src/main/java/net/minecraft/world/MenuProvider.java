// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes a menu and names it (the screen title). */
public interface MenuProvider extends MenuConstructor {
    Component m_5446_(); // getDisplayName
}
