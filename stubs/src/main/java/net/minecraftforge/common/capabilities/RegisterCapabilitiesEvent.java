// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

// Posted on the MOD bus; makes the capability of each registered type.
public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getName());
    }
}
