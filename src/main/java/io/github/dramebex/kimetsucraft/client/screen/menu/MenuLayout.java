package io.github.dramebex.kimetsucraft.client.screen.menu;

/**
 * The Tsukuyomi main menu composition, authored in base pixels and scaled to GUI pixels through
 * {@link MenuCanvas}. This class carries only data.
 */
public final class MenuLayout {
    private MenuLayout() {
    }

    // The roof and the stage art slot.
    public static final int ROOF_X = 41;
    public static final int ROOF_Y = 11;
    public static final int ROOF_W = 560;
    public static final int ROOF_H = 104;

    // The lanterns, kept separate from the roof.
    public static final int LAMP_Y = 270;
    public static final int LAMP_W = 56;
    public static final int LAMP_H = 80;
    public static final int LAMP_LEFT_X = 42;
    public static final int LAMP_RIGHT_X = 538;

    public static final int STAGE_X = 224;
    public static final int STAGE_Y = 40;
    public static final int STAGE_W = 192;
    public static final int STAGE_H = 288;

    // The live 3D player's box inside the stage.
    public static final int PLAYER_X = 278;
    public static final int PLAYER_Y = 171;
    public static final int PLAYER_W = 80;
    public static final int PLAYER_H = 77;

    // The two parchment menu boards.
    public static final int PANEL_Y = 84;
    public static final int PANEL_W = 192;
    public static final int PANEL_H = 256;
    public static final int LEFT_PANEL_X = 58;
    public static final int RIGHT_PANEL_X = 390;

    // Inner content frame, inset from the panel's own edges.
    public static final int PANEL_INNER_DX = 13;
    public static final int PANEL_INNER_DY = 10;
    public static final int PANEL_INNER_W = 166;
    public static final int PANEL_INNER_H = 236;

    // One action row and where its label is centred, in thousandths of the row.
    public static final int ACTION_H = 26;
    public static final int ACTION_LABEL_CENTER_PERMILLE = 591;

    // The bottom buttons: wiki, combat mode, close.
    public static final int WIKI_X = 118;
    public static final int WIKI_Y = 325;
    public static final int WIKI_W = 71;
    public static final int COMBAT_X = 264;
    public static final int COMBAT_Y = 321;
    public static final int COMBAT_W = 115;
    public static final int CLOSE_X = 452;
    public static final int CLOSE_Y = 325;
    public static final int CLOSE_W = 71;

    // The panel banners.
    public static final int BANNER_W = 95;
    public static final int BANNER_H = 21;
    public static final int RANK_BANNER_X = 105;
    public static final int RANK_BANNER_Y = 112;
    public static final int RANK_BANNER_W = 94;
    public static final int RANK_BANNER_H = 23;
    public static final int FORMS_BANNER_X = 438;
    public static final int FORMS_BANNER_Y = 112;
    public static final int COMBAT_BANNER_W = 114;

    // The combat view's two panel banners.
    public static final int COMBAT_LEFT_BANNER_X = 98;
    public static final int COMBAT_LEFT_BANNER_Y = 110;
    public static final int COMBAT_RIGHT_BANNER_X = 429;
    public static final int COMBAT_RIGHT_BANNER_Y = 111;
    // The rank panel's emblem.
    public static final int EMBLEM_X = 97;
    public static final int EMBLEM_Y = 111;
    public static final int EMBLEM_SIZE = 114;
    // The ornament ring drawn around the emblem.
    public static final int EMBLEM_ORNAMENT_X = 97;
    public static final int EMBLEM_ORNAMENT_Y = 108;
    public static final int EMBLEM_ORNAMENT_W = 113;
    public static final int EMBLEM_ORNAMENT_H = 117;

    // The divider under the emblem.
    public static final int DIVIDER_X = 95;
    public static final int DIVIDER_Y = 191;
    public static final int DIVIDER_W = 120;
    public static final int DIVIDER_H = 7;

    // The life-force plates.
    public static final int PLATE_W = 62;
    public static final int PLATE_H = 11;
    public static final int PLATE_Y = 203;
    public static final int PLATE_LEFT_X = 89;
    public static final int PLATE_RIGHT_X = 158;

    // The stat grid: two columns, three rows.
    public static final int STAT_COL_LEFT_X = 89;
    public static final int STAT_COL_RIGHT_X = 158;
    public static final int[] STAT_ROW_Y = {222, 254, 287};
    public static final int STAT_ICON_DX = 3;
    public static final int STAT_ICON_SIZE = 25;
    // The counter box, offset from its stat slot.
    public static final int STAT_COUNTER_DX = 31;
    public static final int STAT_COUNTER_DY = 5;
    public static final int STAT_COUNTER_W = 30;
    public static final int STAT_COUNTER_H = 15;
    public static final int STAT_COUNTER_TEXT_W = 23;

    // The eight-form selector, one cell per form.
    public static final int FORM_SIZE = 28;
    public static final int[] FORM_X = {430, 472, 515, 515, 430, 472, 515, 430};
    public static final int[] FORM_Y = {144, 144, 144, 191, 191, 231, 276, 276};

