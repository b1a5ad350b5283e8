// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    protected InputEvent() {
    }

    // A keyboard key was pressed, repeated or released (GLFW codes).
    public static class Key extends InputEvent {
        private final int key;
        private final int action;
        private final int modifiers;

        public Key(int key, int action, int modifiers) {
            this.key = key;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    // Mouse wheel scrolled; cancel to keep the game from handling it.
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
    }
}
