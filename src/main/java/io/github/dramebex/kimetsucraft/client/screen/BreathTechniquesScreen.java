/*
 * Lists the techniques of the player's current breath as rows, each with an icon, a button that
 * sends a use request to the server, a details button, stats, a short description and a line
 * giving availability or the reasons it is blocked. m_7856_ clamps the GUI scale through
 * GuiScaleOverride, then sizes and centres the panel from the window size, then builds one Entry
 * per technique from the player's breath capability. Each Entry keeps its position, its buttons
 * and an availability verdict that evaluate computes once during rebuildEntries. Rendering reads
 * those entries every frame. The scale override is restored on both the m_7379_ and m_7861_ paths.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.InternalMechanicsConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.gfx.TechniqueIcons;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;
import io.github.dramebex.kimetsucraft.network.C2S_UseTechnique;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class BreathTechniquesScreen extends Screen {

    // Layout
    private static final int PADDING = 8;
    /**
     * Height of the header strip: the breath label sits at panelY + HEADER_H + 4 and the first row
     * at panelY + HEADER_H + 16.
     */
    private static final int HEADER_H = 18;
    /**
     * Preferred panel size; computeLayout shrinks it proportionally to fit the window but never
     * grows it past these values.
     */
    private static final int BASE_PANEL_W = 440;
    private static final int BASE_PANEL_H = 260;
    /**
     * Vertical stride between rows; render also uses it to place the row divider at y + 44 and to
     * centre the 36-pixel icon.
     */
    private static final int ENTRY_H = 46;

    /**
     * Set by computeLayout and read by rebuildEntries and render, so computeLayout has to run
     * before rows are built.
     */
    private int panelW;
    private int panelH;
    private int panelX, panelY;

    /**
     * Overwritten by rebuildEntries from the capability; it keeps its previous value if the player
     * or capability is absent.
     */
    private BreathType currentBreath = BreathType.NONE;

    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    // Entries
    private final List<Entry> entries = new ArrayList<>();

    public BreathTechniquesScreen() {
        super(Component.m_237115_("screen.kimetsucraft.techniques.title"));
    }

    @Override
    protected void m_7856_() {
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        // Must precede rebuildEntries, which places every row and button relative to panelX,
        // panelY and panelW.
        computeLayout();
        rebuildEntries();

        // Bottom buttons
        this.m_142416_(KCScreenTheme.createButton(panelX + PADDING, panelY + panelH - 26, 80, 20,
                Component.m_237115_("screen.kimetsucraft.back"),
                b -> Minecraft.m_91087_().m_91152_(new BreathSelectScreen()),
                KCScreenTheme.ButtonVariant.CONTROL
        ));
        // Right-aligned: the left edge is panelW - 80 - PADDING from the panel's left, so the
        // 80-wide button ends PADDING inside the right edge.
        this.m_142416_(KCScreenTheme.createButton(panelX + panelW - 80 - PADDING, panelY + panelH - 26, 80, 20,
                Component.m_237115_("screen.kimetsucraft.close"), b -> m_7379_(), KCScreenTheme.ButtonVariant.SECONDARY));
    }

    private void computeLayout() {
        // Example for a 300x200 window: avail is 284x184, scales are 0.645 and 0.708, so scale
        // 0.645 gives a 284x168 panel at (8, 16).
        int availW = Math.max(160, this.f_96543_ - 16);
        int availH = Math.max(120, this.f_96544_ - 16);
        float scaleW = availW / (float) BASE_PANEL_W;
        float scaleH = availH / (float) BASE_PANEL_H;
        // Taking the smaller ratio keeps the 440:260 aspect, and capping at 1.0 stops the panel
        // growing on large windows.
        float scale = Math.min(1.0f, Math.min(scaleW, scaleH));
        // Minimum sizes override the scale, so a 100-pixel-wide window gets panelW 220 and panelX
        // (100 - 220) / 2 = -60.
        panelW = Math.max(220, Math.round(BASE_PANEL_W * scale));
        panelH = Math.max(140, Math.round(BASE_PANEL_H * scale));
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
    }

    private void rebuildEntries() {
        this.m_169413_();
        entries.clear();

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer pl = mc.f_91074_;
        // With no local player nothing is added at all, not even the bottom buttons.
        if (pl == null) return;

        // If the capability is absent the lambda never runs, so no rows are built, but the bottom
        // buttons below are still added.
        pl.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            currentBreath = cap.getBreath();
            List<TechniqueId> ids = Techniques.listByBreath(currentBreath);

            // Rows are inset 6 pixels beyond PADDING on each side, so w = panelW - 28; a 440-wide
            // panel gives w = 412.
            int x = panelX + PADDING + 6;
            int y = panelY + HEADER_H + 16;
            int w = panelW - PADDING * 2 - 12;

            for (TechniqueId id : ids) {
                Techniques.Def def = Techniques.get(id);
                // Ids with no definition are skipped without using a row slot, so y only advances
                // for rows actually added.
                if (def == null) continue;
                Entry e = new Entry(id, def);
                e.x = x; e.y = y; e.w = w;
                // Availability is computed once here; the row shows this snapshot until entries
                // are rebuilt, even if stamina or cooldowns change meanwhile.
                evaluate(pl, cap, e);

                // "Use" button, right of the icon
                Component label = Component.m_237113_(def.name());
                // Starts 4 pixels right of the 38-pixel icon card at x + 4; width is capped at
                // 140, and for a 220-wide panel w is 192, so the width is 192 - 106 = 86.
                e.button = KCScreenTheme.createButton(x + 4 + 42, y + 4, Math.min(140, w - 8 - 42 - 56), 20, label, b ->
                        KCNetwork.CHANNEL.sendToServer(new C2S_UseTechnique(id))
                , KCScreenTheme.ButtonVariant.PRIMARY);
                // The f_93623_ flag takes the evaluate verdict, so it differs for rows that fail
                // any check; the click itself sends only the technique id.
                e.button.f_93623_ = e.available;
                this.m_142416_(e.button);

                // Detail button
                e.details = KCScreenTheme.createButton(e.button.m_252754_() + e.button.m_5711_() + 6, y + 4, 56, 20,
                        Component.m_237115_("screen.kimetsucraft.details"), b ->
                        Minecraft.m_91087_().m_91152_(new TechniqueDetailScreen(this, id)),
                        KCScreenTheme.ButtonVariant.CONTROL
                );
                this.m_142416_(e.details);

                entries.add(e);
                y += ENTRY_H;
            }
        });

        // Bottom buttons (same positions as in init)
        this.m_142416_(KCScreenTheme.createButton(panelX + PADDING, panelY + panelH - 26, 80, 20,
                Component.m_237115_("screen.kimetsucraft.back"),
                b -> Minecraft.m_91087_().m_91152_(new BreathSelectScreen()),
                KCScreenTheme.ButtonVariant.CONTROL
        ));
        this.m_142416_(KCScreenTheme.createButton(panelX + panelW - 80 - PADDING, panelY + panelH - 26, 80, 20,
                Component.m_237115_("screen.kimetsucraft.close"), b -> m_7379_(), KCScreenTheme.ButtonVariant.SECONDARY));
    }

    private void evaluate(Player pl, IPlayerBreathData cap, Entry e) {
        boolean unlocked = cap.getUnlockedTechniques().contains(e.id);
        boolean rightBreath = cap.getBreath() == e.def.breath();
        boolean levelOk = cap.getBreathLevel() >= e.def.minLevel();
        boolean staminaOk = cap.getStamina() >= e.def.staminaCost();
        // Ids missing from the cooldown map count as 0 ticks left, which passes the check.
        int cdLeft = cap.getCooldowns().getOrDefault(e.id, 0);
        boolean cooldownOk = cdLeft <= 0;
        // Checks the item in the m_21205_ stack with instanceof, so subclasses of
        // NichirinSwordItem pass too.
        boolean hasNichirin = pl.m_21205_().m_41720_() instanceof NichirinSwordItem;

        List<String> reasons = new ArrayList<>();
        if (!unlocked) reasons.add("Not unlocked");
        if (!rightBreath) reasons.add("Wrong breath");
        if (!levelOk) reasons.add("Minimum level " + e.def.minLevel());
        if (!staminaOk) reasons.add("Not enough stamina");
        // Ticks are divided by 20 with integer division, so 39 ticks shows 1s and 15 ticks shows
        // 0s while still blocking.
        if (!cooldownOk) reasons.add("On cooldown: " + (cdLeft / 20) + "s");
        if (!hasNichirin) reasons.add("Nichirin required");

        // All six checks must pass; each failure adds a reason in the fixed order above, e.g.
        // locked with low stamina gives "Not unlocked · Not enough stamina".
        e.available = unlocked && rightBreath && levelOk && staminaOk && cooldownOk && hasNichirin;
        e.reason = e.available ? "Available" : String.join(" · ", reasons);
    }

    @Override
    public void m_6574_(@Nonnull Minecraft minecraft, int width, int height) {
        super.m_6574_(minecraft, width, height);
    }

    @Override
    public void m_7379_() {
        // Both m_7379_ and m_7861_ call the override's restore before super, so it runs on either
        // path.
        restoreGuiScale();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        restoreGuiScale();
        super.m_7861_();
    }

    private void restoreGuiScale() {
        guiScaleOverride.restore(Minecraft.m_91087_());
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Background, panel and header are drawn before super so the widgets appear on top of
        // them; the text below is drawn afterwards and sits over everything.
        this.m_280273_(gfx);
        KCScreenTheme.drawPanel(gfx, panelX, panelY, panelW, panelH);
        KCScreenTheme.drawHeader(gfx, panelX, panelY, panelW, HEADER_H);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        // Header title
        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 5, 0xFFFFD06A);

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player != null) {
            player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
                // Unlike the rows, the breath label is read from the capability on every frame.
                String breathName = cap.getBreath().name();
                gfx.m_280430_(this.f_96547_, Component.m_237110_("screen.kimetsucraft.stats.breath", breathName),
                        panelX + PADDING + 4, panelY + HEADER_H + 4, 0xFFFFD06A);
            });
        }
        for (Entry e : entries) {
            // Row divider
            int yBase = e.y + ENTRY_H - 2;
            KCScreenTheme.drawSubtleSeparator(gfx, e.x + 2, yBase, e.w - 4);
            // Icon on the left
            int iconS = 36;
            int iconX = e.x + 4;
            // (46 - 36) / 2 - 3 puts the icon 2 pixels below the row top; the 38-pixel card then
            // ends at e.y + 40.
            int iconY = e.y + (ENTRY_H - iconS) / 2 - 3; // slightly raised
            KCScreenTheme.drawCard(gfx, iconX, iconY, iconS + 2, iconS + 2);
            KCScreenTheme.drawIconSurface(gfx, iconX + 1, iconY + 1, iconS, iconS);
            TechniqueIcons.drawIcon(gfx, iconX + 1, iconY + 1, iconS, e.id);

            // Details right of the "use" and detail buttons (name, stats, description)
            int infoX = e.button.m_252754_() + e.button.m_5711_() + 8 + 56 + 8;
            int infoY = e.y + 6;
            int nameCol = e.available ? 0xFF7AE07A : 0xFFBFB8A8;
            gfx.m_280430_(this.f_96547_, Component.m_237113_(e.def.name()), infoX, infoY, nameCol);
            infoY += 10;
            // Cooldown ticks use float division, so 50 ticks shows 2.5s; stamina is rounded to a
            // whole number.
            String stats = String.format("Type: %s  •  Level: %d  •  Stamina: %.0f  •  CD: %.1fs",
                    e.def.type().name(), e.def.minLevel(), e.def.staminaCost(), e.def.cooldownTicks() / 20.0f);
            gfx.m_280430_(this.f_96547_, Component.m_237113_(stats), infoX, infoY, 0xFFEEEEEE);
            infoY += 10;
            // Short technique description (config hints when useful)
            gfx.m_280430_(this.f_96547_, Component.m_237113_(describe(e.id)), infoX, infoY, 0xFF9A8D77);
            infoY += 10;
            // Availability or reasons, below the buttons
            int reasonCol = e.available ? 0xFF7AE07A : 0xFFFF7A7A;
            // Drawn at row offset 28, just below the buttons, which span y + 4 to y + 24.
            gfx.m_280430_(this.f_96547_, Component.m_237113_(e.reason), e.x + PADDING, e.y + 28, reasonCol);
        }
    }

    private String describe(TechniqueId id) {
        return switch (id) {
            case WATER_SURGING_CURRENT -> {
                int sweeps = InternalMechanicsConfig.COMMON.waterDashSweepCount.get();
                boolean rehit = InternalMechanicsConfig.COMMON.waterDashAllowRehit.get();
                // Plural only when the count is not exactly one: 1 gives "1 sweep", 3 gives "3
                // sweeps".
                yield "Dash after delay; " + sweeps + " sweep" + (sweeps == 1 ? "" : "s") + (rehit ? " (rehit)" : "") + ".";
            }
            case WATER_WHEEL -> {
                int hits = TechniqueBalanceConfig.COMMON.waterWheelHitCount.get();
                float stun = TechniqueBalanceConfig.COMMON.waterWheelStunSeconds.get();
                yield hits + " wheel hits (root+silence " + stun + "s).";
            }
            // Fixed text; unlike its neighbours it reads no config.
            case WATER_FLOWING_DANCE -> "3 push cycles + 180° arc (ticks 10/20/30).";
            case WATER_SURFACE_SLASH -> {
                double r = TechniqueBalanceConfig.COMMON.waterSurfaceSlashRadius.get();
                // Locale.ROOT keeps the decimal point a dot whatever the user's locale, so 2.5
                // never shows as 2,5.
                yield "Quick frontal slash (r=" + String.format(java.util.Locale.ROOT, "%.1f", r) + ").";
            }
            case THUNDER_THUNDERCLAP_AND_FLASH -> {
                int ticks = TechniqueBalanceConfig.COMMON.thunderThunderclapTeleportDelayTicks.get();
                double distance = TechniqueBalanceConfig.COMMON.thunderThunderclapMaxDistance.get();
                int charge = TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks.get();
                int window = TechniqueBalanceConfig.COMMON.thunderThunderclapChainWindowTicks.get();
                // Ticks convert at 20 per second: a 30-tick charge shows 1.5s, and the teleport
                // delay keeps two decimals, so 5 ticks shows 0.25s.
                yield "Charge " + String.format(java.util.Locale.ROOT, "%.1f", charge / 20.0f)
                        + "s to begin; successful casts preserve the chain for "
                        + String.format(java.util.Locale.ROOT, "%.1f", window / 20.0f)
                        + "s. Teleports after " + String.format(java.util.Locale.ROOT, "%.2f", ticks / 20.0f)
                        + "s (max " + String.format(java.util.Locale.ROOT, "%.0f", distance) + " blocks).";
            }
            // Every technique without its own case, including those of other breaths, falls back
            // to this generic text.
            default -> "Breathing technique.";
        };
    }

    /**
     * One row's state: the final id and definition, its two buttons, the verdict and reason from
     * evaluate, and the row's top-left corner and width set by rebuildEntries.
     */
    private static class Entry {
        final TechniqueId id;
        final Techniques.Def def;
        Button button;
        Button details;
        String reason;
        boolean available;
        int x, y, w;
        Entry(TechniqueId id, Techniques.Def def) {
            this.id = id; this.def = def;
        }
    }
}
