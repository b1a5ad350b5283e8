// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
