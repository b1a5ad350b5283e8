package io.github.dramebex.kimetsucraft.client.util;

import io.github.dramebex.kimetsucraft.breath.BreathType;

/**
 * Klient tarafında nefes tipinin UI renklerini tek noktadan tanımlar. Yeni bir nefes
 * eklendiğinde önce {@link BreathType}'a değer eklenir, sonra buraya rengi yazılır.
 * Switch exhaustive olduğu için eksik bir nefes için renk tanımı olmasına
 * engel olunur.
 */
public final class BreathColors {

    private BreathColors() {}

    /**
     * Nefes tipinin UI rengini döndürür (0xRRGGBB).
     */
    public static int of(BreathType bt) {
        return switch (bt) {
            case WATER  -> 0x4FC3F7;           // cyan
            case WIND   -> 0x81C784;           // yeşil
            case THUNDER-> 0xFFF176;           // sarı
            case BEAST  -> 0x4DB6AC;           // turkuaz
            case MIST   -> 0xB0BEC5;           // açık gri / gümüş
            case LOVE   -> 0xF48FB1;           // pembe
            case SERPENT-> 0x9575CD;           // mor
            case INSECT -> 0xAED581;           // açık yeşil
            case STONE  -> 0x8D6E63;           // kahverengi
            case FLAME  -> 0xFF7043;           // turuncu
            case SOUND  -> 0xBA68C8;           // mor
            case MOON   -> 0x7986CB;           // çivit mavisi
            case SUN    -> 0xFFCA28;           // altın sarısı
            case FLOWER -> 0xE57373;           // açık kırmızı
            case NONE   -> 0xCCCCCC;           // açık gri
        };
    }
}
