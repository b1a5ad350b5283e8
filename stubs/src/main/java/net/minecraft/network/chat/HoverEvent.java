// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

/**
 * Unlike Minecraft, only show_text exists, and equal events compare unequal.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Object getValue() { return value; }

    @Override public String toString() { return "HoverEvent{" + action + ", " + value + "}"; }

    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text"); // SHOW_TEXT

        private final String name;

        private Action(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}
