// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.eventbus.api;

// Listeners run from HIGHEST to LOWEST.
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
