/*
 * Builds and draws a client screen that summarizes the local player's breathing data. It shows a
 * summary card with a skin portrait, rank badge, level, points and experience meter, and a
 * two-column grid of six stat bars whose plus buttons ask the server to spend one point. It also
 * shows a scrollable one-column list of the player's breath techniques, where clicking a card
 * opens a detail screen. Initialization computes all geometry once from the screen size, builds
 * the technique entries from the player's capability, then adds the stat and footer buttons.
 * Rendering and click handling reuse the same layout fields, so card positions and hover zones
 * must come from identical formulas in both places. Stat tooltips are gathered during the stat
 * pass and drawn last, and the GUI scale is adjusted through an override helper when the screen
 * opens and restored when it closes or is removed.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.gfx.SpriteAnimator;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;
import io.github.dramebex.kimetsucraft.network.C2S_AllocateStat;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.player.RankBadge;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.StatCurves;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderPassiveSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.xp.XpCalculator;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.player.Player;

public class BreathOverviewScreen extends Screen {

    /**
     * Spacing in pixels used for the panel margin, the gap between the two columns and the inner
     * inset of cards and chips.
     */
    private static final int PADDING = 8;
    private static final int HEADER_H = 18;
    /**
     * Offset from the panel top to where the summary card and the technique header start, leaving
     * room for the header strip.
     */
    private static final int BODY_TOP_Y = 30;
    /**
     * Height kept free at the panel bottom for the footer: the technique list ends this far above
     * the panel's bottom edge, and the buttons sit 28 pixels above that edge, inside the band.
     */
    private static final int FOOTER_RESERVED_H = 32;
    private static final int SUMMARY_CARD_H = 72;
    
    private static final int SUMMARY_TO_ATTRIBUTES_GAP = 8;
    private static final int FOOTER_BUTTON_H = 20;
    private static final int FOOTER_BUTTON_GAP = 6;
    private static final int CLOSE_BUTTON_W = 80;

    /**
     * Panel size at scale 1; computeLayout shrinks it proportionally to fit smaller screens but
     * never enlarges it.
     */
    private static final int BASE_PANEL_W = 560;
    private static final int BASE_PANEL_H = 320;

    private static final int CARD_GAP_X = 8;
    private static final int CARD_GAP_Y = 6;

    /**
     * Factor applied through the pose stack to stat bar textures; texture regions are divided by
     * it before drawing so the scaled bar still fits its column.
     */
    private static final float BAR_SCALE = 0.88f;
    
    private static OverviewLayoutStyle activeLayout = OverviewLayoutStyle.JOURNAL;

    /**
     * Geometry filled by computeLayout; the drawing, scrolling and click code read these fields
     * instead of recomputing them.
     */
    private int panelW, panelH, panelX, panelY;
    private int leftW;
    private int summaryX, summaryY, summaryW, summaryH;
    private int statsX, statsY, statsW, statsH;
    private int listX, listY, listW, listH;
    /**
     * Set to 1 by computeLayout; all card position maths divides by it, so it must stay at least
     * 1.
     */
    private int techniqueColumns = 2;
    private int techniqueGapX = CARD_GAP_X;
    private int techniqueHeaderY;
    /**
     * Height of one stat grid row; the initial value is replaced in computeLayout from the bar
     * texture height.
     */
    private int statRowH = 34;

    /**
     * Total pixel height of the technique list, at least listH once entries are built; together
     * with listH it bounds scrollY to 0..contentHeight-listH.
     */
    private int contentHeight = 0;
    private int scrollY = 0;
    
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    private static final int TOOLTIP_WRAP_PX = 240;
    /**
     * Rebuilt on every frame from the stat grid so hover tests match what was just drawn.
     */
    private final List<HoverZone> statHoverZones = new ArrayList<>();
    /**
     * Tooltip gathered during the stat pass and drawn at the end of render so it lies above the
     * buttons and the technique list.
     */
    private List<Component> pendingTooltipLines = null;
    private int pendingTooltipX = 0;
    private int pendingTooltipY = 0;
    
    /**
     * Single-image bar per stat, used when no per-value or per-percentage texture exists.
     */
    private static final EnumMap<StatType, ResourceLocation> STAT_BAR_TEXTURES = new EnumMap<>(StatType.class);
    /**
     * Width and height per texture, shared by every instance, so each image is decoded at most
     * once; a size of {0,0} records a missing or unreadable texture.
     */
    private static final Map<ResourceLocation, int[]> TEX_SIZE_CACHE = new HashMap<>();
    static {
        STAT_BAR_TEXTURES.put(StatType.CONCENTRATION, new ResourceLocation("kimetsucraft", "textures/gui/icons/concentration_bar.png"));
        STAT_BAR_TEXTURES.put(StatType.DEXTERITY,     new ResourceLocation("kimetsucraft", "textures/gui/icons/damage_bar.png"));
        STAT_BAR_TEXTURES.put(StatType.VITALITY,      new ResourceLocation("kimetsucraft", "textures/gui/icons/health_bar.png"));
        STAT_BAR_TEXTURES.put(StatType.RANGE,         new ResourceLocation("kimetsucraft", "textures/gui/icons/reach_bar.png"));
        STAT_BAR_TEXTURES.put(StatType.REGENERATION,  new ResourceLocation("kimetsucraft", "textures/gui/icons/regen_bar.png"));
        STAT_BAR_TEXTURES.put(StatType.SPEED,         new ResourceLocation("kimetsucraft", "textures/gui/icons/speed_bar.png"));
    }

    /**
     * Technique cards in display order, rebuilt by buildEntries.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Plus buttons kept per stat so render can update their enabled state every frame.
     */
    private final EnumMap<StatType, Button> statPlusButtons = new EnumMap<>(StatType.class);
    private SpriteAnimator animEnergyBar;

    public BreathOverviewScreen() {
        super(Component.m_237115_("screen.kimetsucraft.overview.title"));
    }

    @Override
    protected void m_7856_() {
        // The scale override runs first so that the layout works from the screen size in effect
        // after it.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        // Layout must come before buildEntries, whose content height and scroll clamp depend on
        // listH and the card height.
        computeLayout();
        buildEntries();
        animEnergyBar = new SpriteAnimator(
                new ResourceLocation("kimetsucraft", "textures/gui/icons/barra_energia.png"),
                0, 0, 0, 80L, SpriteAnimator.Layout.H
        ).setSpeedMultiplier(1.0f);
        
        // Plus buttons are created only when the player and its breath capability exist; without
        // them the grid shows bars but no buttons.
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer pl = mc.f_91074_;
        if (pl != null) {
            pl.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
                StatGridMetrics m = computeStatGridMetrics();
                statPlusButtons.clear();
                StatType[] all = StatType.values();
                for (int i = 0; i < all.length; i++) {
                    StatType t = all[i];
                    // Stats fill a grid of two columns in enum order: index 3, for example, lands
                    // at row 1, column 1. Render uses the same formulas, so buttons and bars line
                    // up.
                    int row = i / 2, col = i % 2;
                    int bx = m.xStart + col * (m.colW + m.colGap) - 2;
                    int by = m.yStart + row * m.rowH;

                    // Button is right-aligned in its column and centered vertically in the row;
                    // with rowH 24 and btnH 14 it sits 5 pixels down.
                    int px = bx + m.colW - m.btnW;
                    int py = by + Math.max(0, (m.rowH - m.btnH) / 2);

                    Button plus = KCScreenTheme.createButton(px, py, m.btnW, m.btnH, Component.m_237113_("+"), b -> {
                        // Asks the server to spend one point on this stat; the bar and button
                        // state follow only once the capability data changes.
                        KCNetwork.CHANNEL.sendToServer(new C2S_AllocateStat(t, 1));
                    }, KCScreenTheme.ButtonVariant.PRIMARY);
                    
                    int currentVal = cap.getStats().getOrDefault(t, 0);
                    // Initial enabled state needs an unspent point and a value below the cap of
                    // 12; render re-evaluates it each frame so it follows allocations made while
                    // the screen is open.
                    plus.f_93623_ = cap.getAvailablePoints() > 0 && currentVal < 12;
                    
                    m_142416_(plus);
                    statPlusButtons.put(t, plus);
                }
            });
        }

        // Footer row of three buttons centered in the panel. With listW 141 the settings button
        // gets max(80, 141-80-6)=80 pixels, the row totals 50+6+80+6+80=222, and on a 445-wide
        // panel at x=17 it starts at 17+(445-222)/2=128.
        int wikiBtnW = 50;
        int keymapBtnW = Math.max(80, listW - CLOSE_BUTTON_W - FOOTER_BUTTON_GAP);
        int totalBtnsW = wikiBtnW + FOOTER_BUTTON_GAP + keymapBtnW + FOOTER_BUTTON_GAP + CLOSE_BUTTON_W;
        int footerStartX = panelX + (panelW - totalBtnsW) / 2;
        
        int footerBtnY = panelY + panelH - 28;
        
        m_142416_(KCScreenTheme.createButton(
                footerStartX,
                footerBtnY,
                wikiBtnW, FOOTER_BUTTON_H,
                Component.m_237115_("screen.kimetsucraft.wiki"),
                b -> Util.m_137581_().m_137646_("https://wiki.example/"),
                KCScreenTheme.ButtonVariant.SECONDARY
        ));

        // Replaces this screen with the keymap screen.
        m_142416_(KCScreenTheme.createButton(
                footerStartX + wikiBtnW + FOOTER_BUTTON_GAP,
                footerBtnY,
                keymapBtnW, FOOTER_BUTTON_H,
                Component.m_237113_("Combat Settings"),
                b -> Minecraft.m_91087_().m_91152_(new TechniqueKeymapScreen()),
                KCScreenTheme.ButtonVariant.CONTROL
        ));

        // Closing goes through the close handler so the GUI scale is restored.
        m_142416_(KCScreenTheme.createButton(
                footerStartX + wikiBtnW + FOOTER_BUTTON_GAP + keymapBtnW + FOOTER_BUTTON_GAP,
                footerBtnY,
                CLOSE_BUTTON_W,
                FOOTER_BUTTON_H,
                Component.m_237115_("screen.kimetsucraft.close"),
                b -> m_7379_(),
                KCScreenTheme.ButtonVariant.SECONDARY
        ));
    }

    /**
     * Derives all panel and section geometry from the screen size. For a 480x270 screen: available
     * area 464x254, scale=min(1, 464/560, 254/320)=0.79375, panel 445x254 at (17, 8). The left
     * column is at least 280 wide, leaving the list 445-(280+24)=141 pixels at x=313, with
     * listY=8+30+14=52 and listH=8+254-32-52=178.
     */
    private void computeLayout() {
        // Lower bounds keep the scale positive on tiny windows; the panel is further floored at
        // 260x160 below, so it can be larger than a very small screen.
        int availW = Math.max(160, this.f_96543_ - PADDING * 2);
        int availH = Math.max(120, this.f_96544_ - PADDING * 2);
        float scaleW = availW / (float) BASE_PANEL_W;
        float scaleH = availH / (float) BASE_PANEL_H;
        // Capped at 1 so large screens keep the base size instead of stretching.
        float scale = Math.min(1.0f, Math.min(scaleW, scaleH));

        panelW = Math.max(260, Math.round(BASE_PANEL_W * scale));
        panelH = Math.max(160, Math.round(BASE_PANEL_H * scale));
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        // 55% of the panel but never under 280, so on narrow panels the left column keeps its
        // minimum and the list gets whatever width remains.
        leftW = Math.max(280, Math.round(panelW * 0.55f));

        summaryX = panelX + PADDING;
        summaryY = panelY + BODY_TOP_Y;
        summaryW = leftW - (PADDING / 2);
        // Fixed summary height, independent of the scale; the stats section starts 4 pixels below
        // it.
        summaryH = 142;

        // statsH is provisional here; it is set at the end of this method once the card height is
        // known.
        statsX = summaryX; statsY = summaryY + summaryH + 4; statsW = summaryW; statsH = 0;

        listX = panelX + PADDING + leftW + PADDING;
        listW = panelW - (leftW + PADDING * 3);
        techniqueColumns = 1;
        techniqueGapX = CARD_GAP_X;
        techniqueHeaderY = summaryY;
        // List begins 14 pixels under the technique header and ends where the footer band starts.
        listY = techniqueHeaderY + 14; listH = panelY + panelH - FOOTER_RESERVED_H - listY;

        // Row height follows the speed bar texture at full value: a 12-pixel tall texture scales
        // to round(12*0.88)=11, and max(11+4, 24) gives 24. Any failure while looking it up falls
        // back to 26.
        try {
            ResourceLocation sample = pickStatBarTextureByValue(StatType.SPEED, 12);
            int[] sz = getTextureSize(sample);
            int texH = sz[1] > 0 ? sz[1] : 12;
            int drawH = Math.max(1, Math.round(texH * BAR_SCALE));
            statRowH = Math.max(drawH + 4, 24);
        } catch (Throwable ignored) { statRowH = 26; }

        // Stats backdrop ends level with the bottom of the fourth technique card
        int cardH = computeCardHeight();
        // With listH 178 the card height is 38, so the fourth card ends at 52+4+4*44-6=226; with
        // statsY=38+142+4=184 the backdrop is 42 pixels tall.
        int lastCardBottom = listY + 4 + (4 * (cardH + CARD_GAP_Y)) - CARD_GAP_Y;
        statsH = lastCardBottom - statsY;
    }

    /**
     * Rebuilds the technique list from the player's current breath and recomputes the scrollable
     * height.
     */
    private void buildEntries() {
        // Runs before init adds any button, so it only affects widgets from an earlier pass.
        this.m_169413_();
        entries.clear();
        Minecraft mc = Minecraft.m_91087_();
        Player pl = mc.f_91074_;
        // Without a player the list stays empty and contentHeight keeps its previous value.
        if (pl == null) return;

        pl.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            List<TechniqueId> ids = Techniques.listByBreath(cap.getBreath());
            List<TechniqueId> sorted = new ArrayList<>(ids);
            // Sort by minimum level, then by name ignoring case; ids without a definition sort
            // last through MAX_VALUE and are dropped in the loop below.
            sorted.sort((a, b) -> {
                Techniques.Def da = Techniques.get(a);
                Techniques.Def db = Techniques.get(b);
                int la = da == null ? Integer.MAX_VALUE : da.minLevel();
                int lb = db == null ? Integer.MAX_VALUE : db.minLevel();
                int c = Integer.compare(la, lb);
                if (c != 0) return c;
                String na = da == null ? "" : da.name();
                String nb = db == null ? "" : db.name();
                return na.compareToIgnoreCase(nb);
            });

            for (TechniqueId id : sorted) {
                Techniques.Def def = Techniques.get(id);
                if (def == null) continue;
                Entry e = new Entry(id, def);
                evaluate(pl, cap, e);
                entries.add(e);
            }

            // Rows = ceil(entries / columns), at least 1. With 6 entries, one column and card
            // height 38: 6*38+5*6+8 = 266 pixels, above listH 178, so up to 88 pixels can be
            // scrolled.
            int rows = Math.max(1, (entries.size() + techniqueColumns - 1) / techniqueColumns);
            int ch = computeCardHeight();
            int totalHeight = rows <= 0 ? 0 : (rows * ch + Math.max(0, rows - 1) * CARD_GAP_Y + PADDING);
            contentHeight = Math.max(totalHeight, listH);
            // Re-clamps in case the list became shorter than the current offset.
            clampScroll();
        });
    }

    /**
     * Checks a technique against the capability and the player's main-hand item. The cooldown
     * count is divided by 20 to give whole seconds, so 50 becomes 2s.
     */
    private void evaluate(Player pl, IPlayerBreathData cap, Entry e) {
        boolean unlocked = cap.getUnlockedTechniques().contains(e.id);
        boolean rightBreath = cap.getBreath() == e.def.breath();
        boolean levelOk = cap.getBreathLevel() >= e.def.minLevel();
        boolean staminaOk = cap.getStamina() >= e.def.staminaCost();
        int cdLeft = cap.getCooldowns().getOrDefault(e.id, 0);
        boolean cooldownOk = cdLeft <= 0;
        boolean hasNichirin = pl.m_21205_().m_41720_() instanceof NichirinSwordItem;

        List<String> reasons = new ArrayList<>();
        if (!unlocked) reasons.add("Not unlocked");
        if (!rightBreath) reasons.add("Wrong breath");
        if (!levelOk) reasons.add("Minimum level " + e.def.minLevel());
        if (!staminaOk) reasons.add("Not enough stamina");
        if (!cooldownOk) reasons.add("On cooldown: " + (cdLeft / 20) + "s");
        if (!hasNichirin) reasons.add("Nichirin required");

        // Only the unlocked flag is stored on the entry; the card's locked or unlocked status line
        // reads it.
        e.unlocked = unlocked;
    }

    /**
     * Keeps scrollY within 0..max(0, contentHeight - listH); when everything fits, the offset is
     * forced to 0.
     */
    private void clampScroll() {
        int maxScroll = Math.max(0, contentHeight - listH);
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScroll) scrollY = maxScroll;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling applies only over the list area. Each delta of 1.0 moves 24 pixels, a positive
        // delta moves toward the top, and the int cast truncates, so 0.5 moves 12.
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            scrollY -= (int) (delta * 24);
            clampScroll();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_6574_(@Nonnull Minecraft mc, int width, int height) {
        super.m_6574_(mc, width, height);
    }

    @Override
    public void m_7379_() {
        // Recuperar la escala logica original antes de cerrar
        restoreGuiScale();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // Seguridad: por si el Screen se quita sin onClose
        restoreGuiScale();
        super.m_7861_();
    }
    
	private void restoreGuiScale() {
		guiScaleOverride.restore(Minecraft.m_91087_());
	}
    
    @Override
    public void m_88315_(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background, panel and header, summary and stat grid, buttons, then
        // the clipped technique list, the scrollbar and finally the tooltip, each layer covering
        // the ones before.
        this.m_280273_(gfx);

        // Cleared each frame so a tooltip disappears as soon as no stat zone is hovered.
        pendingTooltipLines = null;

        KCScreenTheme.drawPanel(gfx, panelX, panelY, panelW, panelH);
        KCScreenTheme.drawHeader(gfx, panelX, panelY, panelW, HEADER_H);
        // Title centered on the screen's horizontal middle, which matches the panel's because
        // computeLayout centers the panel.
        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 5, 0xFFEEEEEE);

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player != null) {
            player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
                drawSummaryPanel(gfx, player, cap, summaryX, summaryY, summaryW);
                drawStatsBackdrop(gfx, statsX, statsY, statsW, statsH);

                int y = getAttributesHeaderY();
                int attributesCenterX = statsX + statsW / 2;
                gfx.m_280653_(this.f_96547_, Component.m_237115_("screen.kimetsucraft.stats.attributes"), attributesCenterX, y, 0xFFFFD06A);

                StatGridMetrics m = computeStatGridMetrics();
                statHoverZones.clear();

                StatType[] stats = StatType.values();
                for (int i = 0; i < stats.length; i++) {
                    StatType t = stats[i];
                    int row = i / 2;
                    int col = i % 2;
                    int bx = m.xStart + col * (m.colW + m.colGap) - 2;
                    int by = m.yStart + row * m.rowH;

                    int val = cap.getStats().getOrDefault(t, 0);
                    // Clamped to 0..12 so the texture lookup and the enabled test always see a
                    // value in range.
                    if (val < 0) val = 0; if (val > 12) val = 12;

                    Button plusBtn = statPlusButtons.get(t);
                    if (plusBtn != null) {
                        plusBtn.f_93623_ = cap.getAvailablePoints() > 0 && val < 12;
                    }

                    ResourceLocation tex = pickStatBarTextureByValue(t, val);
                    int[] sz = getTextureSize(tex);
                    // A missing texture reports size 0, so 120x12 is assumed to keep the width and
                    // height maths positive.
                    int texW = sz[0] > 0 ? sz[0] : 120;
                    int texH = sz[1] > 0 ? sz[1] : 12;

                    // Bar width is limited to the column minus the plus button and 4 pixels. With
                    // colW 129: 129-22=107 on screen, floor(107/0.88)=121 texture pixels; a
                    // 120-wide texture is drawn whole at round(120*0.88)=106.
                    int barMaxWOnScreen = Math.max(48, m.colW - (m.btnW + 4));
                    int regionW = Math.min(texW, (int) Math.floor(barMaxWOnScreen / BAR_SCALE));
                    int regionH = texH;
                    int drawWOnScreen = Math.max(1, Math.round(regionW * BAR_SCALE));
                    int drawHOnScreen = Math.max(1, Math.round(regionH * BAR_SCALE));

                    // Centers the scaled bar vertically in its row.
                    int barOffsetY = Math.max(0, (m.rowH - drawHOnScreen) / 2);

                    // Translate then scale, so the bar is drawn at texture coordinates and shrunk
                    // around its own top-left corner; push and pop keep the scale off everything
                    // drawn after it.
                    PoseStack pose = gfx.m_280168_();
                    pose.m_85836_();
                    pose.m_252880_(bx, by + barOffsetY, 0.0f);
                    pose.m_85841_(BAR_SCALE, BAR_SCALE, 1.0f);
                    gfx.m_280163_(tex, 0, 0, 0.0f, 0.0f, regionW, regionH, texW, texH);
                    pose.m_85849_();

                    // Hover area extends past the bar to take in the plus button and is never
                    // narrower than the column.
                    int hoverX = bx - 2;
                    int hoverY = by + barOffsetY - 2;
                    int hoverW = Math.max(drawWOnScreen + m.btnW + 10, m.colW);
                    int hoverH = Math.max(drawHOnScreen + 4, m.rowH - 2);
                    statHoverZones.add(new HoverZone(t, hoverX, hoverY, hoverW, hoverH));
                }

                // The first zone in enum order that contains the pointer gets the tooltip.
                HoverZone hit = null;
                for (HoverZone hz : statHoverZones) {
                    if (hz.contains(mouseX, mouseY)) { hit = hz; break; }
                }
                if (hit != null) {
                    pendingTooltipLines = buildStatTooltip(hit.type, cap, player);
                    // Offset 12 pixels from the pointer; renderTooltipBox later pulls the box back
                    // inside the right and bottom edges.
                    pendingTooltipX = mouseX + 12;
                    pendingTooltipY = mouseY + 12;
                }
            });
        }

        gfx.m_280653_(this.f_96547_, Component.m_237115_("screen.kimetsucraft.techniques.title"), listX + listW / 2, techniqueHeaderY, 0xFFFFD06A);

        // Buttons are drawn at this point, so the technique cards and the tooltip drawn later
        // appear above them.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Clips to the list area so partly scrolled cards are cut at its edges; the clip is
        // removed after the loop.
        gfx.m_280588_(listX, listY, listX + listW, listY + listH);
        int cardW = computeTechniqueCardWidth();
        int cardH = computeCardHeight();

        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int row = i / techniqueColumns;
            int col = i % techniqueColumns;

            int x = listX + col * (cardW + techniqueGapX);
            // Card top is a 4-pixel inset, plus card height and gap per row, shifted by scrollY.
            // The click handler uses the same formula, so both must change together.
            int y = listY + 4 + row * (cardH + CARD_GAP_Y) - scrollY;
            // Cards entirely outside the list are skipped; cards partly inside are drawn and
            // clipped.
            boolean visible = y + cardH >= listY && y <= listY + listH;
            if (visible) {
                boolean hovered = mouseX >= x && mouseX <= x + cardW && mouseY >= y && mouseY <= y + cardH;
                renderTechniqueCard(gfx, e, x, y, cardW, cardH, hovered, i);
            }
        }
        gfx.m_280618_();

        // Thumb height is listH squared over contentHeight, at least 12: 178*178/266 gives 119.
        // Its top moves linearly with scroll, so at scrollY 44 of 88 it sits (178-119)*0.5,
        // truncated to 29, pixels below listY.
        int maxScroll = Math.max(0, contentHeight - listH);
        if (maxScroll > 0) {
            int barX = listX + listW + 2;
            int barH = Math.max(12, (int) (listH * 1.0f * (listH / (float) contentHeight)));
            int barY = listY + (int) ((listH - barH) * (scrollY / (float) maxScroll));
            gfx.m_280509_(barX, listY, barX + 2, listY + listH, 0x44FFFFFF);
            gfx.m_280509_(barX, barY, barX + 2, barY + barH, 0xAAC4952A);
        }

        // Drawn last so the tooltip covers everything else on the screen.
        if (pendingTooltipLines != null && !pendingTooltipLines.isEmpty()) {
            renderTooltipBox(gfx, pendingTooltipX, pendingTooltipY, pendingTooltipLines);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks inside the list are tested against cards; any other click, including a
        // left click between cards, falls through to the default handling, which reaches the
        // buttons.
        if (mouseX >= listX && mouseX <= listX + listW &&
            mouseY >= listY && mouseY <= listY + listH && button == 0) {
            int cardW = computeTechniqueCardWidth();
            int cardH = computeCardHeight();
            for (int i = 0; i < entries.size(); i++) {
                int row = i / techniqueColumns;
                int col = i % techniqueColumns;
                int x = listX + col * (cardW + techniqueGapX);
                int y = listY + 4 + row * (cardH + CARD_GAP_Y) - scrollY;
                if (mouseX >= x && mouseX <= x + cardW && mouseY >= y && mouseY <= y + cardH) {
                    Entry e = entries.get(i);
                    // Opens the detail screen with this screen as its parent.
                    Minecraft.m_91087_().m_91152_(new TechniqueDetailScreen(this, e.id));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Sizes cards so four rows fill the list: with listH 178, (178 - (3*6+8)) / 4 = 38. The floor
     * of 36 can make four cards taller than a short list.
     */
    private int computeCardHeight() {
        int visibleRows = 4;
        int totalGapY   = (visibleRows - 1) * CARD_GAP_Y + PADDING;
        return Math.max(36, (listH - totalGapY) / visibleRows);
    }

    /**
     * Attribute header sits 6 pixels into the stats backdrop; the stat grid starts 14 pixels
     * further down.
     */
    private int getAttributesHeaderY() { return statsY + 6; }

    /**
     * Layout style constant with a display label and subtitle.
     */
    private enum OverviewLayoutStyle {
        JOURNAL("Journal", "Sidebar amplio, lista vertical");

        final String label;
        final String subtitle;

        OverviewLayoutStyle(String label, String subtitle) {
            this.label = label;
            this.subtitle = subtitle;
        }
    }

    /**
     * Draws the summary card: a portrait above the rank badge, then Level and Points chips, then
     * an experience meter. With summaryH 142 the portrait is min(64, 112)=64 pixels and the badge
     * scale is 64/42, about 1.52; text starts 80 pixels below the card top and the chips
     * round(14*1.52)+2 = 23 pixels lower.
     */
    private void drawSummaryPanel(GuiGraphics gfx, Player player, IPlayerBreathData cap, int x, int y, int w) {
        int lvl = cap.getBreathLevel();
        formatBreathName(cap.getBreath());
        int xpRequired = XpCalculator.xpRequiredForLevel(
                lvl,
                GameplayConfig.COMMON.xpCurveBase.get(),
                GameplayConfig.COMMON.xpCurveGrowth.get()
        );
        // A non-positive requirement counts as a full bar; otherwise the fraction is capped at 1,
        // so 150 of 200 shows 0.75.
        float xpProgress = xpRequired <= 0 ? 1.0f : Math.min(1.0f, cap.getBreathExp() / (float) xpRequired);
        int accent = breathColor(cap.getBreath());

        KCScreenTheme.drawCard(gfx, x, y, w, summaryH);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 3, accent);

        int portraitSize = Math.min(64, summaryH - 30);
        float badgeScale = portraitSize / 42f;
        MutableComponent badgeComp = RankBadge.badgeComponent(cap.getRank(), cap.getBreath());
        // Badge width is measured unscaled and multiplied by the scale, so the badge can be
        // centered in the card and the portrait centered over the badge.
        int actualBadgeW = Math.max(1, Math.round(this.f_96547_.m_92852_(badgeComp) * badgeScale));
        int badgeCenterX = x + (w - actualBadgeW) / 2;
        int badgeMidX = badgeCenterX + actualBadgeW / 2;
        int portraitX = badgeMidX - portraitSize / 2;

        drawPlayerPortrait(gfx, player, portraitX, y + 8, portraitSize);

        int textY = y + 12 + portraitSize + 4;
        drawRankBadge(gfx, cap, badgeCenterX, textY, badgeScale);

        int chipGap = 6;
        int chipW = (w - chipGap - PADDING * 2) / 2;
        int chipsY = textY + Math.round(14.0f * badgeScale) + 2;
        drawMetricChip(gfx, x + PADDING, chipsY, chipW, 16, "Level", Integer.toString(lvl), 0xFFEEEEEE);
        // Points value switches to the highlight color while unspent points remain.
        drawMetricChip(gfx, x + PADDING + chipW + chipGap, chipsY, chipW, 16, "Points", Integer.toString(cap.getAvailablePoints()), cap.getAvailablePoints() > 0 ? 0xFFFFD06A : 0xFFEEEEEE);
        drawLabeledMeter(gfx, x + PADDING, chipsY + 22, w - PADDING * 2, "Experience", String.format("%.0f / %d", cap.getBreathExp(), xpRequired), xpProgress, accent);
    }

    /**
     * Draws the badge text scaled about (x, y) through the pose stack; the summary panel measures
     * its width with the same scale.
     */
    private void drawRankBadge(GuiGraphics gfx, IPlayerBreathData cap, int x, int y, float scale) {
        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0f);
        pose.m_85841_(scale, scale, 1.0f);
        gfx.m_280614_(this.f_96547_, RankBadge.badgeComponent(cap.getRank(), cap.getBreath()), 0, 0, 0xFFEEEEEE, false);
        pose.m_85849_();
    }

    /**
     * Frames the portrait 2 pixels outside the image, and the 8x8 skin regions are stretched to
     * size. A player that is not a client player gets only the frame.
     */
    private void drawPlayerPortrait(GuiGraphics gfx, Player player, int x, int y, int size) {
        KCScreenTheme.drawCard(gfx, x - 2, y - 2, size + 4, size + 4);
        if (player instanceof AbstractClientPlayer clientPlayer) {
            ResourceLocation skin = clientPlayer.m_108560_();
            // Face layer followed by the hat overlay layer
            gfx.m_280411_(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
            gfx.m_280411_(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
            return;
        }
    }

    private void drawMetricChip(GuiGraphics gfx, int x, int y, int w, int h, String label, String value, int valueColor) {
        KCScreenTheme.drawCard(gfx, x, y, w, h);
        gfx.m_280430_(this.f_96547_, Component.m_237113_(label), x + 5, y + 4, 0xFF9A8D77);
        int valueX = x + w - 5 - this.f_96547_.m_92895_(value);
        gfx.m_280430_(this.f_96547_, Component.m_237113_(value), valueX, y + 4, valueColor);
    }

    /**
     * The bar fills the space between the label and the right-aligned value and is at least 10
     * pixels wide. The fill is the inner width times progress: a 100-pixel bar at 0.75 fills
     * round(98*0.75)=74 pixels.
     */
    private void drawLabeledMeter(GuiGraphics gfx, int x, int y, int w, String label, String value, float progress, int fillColor) {
        int labelW = this.f_96547_.m_92895_(label);
        int valueW = this.f_96547_.m_92895_(value);
        int barGap = 4;
        int barH = 7;

        gfx.m_280430_(this.f_96547_, Component.m_237113_(label), x, y + 1, 0xFF9A8D77);
        int valueX = x + w - valueW;
        gfx.m_280430_(this.f_96547_, Component.m_237113_(value), valueX, y + 1, 0xFFEEEEEE);

        int barX = x + labelW + barGap;
        int barW = Math.max(10, valueX - barX - barGap);
        int barY = y + (this.f_96547_.f_92710_ - barH) / 2 + 1;
        float clamped = Math.max(0f, Math.min(1f, progress));
        int fillW = Math.max(0, Math.round((barW - 2) * clamped));

        gfx.m_280509_(barX, barY, barX + barW, barY + barH, 0xFFC4952A);
        gfx.m_280509_(barX + 1, barY + 1, barX + barW - 1, barY + barH - 1, 0xFF1A1A1A);
        // Forces full alpha, since breathColor values carry no alpha byte.
        int opaqueColor = 0xFF000000 | (fillColor & 0xFFFFFF);
        if (fillW > 0) gfx.m_280509_(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, opaqueColor);
    }

    /**
     * Card behind the stat grid, with a one-pixel accent line along its top.
     */
    private void drawStatsBackdrop(GuiGraphics gfx, int x, int y, int w, int h) {
        KCScreenTheme.drawCard(gfx, x, y, w, h);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0xFFC4952A);
    }

    /**
     * Geometry of the stat grid, recomputed wherever needed so init and render place buttons and
     * bars alike.
     */
    private static final class StatGridMetrics {
        final int xStart; final int yStart; final int colW; final int colGap; final int rowH; final int btnW; final int btnH;
        StatGridMetrics(int xStart, int yStart, int colW, int colGap, int rowH, int btnW, int btnH) {
            this.xStart = xStart; this.yStart = yStart; this.colW = colW; this.colGap = colGap; this.rowH = rowH; this.btnW = btnW; this.btnH = btnH;
        }
    }

    /**
     * Two equal columns inside a 6-pixel inset with a 6-pixel gap: with statsW 276 the inner width
     * is 264 and each column is (264-6)/2 = 129. Plus buttons are 18x14 and rows use statRowH.
     */
    private StatGridMetrics computeStatGridMetrics() {
        int innerPad = 6;
        int headerOffset = 14;
        int xStart = statsX + innerPad;
        int xEnd   = statsX + statsW - innerPad;
        int totalW = Math.max(60, xEnd - xStart);

        int colGap = 6;
        int colW = Math.max(40, (totalW - colGap) / 2);

        int yStart = getAttributesHeaderY() + headerOffset;
        return new StatGridMetrics(xStart, yStart, colW, colGap, statRowH, 18, 14);
    }

    /**
     * Splits listW across the columns minus the gaps, never below 110; with one column the card is
     * the full list width.
     */
    private int computeTechniqueCardWidth() {
        int totalGap = Math.max(0, techniqueColumns - 1) * techniqueGapX;
        return Math.max(110, (listW - totalGap) / techniqueColumns);
    }

    /**
     * A single card style exists, so every card goes through the journal renderer.
     */
    private void renderTechniqueCard(GuiGraphics gfx, Entry e, int x, int y, int w, int h, boolean hovered, int index) {
        renderJournalTechniqueCard(gfx, e, x, y, w, h, hovered);
    }

    /**
     * Card with a vertical accent stripe on the left, the name, a scaled line of level and stamina
     * requirements, and a status line at the bottom. Hovering adds a highlight along the top and a
     * details hint right-aligned on the status line.
     */
    private void renderJournalTechniqueCard(GuiGraphics gfx, Entry e, int x, int y, int w, int h, boolean hovered) {
        int accent = breathColor(e.def.breath());
        KCScreenTheme.drawCard(gfx, x, y, w, h);
        gfx.m_280509_(x + 1, y + 4, x + 3, y + h - 4, accent);
        if (hovered) {
            gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0xFFC4952A);
        }

        gfx.m_280430_(this.f_96547_, Component.m_237113_("\u2022 " + e.def.name()), x + PADDING, y + 6, accent);
        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        float metaScale = 0.85f;
        pose.m_252880_(x + PADDING * 2, y + 20, 0.0f);
        pose.m_85841_(metaScale, metaScale, 1.0f);
        gfx.m_280430_(this.f_96547_, Component.m_237113_("Requires level " + e.def.minLevel() + " \u2014 Stamina cost: " + e.def.staminaCost()), 0, 0, 0xFFBFB8A8);
        pose.m_85849_();

        int statusCol = e.unlocked ? 0xFF7AE07A : 0xFFFF7A7A;
        String statusText = e.unlocked ? "\u2713 Unlocked" : "\u2717 Locked";
        gfx.m_280430_(this.f_96547_, Component.m_237113_(statusText), x + PADDING, y + h - 12, statusCol);
        if (hovered) {
            gfx.m_280430_(this.f_96547_, Component.m_237113_("\u25B6 View details"), x + w - this.f_96547_.m_92895_("\u25B6 View details") - PADDING, y + h - 12, 0xFFFFD06A);
        }
    }

    /**
     * Puts the alpha, clamped to 0..255, in the top byte over the low 24 bits of rgb:
     * withAlpha(0x123456, 300) gives 0xFF123456.
     */
    private int withAlpha(int rgb, int alpha) {
        return ((Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0x00FFFFFF));
    }

    /**
     * NONE gets a fixed label; any other value becomes, for example, "Flame Breathing".
     */
    private String formatBreathName(BreathType breathType) {
        if (breathType == BreathType.NONE) return "No Breath";
        return humanizeEnum(breathType.name()) + " Breathing";
    }

    /**
     * Lower-cases the name, turns underscores into spaces and capitalizes each word, so
     * "SOME_NAME" becomes "Some Name". Empty pieces from repeated underscores are skipped, so no
     * double spaces appear.
     */
    private String humanizeEnum(String rawName) {
        String lower = rawName.toLowerCase(Locale.ROOT).replace('_', ' ');
        String[] parts = lower.split(" ");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /**
     * Accent color per breath as 0xRRGGBB with no alpha byte; the switch covers every constant, so
     * adding a breath needs a case here.
     */
    private int breathColor(BreathType bt) {
        return switch (bt) {
            case WATER -> 0x4FC3F7; case FLAME -> 0xFF7043; case WIND -> 0x81C784;
            case THUNDER -> 0xFFF176; case STONE  -> 0x8D6E63; case MIST -> 0xB0BEC5;
            case SUN -> 0xFFCA28; case MOON -> 0x7986CB; case INSECT -> 0xAED581;
            case BEAST -> 0x4DB6AC; case LOVE -> 0xF48FB1; case SERPENT -> 0x9575CD;
            case FLOWER -> 0xE57373; case SOUND -> 0xBA68C8; case NONE -> 0xCCCCCC;
        };
    }

    /**
     * Looks for a per-percentage bar under textures/gui/icons/<key>/ in three file-name patterns,
     * in order, and otherwise falls back to the stat's single bar texture.
     */
    private ResourceLocation pickStatBarTexture(StatType t, int percent) {
        String key = switch (t) {
            case CONCENTRATION -> "concentration"; case DEXTERITY -> "damage"; case VITALITY -> "health";
            case RANGE -> "reach"; case REGENERATION -> "regen"; case SPEED -> "speed";
        };
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        ResourceLocation[] candidates = new ResourceLocation[] {
            new ResourceLocation("kimetsucraft", "textures/gui/icons/" + key + "/" + key + "_" + percent + ".png"),
            new ResourceLocation("kimetsucraft", "textures/gui/icons/" + key + "/" + percent + ".png"),
            new ResourceLocation("kimetsucraft", "textures/gui/icons/" + key + "/" + key + "_bar_" + percent + ".png")
        };
        // The first candidate present in the loaded resources wins.
        for (ResourceLocation rl : candidates) if (rm.m_213713_(rl).isPresent()) return rl;
        return STAT_BAR_TEXTURES.getOrDefault(t, STAT_BAR_TEXTURES.get(StatType.SPEED));
    }

    /**
     * Prefers an exact per-value texture such as speed_bar/speed_bar_7.png. Otherwise it converts
     * the value to a percentage, where 7 gives round(7/12*100)=58, and tries the percentage names.
     */
    private ResourceLocation pickStatBarTextureByValue(StatType t, int value) {
        int v = Math.max(0, Math.min(12, value));
        String folder; String base;
        switch (t) {
            case CONCENTRATION -> { folder = "concentration_bar"; base = "concentration_bar_"; }
            case DEXTERITY     -> { folder = "damage_bar";        base = "damage_bar_"; }
            case VITALITY      -> { folder = "health_bar";        base = "health_bar_"; }
            case RANGE         -> { folder = "reach_bar";         base = "reach_bar_"; }
            case REGENERATION  -> { folder = "regen_bar";         base = "regen_bar_"; }
            case SPEED         -> { folder = "speed_bar";         base = "speed_bar_"; }
            // A stat without a case leaves the folder empty and goes straight to the percentage
            // lookup.
            default            -> { folder = ""; base = ""; }
        }
        if (!folder.isEmpty()) {
            ResourceLocation rl = new ResourceLocation("kimetsucraft", "textures/gui/icons/" + folder + "/" + base + v + ".png");
            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            if (rm.m_213713_(rl).isPresent()) return rl;
        }
        int percent = Math.round((v / 12.0f) * 100f);
        return pickStatBarTexture(t, percent);
    }

    /**
     * Returns {width, height} by decoding the image once. A missing resource or a read failure
     * caches {0,0} so it is not retried, and callers treat zeros as unknown.
     */
    private int[] getTextureSize(ResourceLocation rl) {
        int[] cached = TEX_SIZE_CACHE.get(rl);
        if (cached != null) return cached;
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        return rm.m_213713_(rl).map(res -> {
            // try-with-resources closes the stream, and the image is closed once its size has been
            // copied.
            try (InputStream in = res.m_215507_()) {
                NativeImage img = NativeImage.m_85058_(in);
                int[] sz = new int[] { img.m_84982_(), img.m_85084_() };
                TEX_SIZE_CACHE.put(rl, sz);
                img.close();
                return sz;
            } catch (Exception e) {
                int[] sz = new int[] {0,0};
                TEX_SIZE_CACHE.put(rl, sz);
                return sz;
            }
        }).orElseGet(() -> { int[] sz = new int[] {0,0}; TEX_SIZE_CACHE.put(rl, sz); return sz; });
    }

    /**
     * Builds the tooltip lines: a title with the value out of 12, the current effect, the next
     * point's effect or "Maxed" at 12, then a wrapped description. Each effect is read from config
     * tables through StatCurves.sumUpTo at the current point count, and the next-point gain is the
     * difference between the results for count+1 and count.
     */
    private List<Component> buildStatTooltip(StatType t, IPlayerBreathData cap, Player player) {
        List<Component> out = new ArrayList<>();
        // A stat absent from the map reads as 0.
        int val = Objects.requireNonNullElse(cap.getStats().get(t), 0);
        int max = 12;

        out.add(Component.m_237113_(titleFor(t) + "  " + val + "/" + max));

        switch (t) {
            case CONCENTRATION: {
                int c = Math.max(0, val);
                double base = GameplayConfig.COMMON.baseStaminaMax.get();
                List<? extends Number> staTable = GameplayConfig.COMMON.staminaPerConcentrationTable.get();
                List<? extends Number> staRegenTable = GameplayConfig.COMMON.staminaRegenPerSecondPerConcTable.get();
                double regenBase = GameplayConfig.COMMON.baseStaminaRegenPerSecond.get();
                double staSum = StatCurves.sumUpTo(staTable, c);
                double regenSum = StatCurves.sumUpTo(staRegenTable, c);
                double maxSta = base + staSum;
                // Regen per second is combined by the thunder passive helper, which receives the
                // breath along with the base and summed regen.
                double rps = ThunderPassiveSystem.totalStaminaRegenPerSecond(cap.getBreath(), regenBase, regenSum);

                out.add(Component.m_237113_("Current Upgrade: Max " + trim(maxSta) + ", Regen " + trim(rps) + "/s")
                        .m_130938_(s -> s.m_178520_(0x90EE90)));
                if (cap.getBreath() == BreathType.THUNDER) {
                    // Shown only for thunder; a factor of 0.25 displays as 25%.
                    int percent = (int) Math.round(TechniqueBalanceConfig.COMMON.thunderBaseStaminaRegenBonusFactor.get() * 100.0);
                    out.add(Component.m_237113_("Thunder Passive: +" + percent + "% base stamina regeneration")
                            .m_130938_(s -> s.m_178520_(0xFFF176)));
                }
                if (val < max) {
                    double dStamina = StatCurves.sumUpTo(staTable, c + 1) - staSum;
                    double dRegen = StatCurves.sumUpTo(staRegenTable, c + 1) - regenSum;
                    out.add(Component.m_237113_("Next Upgrade: +" + trim(dStamina) + " stamina, +" + trim(dRegen) + "/s")
                            .m_130938_(s -> s.m_178520_(0xADD8E6)));
                } else {
                    out.add(Component.m_237113_("Next Upgrade: Maxed").m_130938_(s -> s.m_178520_(0xADD8E6)));
                }
                out.addAll(wrapColoredText("Through steady breathing, the user endures longer in battle and enhances their stamina recovery.",
                        0xEE82EE, TOOLTIP_WRAP_PX));
                return out;
            }
            case DEXTERITY: {
                int d = Math.max(0, val);
                List<? extends Number> penTable = GameplayConfig.COMMON.dexArmorPenetrationPerPointTable.get();
                double penCap = GameplayConfig.COMMON.dexArmorPenetrationCap.get();
                // Penetration is capped before converting to percent. Once the sum passes the cap
                // the next gain is 0, and the line naming the cap is shown instead of an
                // increment.
                double currentPen = Math.min(StatCurves.sumUpTo(penTable, d), penCap) * 100.0;

                out.add(Component.m_237113_("Current Upgrade: " + trim(currentPen) + "% armor penetration")
                        .m_130938_(s -> s.m_178520_(0x90EE90)));
                if (val < max) {
                    double nextPen = Math.min(StatCurves.sumUpTo(penTable, d + 1), penCap) * 100.0;
                    double increment = nextPen - currentPen;
                    if (increment > 0) {
                        out.add(Component.m_237113_("Next Upgrade: +" + trim(increment) + "% armor penetration")
                                .m_130938_(s -> s.m_178520_(0xADD8E6)));
                    } else {
                        out.add(Component.m_237113_("Next Upgrade: Penetration maxed (" + trim(penCap * 100.0) + "%)")
                                .m_130938_(s -> s.m_178520_(0xADD8E6)));
                    }
                } else {
                    out.add(Component.m_237113_("Next Upgrade: Maxed").m_130938_(s -> s.m_178520_(0xADD8E6)));
                }
                out.addAll(wrapColoredText("Increases damage of breathing techniques and penetrates enemy armor. The technique bonus varies depending on each ability. Does not affect basic attacks.",
                        0xEE82EE, TOOLTIP_WRAP_PX));
                return out;
            }
            case VITALITY: {
                int v = Math.max(0, val);
                List<? extends Number> table = GameplayConfig.COMMON.vitalityHealthPerPointTable.get();
                List<? extends Number> hungerTable = GameplayConfig.COMMON.vitalityHungerSlowdownPerPointTable.get();
                double total = StatCurves.sumUpTo(table, v);
                double hungerSum = StatCurves.sumUpTo(hungerTable, v);

                // Hunger factor is shown as 1 plus the summed slowdown, so a sum of 0.3 reads
                // "1.3x slower". The next-upgrade line shows the full factor after one more point,
                // not the change.
                out.add(Component.m_237113_("Current Upgrade: +" + trim(total) + " HP, hunger " + trim(1.0 + hungerSum) + "x slower")
                        .m_130938_(s -> s.m_178520_(0x90EE90)));
                if (val < max) {
                    double delta = StatCurves.sumUpTo(table, v + 1) - total;
                    double hungerNext = StatCurves.sumUpTo(hungerTable, v + 1);
                    out.add(Component.m_237113_("Next Upgrade: +" + trim(delta) + " HP, hunger " + trim(1.0 + hungerNext) + "x slower")
                            .m_130938_(s -> s.m_178520_(0xADD8E6)));
                } else {
                    out.add(Component.m_237113_("Next Upgrade: Maxed").m_130938_(s -> s.m_178520_(0xADD8E6)));
                }
                out.addAll(wrapColoredText("Through disciplined breathing, the user strengthens their body, increasing resilience and overall endurance.",
                        0xEE82EE, TOOLTIP_WRAP_PX));
                return out;
            }
            case RANGE: {
                int r = Math.max(0, val);
                List<? extends Number> table = GameplayConfig.COMMON.reachBlocksPerPointTable.get();
                double blocks = StatCurves.sumUpTo(table, r);

                out.add(Component.m_237113_("Current Upgrade: Extra reach +" + trim(blocks) + " blocks")
                        .m_130938_(s -> s.m_178520_(0x90EE90)));
                if (val < max) {
                    double delta = StatCurves.sumUpTo(table, r + 1) - blocks;
                    out.add(Component.m_237113_("Next Upgrade: +" + trim(delta) + " blocks")
                            .m_130938_(s -> s.m_178520_(0xADD8E6)));
                } else {
                    out.add(Component.m_237113_("Next Upgrade: Maxed").m_130938_(s -> s.m_178520_(0xADD8E6)));
                }
                out.addAll(wrapColoredText("Breathing techniques grant the user finer control over their weapon, extending the reach of their attacks.",
                        0xEE82EE, TOOLTIP_WRAP_PX));
                return out;
            }
            case REGENERATION: {
                int regen = Math.max(0, val);
                double baseRegen = GameplayConfig.COMMON.baseHealthRegenPerSecond.get();
                List<? extends Number> table = GameplayConfig.COMMON.regenerationHealthPerPointPerSecondTable.get();
                double sum = StatCurves.sumUpTo(table, regen);
                double hps = baseRegen + sum;

                out.add(Component.m_237113_("Current Upgrade: " + trim(hps) + " HP/s")
                        .m_130938_(s -> s.m_178520_(0x90EE90)));
                if (val < max) {
                    double delta = StatCurves.sumUpTo(table, regen + 1) - sum;
                    // The next value is the current HP/s plus the gain from one more point.
                    double hpsNext = hps + delta;
                    out.add(Component.m_237113_("Next Upgrade: " + trim(hpsNext) + " HP/s (+" + trim(delta) + " HP/s)")
                            .m_130938_(s -> s.m_178520_(0xADD8E6)));
                } else {
                    out.add(Component.m_237113_("Next Upgrade: Maxed").m_130938_(s -> s.m_178520_(0xADD8E6)));
                }
                out.addAll(wrapColoredText("By controlling blood flow through breathing, the user heals wounds and halts bleeding more effectively.",
                        0xEE82EE, TOOLTIP_WRAP_PX));
                return out;
            }
            case SPEED: {
                int speedPoints = Math.max(0, val);
                List<? extends Number> table = GameplayConfig.COMMON.speedMultiplierPerPointTable.get();
				List<? extends Number> jumpTable = GameplayConfig.COMMON.speedJumpVelocityPerPointTable.get();
                double mult = StatCurves.sumUpTo(table, speedPoints);
				final double DEFAULT_JUMP_BLOCKS = 1.25;
				final double JUMP_PER_SPEED_BLOCKS = 6.25;
				double jumpBonus = StatCurves.sumUpTo(jumpTable, speedPoints);
				// Jump height estimate is 1.25 blocks plus 6.25 blocks per unit of summed bonus,
				// so a bonus of 0.1 gives 1.875, shown as 1.88.
				double jumpBlocks = DEFAULT_JUMP_BLOCKS + (jumpBonus * JUMP_PER_SPEED_BLOCKS);

                out.add(Component.m_237113_("Current Upgrade: +" + trim(mult * 100.0) + "% move speed, jump ~" + trim(jumpBlocks) + " blocks")
                        .m_130938_(s -> s.m_178520_(0x90EE90)));
                if (val < max) {
                    double delta = StatCurves.sumUpTo(table, speedPoints + 1) - mult;
					double jumpNext = StatCurves.sumUpTo(jumpTable, speedPoints + 1);
					double jumpNextBlocks = DEFAULT_JUMP_BLOCKS + (jumpNext * JUMP_PER_SPEED_BLOCKS);
                    out.add(Component.m_237113_("Next Upgrade: +" + trim(delta * 100.0) + "% move speed, jump ~" + trim(jumpNextBlocks) + " blocks")
                            .m_130938_(s -> s.m_178520_(0xADD8E6)));
                } else {
                    out.add(Component.m_237113_("Next Upgrade: Maxed").m_130938_(s -> s.m_178520_(0xADD8E6)));
                }
                out.addAll(wrapColoredText("Focused breathing channels oxygen into the muscles, sharpening the user\u2019s agility and reflexes.",
                        0xEE82EE, TOOLTIP_WRAP_PX));
                return out;
            }
            // A stat without a case gets only the title line.
            default:
                return out;
        }
    }

    /**
     * Greedy word wrap by rendered width. Words are added to the current line while it fits in
     * maxWidth; otherwise the line is emitted and the word starts a new one. A single word wider
     * than maxWidth becomes a line of its own.
     */
    private List<Component> wrapColoredText(String text, int rgbColor, int maxWidth) {
        List<Component> lines = new ArrayList<>();
        Font font = Minecraft.m_91087_().f_91062_;
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String w : words) {
            String next = current.isEmpty() ? w : current + " " + w;
            if (font.m_92895_(next) <= maxWidth) {
                if (!current.isEmpty()) current.append(' ');
                current.append(w);
            } else {
                if (!current.isEmpty()) {
                    lines.add(Component.m_237113_(current.toString()).m_130938_(s -> s.m_178520_(rgbColor)));
                    current.setLength(0);
                    current.append(w);
                } else {
                    lines.add(Component.m_237113_(w).m_130938_(s -> s.m_178520_(rgbColor)));
                }
            }
        }
        if (!current.isEmpty()) {
            lines.add(Component.m_237113_(current.toString()).m_130938_(s -> s.m_178520_(rgbColor)));
        }
        return lines;
    }

    /**
     * Tooltip heading per stat; the switch must cover every stat constant.
     */
    private String titleFor(StatType t) {
        return switch (t) {
            case CONCENTRATION -> "Concentration (Stamina)";
            case DEXTERITY     -> "Dexterity (Ability dmg & Armor pen.)";
            case VITALITY      -> "Vitality (Health & Hunger)";
            case RANGE         -> "Range (Reach)";
            case REGENERATION  -> "Regeneration";
            case SPEED         -> "Speed (Movement & Jump)";
        };
    }

    /**
     * Formats a number with at most two decimals, rounding half up. 1.005 gives "1.01" because the
     * decimal string is rounded, not the binary value; 2.50 gives "2.5"; 10.0 gives "10", where
     * toPlainString avoids the "1E+1" that stripTrailingZeros alone would print. Magnitudes below
     * 1e-9 become 0.
     */
    private String trim(double v) {
        if (Math.abs(v) < 1e-9) v = 0.0d;
        BigDecimal bd = new BigDecimal(Double.toString(v));
        bd = bd.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String s = bd.toPlainString();
        if (s.equals("-0") || s.equals("-0.0")) s = "0";
        return s;
    }

    /**
     * Draws a dark bordered box sized to the widest line, with a line height of font height + 2
     * and 5 pixels of padding, and colors each line from its style.
     */
    private void renderTooltipBox(GuiGraphics gfx, int x, int y, List<Component> lines) {
        if (lines == null || lines.isEmpty()) return;
        Font font = Minecraft.m_91087_().f_91062_;
        int maxW = 0;
        for (Component c : lines) maxW = Math.max(maxW, font.m_92852_(c));
        int lineH = font.f_92710_ + 2;
        int pad = 5, w = maxW + pad * 2, h = lines.size() * lineH + pad * 2;

        int screenW = this.f_96543_;
        int screenH = this.f_96544_;
        // Shifts the box left or up so it stays 4 pixels inside the right and bottom screen edges.
        int bx = Math.min(x, screenW - w - 4);
        int by = Math.min(y, screenH - h - 4);

        int bgA = 0xF0;
        int bg  = FastColor.ARGB32.m_13660_(bgA, 16, 16, 16);
        int bd1 = FastColor.ARGB32.m_13660_(200, 80, 80, 80);
        int bd2 = FastColor.ARGB32.m_13660_(160, 32, 32, 32);

        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        // Raised 400 units in depth so the box draws over everything rendered earlier in the
        // frame.
        pose.m_252880_(0.0f, 0.0f, 400.0f);

        gfx.m_280509_(bx, by, bx + w, by + h, bg);
        gfx.m_280509_(bx, by, bx + w, by + 1, bd1);
        gfx.m_280509_(bx, by + h - 1, bx + w, by + h, bd1);
        gfx.m_280509_(bx, by, bx + 1, by + h, bd1);
        gfx.m_280509_(bx + w - 1, by, bx + w, by + h, bd1);
        gfx.m_280509_(bx + 1, by + 1, bx + w - 1, by + 2, bd2);
        gfx.m_280509_(bx + 1, by + h - 2, bx + w - 1, by + h - 1, bd2);

        int tx = bx + pad, ty = by + pad;
        for (Component c : lines) {
            int col = 0xFFEFEFEF;
            TextColor color = c.m_7383_().m_131135_();
            // Style colors are plain RGB, so the alpha byte is added to make the text visible;
            // lines without a color use the default light value.
            if (color != null) col = 0xFF000000 | color.m_131265_();
            gfx.m_280614_(font, c, tx, ty, col, false);
            ty += lineH;
        }

        pose.m_85849_();
    }

    /**
     * A technique with its definition and the unlocked flag evaluated when the entries were built;
     * the flag is not refreshed until the screen is initialized again.
     */
    private static class Entry {
        final TechniqueId id;
        final Techniques.Def def;
        boolean unlocked;

        Entry(TechniqueId id, Techniques.Def def) {
            this.id = id;
            this.def = def;
        }
    }

    /**
     * Rectangle tied to one stat. contains includes all four edges, so a zone covers w+1 by h+1
     * pixels.
     */
    private static final class HoverZone {
        final StatType type; final int x, y, w, h;
        HoverZone(StatType type, int x, int y, int w, int h) {
            this.type = type; this.x = x; this.y = y; this.w = w; this.h = h;
        }
        boolean contains(int mx, int my) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    }
}