    // The ability view's title plate and its text box.
    public static final int ABILITY_TITLE_X = 417;
    public static final int ABILITY_TITLE_Y = 109;
    public static final int ABILITY_TITLE_W = 138;
    public static final int ABILITY_TITLE_H = 32;
    public static final int ABILITY_TITLE_TEXT_X = 433;
    public static final int ABILITY_TITLE_TEXT_Y = 118;
    public static final int ABILITY_TITLE_TEXT_W = 104;
    public static final int ABILITY_TITLE_TEXT_H = 16;

    // The ability icon and its AP/DP chips.
    public static final int ABILITY_ICON_X = 419;
    public static final int ABILITY_ICON_Y = 147;
    public static final int ABILITY_ICON_FRAME = 51;
    public static final int ABILITY_ICON_INSET = 3;
    public static final int ABILITY_ROW_H = 15;
    public static final int ABILITY_CHIP_Y = 147;
    public static final int ABILITY_CHIP_W = 36;
    public static final int ABILITY_CHIP_AP_X = 473;
    public static final int ABILITY_CHIP_DP_X = 512;

    // The rows beside the icon.
    public static final int ABILITY_SIDE_X = 473;
    public static final int ABILITY_SIDE_W = 76;
    public static final int[] ABILITY_SIDE_Y = {164, 182};

    // The two half-width rows under the icon.
    public static final int ABILITY_HALF_Y = 202;
    public static final int ABILITY_HALF_W = 62;
    public static final int ABILITY_HALF_LEFT_X = 419;
    public static final int ABILITY_HALF_RIGHT_X = 486;

    // The description parchment.
    public static final int ABILITY_COPY_X = 420;
    public static final int ABILITY_COPY_Y = 219;
    public static final int ABILITY_COPY_W = 132;
    public static final int ABILITY_COPY_H = 68;

    // The description text box and its scroll arrows.
    public static final int ABILITY_TEXT_X = 425;
    public static final int ABILITY_TEXT_Y = 224;
    public static final int ABILITY_TEXT_W = 113;
    public static final int ABILITY_TEXT_H = 58;
    public static final int ABILITY_TEXT_LEADING = 3;
    public static final int ABILITY_TEXT_LABEL_MAX_CHARS = 20;
    public static final int ABILITY_ARROW_X = 540;
    public static final int ABILITY_ARROW_W = 9;
    public static final int ABILITY_ARROW_H = 9;
    public static final int ABILITY_ARROW_UP_Y = 224;
    public static final int ABILITY_ARROW_DOWN_Y = 273;

    public static final int ABILITY_BACK_X = 434;
    public static final int ABILITY_BACK_Y = 290;
    public static final int ABILITY_BACK_W = 102;
    public static final int ABILITY_BACK_H = 24;

    // The key-binding tiles: four rows, a left and a right column, each tile with a key chip.
    public static final int[] BIND_ROW_Y = {132, 172, 212, 252};
    public static final int BIND_TILE = 35;
    public static final int BIND_TILE_DY = 2;
    public static final int BIND_LEFT_TILE_X = 108;
    public static final int BIND_RIGHT_TILE_X = 440;
    public static final int BIND_LEFT_KEY_X = 158;
    public static final int BIND_RIGHT_KEY_X = 490;
    public static final int BIND_KEY_DY = 8;
    public static final int BIND_KEY_W = 42;
    public static final int BIND_KEY_H = 23;

    // The combat view's two buttons.
    public static final int COMBAT_BTN_W = 80;
    public static final int COMBAT_BTN_H = 18;
    public static final int COMBAT_ACTION_Y = 293;
    public static final int RESET_X = 114;
    public static final int OPTIONS_X = 445;

    // The combat options drawer.
    public static final int DRAWER_X = 417;
    public static final int DRAWER_W = 138;
    public static final int DRAWER_H = 114;
    public static final int DRAWER_Y = 176;
    // The option rows inside the drawer.
    public static final int OPTION_ROW_X = 420;
    public static final int OPTION_ROW_W = 126;
    public static final int OPTION_ROW_H = 15;
    public static final int OPTION_ROW_DY = 3;
    // Vertical distance from one option row to the next.
    public static final int OPTION_ROW_STEP = 18;

    // Palette.
    public static final int INK = 0xFF2A1E26;
    public static final int INK_SOFT = 0xFF5F4754;
    public static final int PAPER = 0xFFEFE0BD;
    public static final int PAPER_DEEP = 0xFFD5C39E;
    public static final int PAPER_LIGHT = 0xFFF3E2BF;
    public static final int PAPER_SHADOW = 0xFF9D7E5D;
    public static final int PLUM_DARK = 0xFF1C111B;
    public static final int PLUM = 0xFF3A2638;
    public static final int PLUM_MID = 0xFF69445E;
    public static final int PLUM_EMPTY = 0xFF2F2030;
    public static final int PLUM_EMPTY_EDGE = 0xFF55374C;
    public static final int GOLD = 0xFFC79751;
    public static final int TEAL = 0xFF27677A;
    public static final int TEAL_BRIGHT = 0xFF4FCBD0;
    public static final int WATER_DEEP = 0xFF1C5A72;
    public static final int PAPER_TEXT = 0xFFF2E6CD;
    public static final int SHADOW = 0x8C1C1019;
}
