/*
 * Shows a read-only detail panel for one technique: an icon, a type badge, two columns of stats
 * with hover tooltips, and a wrapped description. Setup clamps the GUI scale, then computes the
 * panel rectangle that every draw call and both buttons are placed from, so the clamp must come
 * before the layout. The draw pass pulls numbers from TechniqueStatsUtil, from the player's breath
 * capability (dexterity) and from the balance configs each frame, so it shows current values. Both
 * teardown overrides undo the scale clamp through restoreGuiScale.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.gfx.TechniqueIcons;
import io.github.dramebex.kimetsucraft.client.stats.TechniqueStatsUtil;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class TechniqueDetailScreen extends Screen {

    /**
     * Screen the Back button returns to.
     */
    private final Screen parent;
    /**
     * Never null: a null id passed to the constructor becomes TechniqueId.NONE.
     */
    private final TechniqueId id;
    /**
     * May be null; the draw pass then shows only the panel, header, buttons and a generic title.
     */
    private final Techniques.Def def;
    /**
     * Applied in setup and undone in both teardown overrides, so the clamp lasts only while this
     * screen is open.
     */
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    /**
     * Height of the header strip; stat rows moved into the second column also restart this far
     * below the icon top.
     */
    private static final int HEADER_H = 18;

    /**
     * Panel rectangle written by computeLayout; buttons and all drawing are positioned from it.
     */
    private int panelW, panelH, panelX, panelY;

    public TechniqueDetailScreen(Screen parent, TechniqueId id) {
        super(Component.m_237115_("screen.kimetsucraft.techniques.title"));
        this.parent = parent;
        this.id = id == null ? TechniqueId.NONE : id;
        this.def = Techniques.get(this.id);
    }

    @Override
    protected void m_7856_() {
        // The clamp runs before computeLayout because the layout reads the screen width and
        // height, which depend on the effective scale.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        computeLayout();
        // Back, bottom-left of the panel: hands control straight to the parent screen.
        this.m_142416_(
                KCScreenTheme.createButton(panelX + 8, panelY + panelH - 26, 80, 20,
                        Component.m_237115_("screen.kimetsucraft.back"),
                        b -> Minecraft.m_91087_().m_91152_(parent),
                        KCScreenTheme.ButtonVariant.CONTROL));
        // Close, bottom-right: goes through this screen's own close override, which restores the
        // GUI scale first.
        this.m_142416_(
                KCScreenTheme.createButton(panelX + panelW - 88, panelY + panelH - 26, 80, 20,
                        Component.m_237115_("screen.kimetsucraft.close"),
                        b -> this.m_7379_(),
                        KCScreenTheme.ButtonVariant.SECONDARY));
    }

    /**
     * Fits a 520x260 base panel into the screen minus an 8px margin per side, only ever shrinking,
     * and centres it. Example on a 400x300 screen: availW 384, availH 284, scale min(1, 0.738,
     * 1.09) = 0.738, giving a 384x192 panel at (8, 54). The 260/180 minimums win on small screens.
     */
    private void computeLayout() {
        int availW = Math.max(220, this.f_96543_ - 16);
        int availH = Math.max(160, this.f_96544_ - 16);
        int baseW = 520;
        int baseH = 260;
        // The outer min with 1 keeps the panel from growing past its base size on large screens.
        float scale = Math.min(1f, Math.min(availW / (float) baseW, availH / (float) baseH));
        panelW = Math.max(260, Math.round(baseW * scale));
        panelH = Math.max(180, Math.round(baseH * scale));
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
    }

    @Override
    public void m_6574_(@Nonnull Minecraft minecraft, int width, int height) {
        super.m_6574_(minecraft, width, height);
    }

    @Override
    public void m_7379_() {
        restoreGuiScale();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        restoreGuiScale();
        super.m_7861_();
    }

    /**
     * Both teardown paths call this, so the clamp is undone whichever one runs.
     */
    private void restoreGuiScale() {
        guiScaleOverride.restore(Minecraft.m_91087_());
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        KCScreenTheme.drawPanel(g, panelX, panelY, panelW, panelH);
        KCScreenTheme.drawHeader(g, panelX, panelY, panelW, HEADER_H);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // The title is centred on the screen width, which is also the panel centre because the
        // panel is centred.
        String title = def != null ? def.name() : "Technique";
        g.m_280653_(this.f_96547_, Component.m_237113_(title), this.f_96543_ / 2, panelY + 5, 0xFFFFD06A);

        if (def == null) return;

        // Layout: icon on the left, data columns on the right, description below
        int contentX = panelX + 12;
        int contentY = panelY + HEADER_H + 10;
        int contentW = panelW - 24;

        // A quarter of the content width, kept within 56..96. Example: a 384-wide panel gives
        // contentW 360, so 90; a 520-wide panel gives 124, capped at 96.
        int iconSize = Math.min(96, Math.max(56, contentW / 4));
        int iconX = contentX;
        int iconY = contentY;
        KCScreenTheme.drawAccentCard(g, iconX, iconY, iconSize + 2, iconSize + 2);
        KCScreenTheme.drawIconSurface(g, iconX + 1, iconY + 1, iconSize, iconSize);
        TechniqueIcons.drawIcon(g, iconX + 1, iconY + 1, iconSize, id);

        // Right: header row with the type badge
        int dataX = iconX + iconSize + 12;
        int dataY = iconY;

        int accent = breathAccent(def.breath());
        String typeText = pretty(def.type().name());
        // 10px of left padding (matching the text offset below) plus the text width plus 12px on
        // the right.
        int pillW = 10 + this.f_96547_.m_92895_(typeText) + 12;
        drawPill(g, dataX, dataY, pillW, 14, accent);
        g.m_280430_(this.f_96547_, Component.m_237113_(typeText), dataX + 10, dataY + 3, 0xFFEEEEEE | 0xFF000000);

        // Skips the 14px pill and a 4px gap; a second column restarts at the same height (iconY +
        // HEADER_H).
        dataY += 18;
        int lineH = 12;
        // Rows in the first column stop before this line; when the next row would cross it,
        // drawing moves to the second column.
        int maxDataY = iconY + iconSize - 4; // Don't cross the space below the icon
        int rightAvail = (contentX + contentW) - (iconX + iconSize + 12);
        int colGap = 8;
        // Each column is at least 150px wide, even when half the space beside the icon is less.
        int colWidth = Math.max(150, (rightAvail - colGap) / 2);
        int dataX2 = dataX + colWidth + colGap;
        boolean secondCol = false;

        TechniqueStatsUtil.StandardStats st = TechniqueStatsUtil.fetch(id);
        // Each column check is the same test: if the next 12px row would pass maxDataY, jump once
        // to the second column. Trace with iconSize 90: the first column holds Damage through Min
        // Level at offsets 18..66, and Attack Priority is then forced into the second column. With
        // iconSize 56, Cooldown already spills over.
        if (dataY + lineH > maxDataY && !secondCol) { dataX = dataX2; dataY = iconY + HEADER_H; secondCol = true; }
        // Damage
        DamageCalc dmg = computeDamage(st);
        String damageText = fmt(dmg.total());
        dataY = drawAttribute(g, dataX, dataY, "Damage", damageText, 0xFFFFE0E0);
        // The hover box spans the row just drawn: drawAttribute returned its bottom edge, so the
        // row covers dataY-12..dataY and is as wide as "Damage: value".
        if (mouseX >= dataX && mouseX <= dataX + this.f_96547_.m_92895_("Damage: " + damageText) && mouseY >= dataY - 12 && mouseY <= dataY) {
            // Example: perDexterity 0.5 at DEX 8 scales by 4; with base 6 the total is 10.
            float scaled = dmg.perDexterity() * dmg.dexterity();
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237113_("Total damage after scaling."));
            lines.add(Component.m_237113_("Base: " + fmt(dmg.base())));
            lines.add(Component.m_237113_("Scale: " + fmt(dmg.perDexterity()) + " × DEX " + dmg.dexterity() + " = " + fmt(scaled)));
            lines.add(Component.m_237113_("Total: " + fmt(dmg.total())));
            // The damage shown is per hit; with 3 hits and a total of 10 the potential line reads
            // 30.
            if (dmg.hits() > 1) {
                float potential = dmg.total() * dmg.hits();
                lines.add(Component.m_237113_("Per hit; up to " + dmg.hits() + " hits" + (dmg.canRehit() ? " (rehit possible)" : "")));
                lines.add(Component.m_237113_("Potential total: " + fmt(potential)));
            }
            g.m_280666_(this.f_96547_, lines, mouseX, mouseY);
        }
        // Range
        if (dataY + lineH > maxDataY && !secondCol) { dataX = dataX2; dataY = iconY + HEADER_H; secondCol = true; }
        // A negative range is shown as a dash rather than a number.
        String rangeVal = st.range() < 0 ? "—" : String.format(Locale.ROOT, "%.1f blocks", st.range());
        dataY = drawAttribute(g, dataX, dataY, "Range", rangeVal, 0xFFD0FFD0);
        // Cooldown
        if (dataY + lineH > maxDataY && !secondCol) { dataX = dataX2; dataY = iconY + HEADER_H; secondCol = true; }
        // Ticks to seconds at 20 ticks per second: 50 ticks shows as "2.5s".
        String cdVal = String.format(Locale.ROOT, "%.1fs", def.cooldownTicks() / 20f);
        dataY = drawAttribute(g, dataX, dataY, "Cooldown", cdVal, 0xFFE0B0FF);
        // Stamina
        if (dataY + lineH > maxDataY && !secondCol) { dataX = dataX2; dataY = iconY + HEADER_H; secondCol = true; }
        dataY = drawAttribute(g, dataX, dataY, "Stamina Cost", fmt(def.staminaCost()), 0xFFB0E0FF);
        // Min level
        if (dataY + lineH > maxDataY && !secondCol) { dataX = dataX2; dataY = iconY + HEADER_H; secondCol = true; }
        dataY = drawAttribute(g, dataX, dataY, "Min Level", String.valueOf(def.minLevel()), 0xFFFFC95A);
        // Attack Priority
        if (!secondCol) { dataX = dataX2; dataY = iconY + HEADER_H; secondCol = true; }
        dataY = drawAttribute(g, dataX, dataY, "Attack Priority", priorityText(st.attackPriority()), 0xFFFFD0D0);
        if (mouseX >= dataX && mouseX <= dataX + this.f_96547_.m_92895_("Attack Priority: " + priorityText(st.attackPriority())) && mouseY >= dataY - 12 && mouseY <= dataY) {
            List<Component> lines = List.of(
                    Component.m_237113_("How forcefully the attack asserts itself."),
                    Component.m_237113_("Higher beats lower in clashes and is more likely to interrupt."),
                    Component.m_237113_("Scale: Very Low (1) → Very High (5)."));
            g.m_280666_(this.f_96547_, lines, mouseX, mouseY);
        }
        // Defense Priority
        dataY = drawAttribute(g, dataX, dataY, "Defense Priority", priorityText(st.defensePriority()), 0xFFD0D0FF);
        if (mouseX >= dataX && mouseX <= dataX + this.f_96547_.m_92895_("Defense Priority: " + priorityText(st.defensePriority())) && mouseY >= dataY - 12 && mouseY <= dataY) {
            List<Component> lines = List.of(
                    Component.m_237113_("How well the move resists being interrupted/staggered."),
                    Component.m_237113_("Higher priority shrugs off lower-priority hits and knockback."),
                    Component.m_237113_("Scale: Very Low (1) → Very High (5)."));
            g.m_280666_(this.f_96547_, lines, mouseX, mouseY);
        }
        // Stun
        String stunVal = switch (st.stunType()) {
            case NONE -> "No";
            case SILENCE -> st.stunSeconds() > 0 ? ("Silence (" + fmt(st.stunSeconds()) + "s)") : "Silence";
            case ROOT_SILENT -> st.stunSeconds() > 0 ? ("Root (" + fmt(st.stunSeconds()) + "s)") : "Root";
            case PARALYSIS -> st.stunSeconds() > 0 ? ("Paralysis (" + fmt(st.stunSeconds()) + "s)") : "Paralysis";
        };
        dataY = drawAttribute(g, dataX, dataY, "Stun", stunVal, 0xFFFFC95A);
        if (mouseX >= dataX && mouseX <= dataX + this.f_96547_.m_92895_("Stun: " + stunVal) && mouseY >= dataY - 12 && mouseY <= dataY) {
            List<Component> lines = List.of(
                    Component.m_237113_("Types:"),
                    Component.m_237113_("- None: no stun."),
                    Component.m_237113_("- Silence: cannot use techniques for the duration."),
                    Component.m_237113_("- Root: cannot move and cannot use techniques."));
            g.m_280666_(this.f_96547_, lines, mouseX, mouseY);
        }
        // Mobility (displacement / dash / leap)
        String mobilityVal = st.mobilityPush() > 0.2f ? "Yes" : "No";
        dataY = drawAttribute(g, dataX, dataY, "Mobility", mobilityVal, 0xFF7AE07A);
        if (mouseX >= dataX && mouseX <= dataX + this.f_96547_.m_92895_("Mobility: " + mobilityVal) && mouseY >= dataY - 12 && mouseY <= dataY) {
            g.m_280557_(this.f_96547_, Component.m_237113_("This technique moves you (dash, leap or displacement)."), mouseX, mouseY);
        }
        
        // Multi-hit
        String multiVal = st.hits() <= 1 ? "No" : ("Yes (" + st.hits() + ")");
        dataY = drawAttribute(g, dataX, dataY, "Multi-hit", multiVal, 0xFFE8F0FF);
        if (mouseX >= dataX && mouseX <= dataX + this.f_96547_.m_92895_("Multi-hit: " + multiVal) && mouseY >= dataY - 12 && mouseY <= dataY) {
            g.m_280557_(this.f_96547_, Component.m_237113_("How many times a single target can be hit by this technique."), mouseX, mouseY);
        }
        // Description (full width below icon)
        int descY = iconY + iconSize + 10;
        int descH = Math.max(40, (panelY + panelH - 40) - descY);
        KCScreenTheme.drawCard(g, contentX, descY, contentW, descH);
        String desc = describe(id);
        g.m_280430_(this.f_96547_, Component.m_237113_("Description:"), contentX + 8, descY + 6, accent);
        int wrapW = contentW - 16;
        int ty = descY + 20;

        // Lines wrap to the card width minus 8px of padding per side and are spaced 10px apart.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(desc), wrapW)) {
            g.m_280648_(this.f_96547_, line, contentX + 8, ty, 0xFFEEEEEE);
            ty += 10;
        }
    }

    /**
     * Flat fill with a 1px translucent white top edge and a 1px translucent dark bottom edge.
     */
    private static void drawPill(GuiGraphics g, int x, int y, int w, int h, int bg) {
        int border = 0x66FFFFFF;
        g.m_280509_(x, y, x + w, y + h, bg);
        g.m_280509_(x, y, x + w, y + 1, border);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x33000000);
    }

    /**
     * Draws "key:" in a muted colour, then the value offset by the width of "key: " so a space
     * separates them. Returns y + 12, which callers use both as the next row and as the bottom of
     * that row's hover box.
     */
    private int drawAttribute(GuiGraphics g, int x, int y, String key, String value, int color) {
        g.m_280430_(this.f_96547_, Component.m_237113_(key + ":"), x, y, 0xFF9A8D77);
        int vx = x + this.f_96547_.m_92895_(key + ": ");
        g.m_280430_(this.f_96547_, Component.m_237113_(value), vx, y, color);
        return y + 12;
    }

    private static String fmt(float f) {
        // Values within 0.001 of a whole number print without decimals (3.0004 gives "3"); other
        // values get one decimal (2.46 gives "2.5").
        if (Math.abs(f - Math.round(f)) < 0.001) return Integer.toString(Math.round(f));
        return String.format(Locale.ROOT, "%.1f", f);
    }

    private static int breathAccent(BreathType t) {
        return switch (t) {
            case WATER -> 0xFF4FC3F7;
            case FLAME -> 0xFFFF7043;
            case THUNDER -> 0xFFFFEE58;
            case INSECT -> 0xFFCE93D8;
            case STONE -> 0xFF8D6E63;
            case WIND -> 0xFFA5D6A7;
            // Any other breath type falls back to the gold also used for the title.
            default -> 0xFFFFD06A;
        };
    }

    /**
     * Builds the description text from config values read on each call, so edits to the balance
     * config show the next frame. Durations in ticks are divided by 20 for seconds; ids with no
     * case, NONE included, get the generic default.
     */
    private String describe(TechniqueId id) {
        return switch (id) {
            case WATER_SURFACE_SLASH -> {
                double r = TechniqueBalanceConfig.COMMON.waterSurfaceSlashRadius.get();
                yield "First Form. A swift horizontal slash in a 180-degree arc. Hits all enemies within " + fmt((float)r) + " blocks in front, applying knockback.";
            }
            case WATER_SURGING_CURRENT -> {
                int sweeps = InternalMechanicsConfig.COMMON.waterDashSweepCount.get();
                boolean rehit = InternalMechanicsConfig.COMMON.waterDashAllowRehit.get();
                int ifr = TechniqueBalanceConfig.COMMON.waterSurgingCurrentGrantIFramesAtStartTicks.get();
                int sa = TechniqueBalanceConfig.COMMON.waterSurgingCurrentGrantSuperArmorTicks.get();
                yield "Second Form. A powerful forward dash that damages enemies in its path. Performs " + sweeps + " sweep" + (sweeps == 1 ? "" : "s") + (rehit ? " (can rehit)" : "") + ". Grants" + (ifr > 0 ? " i-frames (" + ifr + "t)" : "") + (sa > 0 ? " super armor (" + sa + "t)" : "") + " and reduces fall damage.";
            }
            case WATER_WHEEL -> {
                int hits = TechniqueBalanceConfig.COMMON.waterWheelHitCount.get();
                int stun = TechniqueBalanceConfig.COMMON.waterWheelStunSeconds.get();
                yield "Third Form. A spinning vertical somersault attack. Launches into the air and strikes " + hits + " time" + (hits == 1 ? "" : "s") + ", rooting and silencing targets for " + stun + "s.";
            }
            case WATER_FLOWING_DANCE -> {
                double r = TechniqueBalanceConfig.COMMON.waterFlowingDanceHitRadius.get();
                yield "Fourth Form. A graceful dance-like technique with 3 consecutive slashes. Each cycle pushes forward and strikes in a 180-degree arc (radius " + fmt((float)r) + "), applying knockback.";
            }
            case WATER_DROP_RIPPLE_THRUST -> "Fifth Form. A precise single-target thrust with extreme accuracy. High damage and armor penetration. Roots and silences the target briefly.";
            case WATER_WHIRLPOOL -> {
                int dur = TechniqueBalanceConfig.COMMON.waterWhirlpoolDurationTicks.get();
                // The step is kept at 1 or more so the division below cannot be by zero.
                int step = Math.max(1, InternalMechanicsConfig.COMMON.waterWhirlpoolPulseEveryTicks.get());
                double rad = TechniqueBalanceConfig.COMMON.waterWhirlpoolRadius.get();
                // Example: a 100-tick duration with a pulse every 15 ticks gives 6 pulses over 5s;
                // at least one pulse is always shown.
                int pulses = Math.max(1, dur / step);
                yield "Sixth Form. Creates a vortex around the caster. Pulls enemies toward you and deals damage in " + pulses + " pulses over " + fmt(dur/20f) + "s (radius " + fmt((float)rad) + "). Pushes caster forward while active.";
            }
            case WATER_CONSTANT_FLUX -> "Seventh Form. An aggressive multi-phase assault: dashes forward hitting enemies, launches them upward, then slams them down. High total damage potential.";
            case WATER_DEAD_CALM -> {
                int dpDur = TechniqueBalanceConfig.COMMON.waterDeadCalmDPDurationTicks.get();
                yield "Eleventh Form (Ultimate). Enters a state of absolute calm with maximum defensive priority and i-frames for " + fmt(dpDur/20f) + "s. Roots the caster in place. Counters with damaging pulses in a large area around the caster.";
            }
            
            // Flame technique descriptions
            case FLAME_BLAZING_CHAIN -> {
                int maxPhases = TechniqueBalanceConfig.COMMON.flameBlazingChainMaxPhases.get();
                yield "First Form. A chainable combo with up to " + maxPhases + " phases. Each press performs a micro-dash and damage window. Cooldown scales with phases used.";
            }
            case FLAME_UNKNOWING_FIRE -> {
                int sweeps = InternalMechanicsConfig.COMMON.flameUnknowingFireSweepCount.get();
                yield "Second Form. A straight dash strike with " + sweeps + " damage sweeps. Short range, high damage.";
            }
            case FLAME_EMBER_GUARD -> {
                int parryWindow = TechniqueBalanceConfig.COMMON.flameEmberGuardParryWindowTicks.get();
                int invuln = TechniqueBalanceConfig.COMMON.flameEmberGuardInvulnerabilityTicks.get();
                yield "Third Form. Light parry with " + fmt(parryWindow/20f) + "s window. On success: " + fmt(invuln/20f) + "s invulnerability + counterattack + passive stacks. On failure: root+silence penalty.";
            }
            case FLAME_RISING_SCORCHING_SUN -> {
                double launch = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunLaunchStrength.get();
                int silence = TechniqueBalanceConfig.COMMON.flameRisingScorchingSunSilenceTicks.get();
                // The launch strength is multiplied by 5 and shown as an approximate height, hence
                // the "~".
                yield "Fourth Form. Upward arc slash that launches enemies ~" + fmt((float)(launch*5.0)) + " blocks up and silences them for " + fmt(silence/20f) + "s. 360° AoE around caster.";
            }
            case FLAME_BLAZING_UNIVERSE -> {
                int rootSilence = TechniqueBalanceConfig.COMMON.flameBlazingUniverseRootSilenceTicks.get();
                int burnSec = TechniqueBalanceConfig.COMMON.flameBlazingUniverseBurnSeconds.get();
                yield "Fifth Form. Jump up, wait at apex, then dive at 45° angle dragging enemies. On impact: damages, roots+silences for " + fmt(rootSilence/20f) + "s, and burns for " + burnSec + "s.";
            }
            case FLAME_BLOOMING_UNDULATION -> {
                int burnSec = TechniqueBalanceConfig.COMMON.flameBloomingUndulationBurnSeconds.get();
                yield "Sixth Form. Defensive fire swirl that pushes enemies back and burns them for " + burnSec + "s. Grants high defensive priority during execution.";
            }
            case FLAME_TIGER -> {
                double maxDist = TechniqueBalanceConfig.COMMON.flameTigerMaxDistance.get();
                double explRadius = TechniqueBalanceConfig.COMMON.flameTigerExplosionRadius.get();
                yield "Seventh Form. Summons a flame projectile that travels up to " + fmt((float)maxDist) + " blocks. Hits and pushes enemies along its path, then explodes on impact (radius " + fmt((float)explRadius) + ").";
            }
            case FLAME_RENGOKU -> {
                int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
                int maxCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();
                yield "Ninth Form (Ultimate). Charged dragon dash. Hold to charge (" + fmt(minCharge/20f) + "s-" + fmt(maxCharge/20f) + "s). Enveloped in fire dragon, dashing forward dealing continuous damage. Duration and explosion scale with charge.";
            }
            
            // Thunder technique descriptions
            case THUNDER_THUNDERCLAP_AND_FLASH -> {
                int teleportDelay = TechniqueBalanceConfig.COMMON.thunderThunderclapTeleportDelayTicks.get();
                double maxDistance = TechniqueBalanceConfig.COMMON.thunderThunderclapMaxDistance.get();
                int chargeTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks.get();
                int chainTicks = TechniqueBalanceConfig.COMMON.thunderThunderclapChainWindowTicks.get();
                yield "First Form. Hold for " + fmt(chargeTicks/20f) + "s to start a chain. Each successful dash keeps instant recasts available for " + fmt(chainTicks/20f) + "s. Applies an immediate impulse, then teleports safely after " + fmt(teleportDelay/20f) + "s, up to " + fmt((float)maxDistance) + " blocks. Solid collision and dangerous fluids stop the teleport.";
            }
            
            // Demon Skills
            case DEMON_PREDATOR_LEAP -> "An aggressive leap toward the target. Damages enemies on landing and applies Slowness III for 5s on hit.";
            case DEMON_FRENZIED_CLAWS -> "A sustained melee assault: 4 rapid claw swipes in a narrow arc, followed by a bite finisher with wider range. The bite knocks back enemies and heals the caster (lifesteal).";
            case DEMON_BLOOD_SLASH -> "Launches a blood projectile that travels up to 40 blocks. Deals damage on contact and applies Poison II for 5s.";
            case DEMON_BLOOD_AREA -> "Places a blood zone on the ground near a target. Deals damage over time to enemies inside, then detonates after ~3s dealing heavy damage and applying stasis.";
            default -> "Breathing technique.";
        };
    }

    /**
     * Keeps the parts of the damage figure so the tooltip can show base, scaling and total
     * separately, not just the result.
     */
    private record DamageCalc(float base, float perDexterity, int dexterity, float total, int hits, boolean canRehit) {}

    /**
     * Total = damageBase + damagePerLevel × DEXTERITY, with DEXTERITY clamped to 0..12. With no
     * player or no breath capability the stat stays 0 and the total equals the base.
     */
    private DamageCalc computeDamage(TechniqueStatsUtil.StandardStats st) {
        float base = st.damageBase();
        float perStr = st.damagePerLevel();
        // Clamped to at least 1 so the per-hit maths and the tooltip's hits > 1 test work on a
        // zero or negative count.
        int hits = Math.max(1, st.hits());
        boolean canRehit = st.canRehit();
        int str = 0;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            Optional<IPlayerBreathData> resolved = mc.f_91074_
                    .getCapability(PlayerBreathProvider.CAPABILITY)
                    .resolve();
            if (resolved.isPresent()) {
                IPlayerBreathData cap = resolved.get();
                str = Math.min(12,
                        Math.max(0, cap.getStats().getOrDefault(StatType.DEXTERITY, 0)));
            }
        }
        float total = base + perStr * str;
        return new DamageCalc(base, perStr, str, total, hits, canRehit);
    }

    /**
     * Only the label is clamped to the 1..5 scale; the raw value is still printed, so 7 shows as
     * "Very High (7)" and 0 as "Very Low (0)".
     */
    private static String priorityText(int p) {
        int c = Math.max(1, Math.min(5, p));
        String label = switch (c) {
            case 1 -> "Very Low";
            case 2 -> "Low";
            case 3 -> "Medium";
            case 4 -> "High";
            default -> "Very High";
        };
        return label + " (" + p + ")";
    }

    /**
     * Lowercases the enum name and capitalises its first character; underscores are kept.
     */
    private static String pretty(String enumName) {
        String lower = enumName.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
