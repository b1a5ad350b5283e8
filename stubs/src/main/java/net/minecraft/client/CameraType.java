// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON;

    public boolean m_90612_() { return this == FIRST_PERSON; } // isFirstPerson
}
