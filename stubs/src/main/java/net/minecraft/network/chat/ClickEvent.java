// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

/**
 * Unlike Minecraft's, events with equal contents compare unequal here.
 */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public String getValue() { return value; }

    @Override public String toString() { return "ClickEvent{" + action + ", " + value + "}"; }

    public enum Action {
        OPEN_URL,
        OPEN_FILE,
        RUN_COMMAND,
        SUGGEST_COMMAND,
        CHANGE_PAGE,
        COPY_TO_CLIPBOARD
    }
}
