package io.github.dramebex.kimetsucraft.client.screen.menu;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Texture ids for the main-menu art. Assets live under textures/gui/menu/.
 * The wisteria PETAL is a 32x8 strip of 8px frames.
 *
 * Sizes are read once from the PNG itself and cached.
 */
public final class MenuTextures {

    private static final String NS = "kimetsucraft";

    public static final ResourceLocation ROOF = menu("temple_roof");
    public static final ResourceLocation LANTERN = menu("temple_lantern");
    public static final ResourceLocation STAGE = menu("center_stage");
    public static final ResourceLocation PANEL = menu("washi_panel");
    public static final ResourceLocation DIVIDER = menu("panel_divider_pixel");

    public static final ResourceLocation BANNER = menu("banner");
    public static final ResourceLocation SIGN = menu("sign");
    public static final ResourceLocation PLATE = menu("plate");
    public static final ResourceLocation COUNTER = menu("counter");
    public static final ResourceLocation LOCK = menu("lock");
    /** The sliding doors, right and left leaves. */
    public static final ResourceLocation FUSUMA_DOOR = menu("fusuma_door");
    public static final ResourceLocation FUSUMA_DOOR_LEFT = menu("fusuma_door_left");

    /** Wisteria petal frame strip. */
    public static final ResourceLocation PETAL = menu("wisteria_petal");

    public static final ResourceLocation FONT = menu("pixel_font");

    /** Decorative wisteria border for the emblem. */
    public static final ResourceLocation EMBLEM_ORNAMENT =
        menu("breathing_ornament_simple_wisteria_overlay");

    // Sidebar stat icons follow stat_{id}; breath medallions have their own art.
    private static final Map<StatType, ResourceLocation> STAT_ICONS = new EnumMap<>(StatType.class);
    private static final Map<BreathType, ResourceLocation> BREATH_EMBLEMS =
        new EnumMap<>(BreathType.class);

    static {
        STAT_ICONS.put(StatType.DEXTERITY, menu("stat_dexterity"));
        STAT_ICONS.put(StatType.CONCENTRATION, menu("stat_concentration"));
        STAT_ICONS.put(StatType.VITALITY, menu("stat_vitality"));
        STAT_ICONS.put(StatType.RANGE, menu("stat_range"));
        STAT_ICONS.put(StatType.REGENERATION, menu("stat_regeneration"));
        STAT_ICONS.put(StatType.SPEED, menu("stat_speed"));

        BREATH_EMBLEMS.put(BreathType.FLAME, menu("breath_flame_medallion"));
        BREATH_EMBLEMS.put(BreathType.WATER, menu("breath_water_medallion"));
        BREATH_EMBLEMS.put(BreathType.THUNDER, menu("breath_thunder_medallion"));
    }

    private static final Map<ResourceLocation, int[]> SIZES = new HashMap<>();

    private MenuTextures() {}

    public static ResourceLocation statIcon(StatType stat) {
        return STAT_ICONS.get(stat);
    }

    /** Medallion for the breath; returns null when there is no breath or no art for it. */
    public static ResourceLocation breathEmblem(BreathType breath) {
        if (breath == null || breath == BreathType.NONE) return null;
        ResourceLocation location = BREATH_EMBLEMS.getOrDefault(breath,
            menu("breath_" + breath.name().toLowerCase(Locale.ROOT)));
        return Minecraft.m_91087_().m_91098_().m_213713_(location).isPresent()
            ? location : null;
    }

    /** {width, height} of the texture, read from its PNG and cached.
     *  Falls back to 16x16 if the file is missing or unreadable. */
    public static int[] size(ResourceLocation texture) {
        int[] cached = SIZES.get(texture);
        if (cached != null) return cached;

        int[] size = {16, 16};
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(texture);
        if (resource.isPresent()) {
            try (InputStream in = resource.get().m_215507_();
                 NativeImage image = NativeImage.m_85058_(in)) {
                size = new int[]{image.m_84982_(), image.m_85084_()};
            } catch (Exception ignored) {}
        }
        SIZES.put(texture, size);
        return size;
    }

    private static ResourceLocation menu(String file) {
        return new ResourceLocation(NS, "textures/gui/menu/" + file + ".png");
    }
}
