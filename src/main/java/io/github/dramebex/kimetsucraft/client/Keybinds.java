/*
 * Creates and registers the mod's key mappings when Forge fires the key-registration event on the
 * mod bus: an open-menu key on G, a wiki key left unbound, a combat toggle on left Alt, and one
 * key per skill slot on 1 through 8. The public fields stay null until that event runs, so code
 * reading them must run after registration.
 */
package io.github.dramebex.kimetsucraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only keybind registration. KeyMappings are registered via the MOD bus
 * event {@link RegisterKeyMappingsEvent}.
 *
 * Slot count is defined by {@link #SKILL_SLOTS} — currently 8 (maps to keys 1-8).
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Keybinds {

    /**
     * SKILL_DEFAULTS must hold at least this many entries; raising this to 9 without adding a
     * ninth default would throw ArrayIndexOutOfBoundsException during registration.
     */
    public static final int SKILL_SLOTS = 8;

    /**
     * These three are assigned only inside onRegisterKeys, which is why they are not final.
     */
    public static KeyMapping OPEN_MENU;
    public static KeyMapping OPEN_WIKI;
    public static KeyMapping COMBAT_TOGGLE;
    /**
     * The array itself is final with SKILL_SLOTS elements, but each element stays null until the
     * registration loop fills it.
     */
    public static final KeyMapping[] SKILL_SLOT = new KeyMapping[SKILL_SLOTS];

    private Keybinds() {}

    /** Default keys for slots 1..N. */
    private static final int[] SKILL_DEFAULTS = {
        GLFW.GLFW_KEY_1,
        GLFW.GLFW_KEY_2,
        GLFW.GLFW_KEY_3,
        GLFW.GLFW_KEY_4,
        GLFW.GLFW_KEY_5,
        GLFW.GLFW_KEY_6,
        GLFW.GLFW_KEY_7,
        GLFW.GLFW_KEY_8,
    };

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        OPEN_MENU = new KeyMapping(
            "key.kimetsucraft.open_menu",
            GLFW.GLFW_KEY_G,
            "key.categories.kimetsucraft"
        );
        event.register(OPEN_MENU);

        OPEN_WIKI = new KeyMapping(
            "key.kimetsucraft.open_wiki",
            InputConstants.UNKNOWN.getValue(), // unbound by default, user can set
            "key.categories.kimetsucraft"
        );
        event.register(OPEN_WIKI);

        COMBAT_TOGGLE = new KeyMapping(
            "key.kimetsucraft.combat_toggle",
            GLFW.GLFW_KEY_LEFT_ALT, // default bind — user rebinds in controls
            "key.categories.kimetsucraft"
        );
        event.register(COMBAT_TOGGLE);

        for (int i = 0; i < SKILL_SLOTS; i++) {
            // Names are 1-based, so i = 0 gives "key.kimetsucraft.skill_slot_1" with default key
            // 1, and i = 7 gives skill_slot_8 with key 8; translation keys must use these same
            // names.
            SKILL_SLOT[i] = new KeyMapping(
                "key.kimetsucraft.skill_slot_" + (i + 1),
                SKILL_DEFAULTS[i],
                "key.categories.kimetsucraft"
            );
            event.register(SKILL_SLOT[i]);
        }
    }
}
