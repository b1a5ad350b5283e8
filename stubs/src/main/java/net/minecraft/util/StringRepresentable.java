// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

public interface StringRepresentable {
    // getSerializedName
    String m_7912_();
}
