// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean f_92062_; // hideGui
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement"); // keyUp
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");    // keyLeft
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");    // keyDown
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");   // keyRight
    public final KeyMapping[] f_92056_ = new KeyMapping[9]; // keyHotbarSlots
    /**
     * The camera type stays FIRST_PERSON with no setter here, unlike Minecraft, where the player
     * can switch views.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    public Options() {
        for (int i = 0; i < 9; i++) {
            f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
    }

    public CameraType m_92176_() { return cameraType; } // getCameraType

    /** Host: first or third person view. */
    public OptionInstance<Integer> m_231928_() { return guiScale; } // guiScale
}
