// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

// Posted on the MOD bus; marks capabilities as registered.
public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getName(), true);
    }
}
