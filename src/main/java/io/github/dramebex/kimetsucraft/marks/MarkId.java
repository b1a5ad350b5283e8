package io.github.dramebex.kimetsucraft.marks;

import net.minecraft.resources.ResourceLocation;

public enum MarkId {
    // Debuff élémentaire
    FIRE("fire"),
    THUNDER("thunder"),

    // Immunité / BuffRes
    IMMUNITY("immunity"),

    // Contrôles
    STASIS("stasis"),
    ROOT("root"),
    SILENCE("silence"),

    // Protection / priorité / résistance
    INVULNERABLE("invulnerable"),
    PRIORITY_SHIELD("priority_shield"),
    SUPER_ARMOR("super_armor"),
    ATTACK_PRIORITY("attack_priority");

    private final String path;

    MarkId(String path) { this.path = path; }

    public String id() { return path; }

    public static MarkId byId(String s) {
        for (MarkId m : values()) if (m.path.equalsIgnoreCase(s)) return m;
        throw new IllegalArgumentException("Unknown MarkId " + s);
    }

    /** Retourne la texture d’icône correspondante au niveau du mark. */
    public net.minecraft.resources.ResourceLocation textureForLevel(int level) {
        int lvl = Math.max(0, level);

        // Cas spéciaux : mapper les niveaux max
        if (this == MarkId.THUNDER) {
            lvl = Math.max(1, Math.min(5, lvl)); // thunder_1..5
        }
        // priority_shield & attack_priority utilisent déjà niveau 5 en scale,
        // leurs textures sont donc déjà *_5, mais on borne au cas où.
        switch (this) {
            case PRIORITY_SHIELD, ATTACK_PRIORITY -> lvl = 5;
        }

        // Pour les autres marks, texture au niveau donné.
        // Ici on nomme simplement <path>_<lvl> ; s’il manque, la texture ne s’affichera pas.
        String name = path + "_" + lvl;
        return new net.minecraft.resources.ResourceLocation(
                "kimetsucraft", "textures/markers/" + name + ".png");
    }
}
