// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
