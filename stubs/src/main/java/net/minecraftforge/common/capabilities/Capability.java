// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.capabilities;


// One object per capability type (see CapabilityManager.get).
public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
