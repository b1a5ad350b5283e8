/*
 * Draws the combat binding tab and handles its clicks. It shows eight skill slots as two columns
 * of four tiles with key-label counters, a reset button, an options button and an optional drawer
 * of six HUD toggles. Slot contents are read from TechniqueKeymapManager on every draw and written
 * back through assign when slots swap. The view itself keeps only the picked slot index and the
 * drawer flag. A slot picked on mouse-down in click can be dropped on another slot by release, or
 * swapped by a later click on that slot.
 */
package io.github.dramebex.kimetsucraft.client.screen.menu.view;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.client.gfx.TechniqueIcons;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuCanvas;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuData;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuLayout;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTextures;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTooltip;
import io.github.dramebex.kimetsucraft.client.screen.menu.PixelText;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Combat - binding: installs techniques into the 1-8 skill slots, laid out as two columns of four.
 * Click a slot to pick a technique up, click another slot to swap; dragging onto another slot also swaps.
 * The options drawer toggles the combat HUD settings.
 */
public final class CombatView {

	/**
	 * Slots 0-3 fill the left column and 4-7 the right; both columns share the four row heights in
	 * MenuLayout.BIND_ROW_Y, indexed by slot % 4.
	 */
	private static final int SLOTS = 8;

	/** What a click asked the screen to do beyond staying on this tab. */
	public enum Action {
		/** Nothing on this view was hit. */
		NONE,
		/** The reset button was clicked and the selection was cleared. */
		RESET,
		/** The options drawer was opened or closed. */
		TOGGLE_DRAWER,
		/** The click was handled and should not fall through to other views. */
		HANDLED
	}

	/** Selected slot index 0..7 awaiting a swap target, or -1 when nothing is picked. */
	private int picked = -1;
	/**
	 * While true, click sends every click into the drawer and release never performs a drag swap.
	 */
	private boolean drawerOpen;

	public boolean isDrawerOpen() { return drawerOpen; }

	/**
	 * Clears both pieces of state, so no pick is held and the drawer is closed.
	 */
	public void reset() {
		this.picked = -1;
		this.drawerOpen = false;
	}

	/** Closes the options drawer without resetting the slot selection. */
	public void closeDrawer() { this.drawerOpen = false; }

	/** Drops any pending slot selection without touching the drawer. */
	public void clearPick() { this.picked = -1; }

	/**
	 * The drawer is drawn after the rows and buttons, so its panel paints over whatever lies
	 * beneath it in the right column.
	 */
	public void render(GuiGraphics g, MenuCanvas canvas, MenuData data, double mouseX, double mouseY, MenuTooltip tooltip) {
		banner(g, canvas, 98, 110, "SLOTS I TO IV");
		banner(g, canvas, 429, 111, "SLOTS V TO VIII");

		for (int slot = 0; slot < SLOTS; slot++) {
			drawRow(g, canvas, data, slot, mouseX, mouseY, tooltip);
		}

		button(g, canvas, 114, 293, "RESET", mouseX, mouseY);
		button(g, canvas, 445, 293, "OPTIONS", mouseX, mouseY);

		if (drawerOpen) {
			drawDrawer(g, canvas, mouseX, mouseY, tooltip);
		}
	}

	/** Draws the picked technique's icon next to the cursor while a swap is pending. */
	public void renderCursor(GuiGraphics g, MenuCanvas canvas, double mouseX, double mouseY) {
		// Also returns early when the picked slot no longer holds a technique, so an emptied slot
		// never draws a stale icon.
		if (picked < 0) return;
		TechniqueId id = TechniqueKeymapManager.getAssigned(picked);
		if (id == null || id == TechniqueId.NONE) return;

		// The 3-unit offset puts the icon below and to the right of the pointer rather than under
		// it; canvas units are converted back to screen pixels for drawing.
		int x = canvas.toUnitX(mouseX) + 3;
		int y = canvas.toUnitY(mouseY) + 3;
		TechniqueIcons.drawIcon(g, canvas.x(x), canvas.y(y), canvas.px(24), id);
	}

	/** @return what the click asked for so the screen can react. */
	public Action click(MenuCanvas canvas, double mouseX, double mouseY) {
		// With the drawer open, every click is consumed. An option row toggles and leaves the
		// drawer open, the options button closes it with TOGGLE_DRAWER, and any other click closes
		// it with HANDLED, so slots and reset cannot be hit until the drawer is closed.
		if (drawerOpen) {
			int row = optionRowAt(canvas, mouseX, mouseY);
			if (row >= 0) {
				toggleOption(row);
				return Action.HANDLED;
			}
			if (canvas.hit(mouseX, mouseY, 445, 293, 80, 18)) {
				drawerOpen = false;
				return Action.TOGGLE_DRAWER;
			}
			drawerOpen = false;
			return Action.HANDLED;
		}

		// This hit box uses the same 114,293 and 80x18 rectangle that render draws the RESET
		// button in; only the pick is cleared here.
		if (canvas.hit(mouseX, mouseY, 114, 293, 80, 18)) {
			picked = -1;
			return Action.RESET;
		}
		// Opening the drawer drops any pending pick, so a held technique cannot be swapped by a
		// release while the drawer is shown.
		if (canvas.hit(mouseX, mouseY, 445, 293, 80, 18)) {
			drawerOpen = true;
			picked = -1;
			return Action.TOGGLE_DRAWER;
		}

		int slot = slotAt(canvas, mouseX, mouseY);
		if (slot < 0) return Action.NONE;

		// The first click picks a slot only if it holds a technique; clicking an empty slot still
		// returns HANDLED but changes nothing.
		if (picked < 0) {
			TechniqueId id = TechniqueKeymapManager.getAssigned(slot);
			if (id != null && id != TechniqueId.NONE) picked = slot;
			return Action.HANDLED;
		}
		// A second click on another slot swaps the two, while a click on the picked slot itself
		// just cancels the pick; in both cases the pick is cleared.
		if (picked != slot) {
			swap(picked, slot);
		}
		picked = -1;
		return Action.HANDLED;
	}

	/**
	 * Called on left-button release. Drag-and-drop: if a technique was picked up on mouse-down and the
	 * cursor is now over a different slot, swap them. A release over the empty area (or the same slot)
	 * keeps the selection so the technique stays held for a click-to-swap.
	 *
	 * @return {@code true} when a drag swap was performed and the click should be consumed
	 */
	public boolean release(MenuCanvas canvas, double mouseX, double mouseY) {
		// Example: mouse-down on slot 2 picks it through click, and release over slot 6 swaps 2
		// and 6 and clears the pick. When the second slot was clicked rather than dragged to,
		// click has already swapped and cleared the pick, so this returns false at once.
		if (picked < 0 || drawerOpen) return false;
		int slot = slotAt(canvas, mouseX, mouseY);
		if (slot < 0 || slot == picked) return false;
		swap(picked, slot);
		picked = -1;
		return true;
	}

	/** Exchanges the techniques in two slots, empties included. */
	private void swap(int from, int to) {
		// A null read is written as NONE, so both slots end up with a non-null id. Example: slot 0
		// holds a technique and slot 5 returns null; slot 5 then gets the technique and slot 0
		// gets NONE.
		TechniqueId source = TechniqueKeymapManager.getAssigned(from);
		TechniqueId target = TechniqueKeymapManager.getAssigned(to);
		TechniqueKeymapManager.assign(to, source == null ? TechniqueId.NONE : source);
		TechniqueKeymapManager.assign(from, target == null ? TechniqueId.NONE : target);
	}

	private void banner(GuiGraphics g, MenuCanvas canvas, int x, int y, String text) {
		canvas.blitShadowed(g, MenuTextures.BANNER, x, y, 114, 21);
		// The text is fitted to 100 of the banner's 114 units, and its size is capped at one step
		// above the body text size.
		int artPx = PixelText.bestArtPx(canvas, text, 100, canvas.bodyTextPx() + 1);
		PixelText.drawCenteredIn(g, canvas, text, x, y, 114, 21, artPx, 0xFFF2E6CD);
	}

	private void drawRow(GuiGraphics g, MenuCanvas canvas, MenuData data, int slot, double mouseX, double mouseY, MenuTooltip tooltip) {
		// Left tiles sit at x 108 and right tiles at x 440, each with its key counter 50 units
		// further right.
		boolean right = slot >= 4;
		int tileX = right ? 440 : 108;
		int keyX = right ? 490 : 158;
		int rowY = MenuLayout.BIND_ROW_Y[slot % 4];
		// The tile is drawn 2 units below the row top and the key counter 8 units below it; slotAt
		// repeats the tile offset for hit testing.
		int y = rowY + 2;
		int tile = 35;

		TechniqueId id = TechniqueKeymapManager.getAssigned(slot);
		boolean assigned = id != null && id != TechniqueId.NONE;
		// A technique that is assigned but missing from data.unlocked is drawn as the lock texture
		// instead of its icon.
		boolean unlocked = assigned && data.unlocked.contains(id);
		boolean hovered = canvas.hit(mouseX, mouseY, tileX, y, tile, tile);

		if (!assigned) {
			canvas.emptyTile(g, tileX, y, tile);
		} else if (!unlocked) {
			canvas.blitShadowed(g, MenuTextures.LOCK, tileX, y, tile, tile);
		} else {
			canvas.tile(g, tileX, y, tile);
			// The picked slot's icon is left out here because renderCursor draws it at the pointer
			// instead.
			if (picked != slot) {
				TechniqueIcons.drawIcon(g, canvas.x(tileX + 3), canvas.y(y + 3), canvas.px(tile - 6), id);
			}
		}

		// The gold pick outline takes precedence over the cyan hover outline, and hover outlines
		// only appear on assigned slots, although every hovered slot sets a tooltip.
		if (picked == slot) {
			canvas.outline(g, tileX - 1, y - 1, tile + 2, tile + 2, 0xFFC79751);
		} else if (hovered && assigned) {
			canvas.outline(g, tileX - 1, y - 1, tile + 2, tile + 2, 0xFF4FCBD0);
		}

		int keyY = rowY + 8;
		canvas.blitShadowed(g, MenuTextures.COUNTER, keyX, keyY, 42, 23);
		String label = TechniqueKeymapManager.keyLabel(slot);
		// The key label gets 36 of the counter's 42 units; bestArtPx picks a size at most the
		// title size, then clip shortens any label that still does not fit.
		int artPx = PixelText.bestArtPx(canvas, label, 36, canvas.titleTextPx());
		String shown = PixelText.clip(canvas, label, 36, artPx);
		PixelText.drawCenteredIn(g, canvas, shown, keyX, keyY, 42, 23, artPx, 0xFF2A1E26);

		if (hovered) {
			tooltip.set(canvas.toUnitX(mouseX), canvas.toUnitY(mouseY), rowTooltip(slot, id, assigned, unlocked, label));
		}
	}

	private List<MenuTooltip.Line> rowTooltip(int slot, TechniqueId id, boolean assigned, boolean unlocked, String key) {
		// A null or empty key label is shown as "unbound".
		String keyLine = "Key: " + (key == null || key.isEmpty() ? "unbound" : key);

		if (!assigned) {
			return List.of(
					new MenuTooltip.Line("Slot " + (slot + 1) + ": empty", 0xFFF1CF82),
					new MenuTooltip.Line("Not enough unlocked techniques to fill it.", 0xFFBBA9B4),
					new MenuTooltip.Line(keyLine, 0xFFADD8E6));
		}
		// Without a definition the tooltip falls back to the enum name and leaves out the stats
		// line and the pick hint.
		Techniques.Def def = Techniques.get(id);
		String name = def == null ? id.name() : def.name();
		if (def == null) {
			return List.of(
					new MenuTooltip.Line(name, 0xFFF1CF82),
					new MenuTooltip.Line(keyLine, 0xFFADD8E6));
		}
		// Cooldown ticks are divided by 20 to give seconds, so 50 ticks shows as "CD 2.5s";
		// stamina is rounded to a whole number. Locale.ROOT keeps the decimal point regardless of
		// the user's locale.
		return List.of(
				new MenuTooltip.Line(name, 0xFFF1CF82),
				new MenuTooltip.Line(String.format(Locale.ROOT, "%s  -  Level %d  -  Stamina %.0f  -  CD %.1fs",
						def.type().name(), def.minLevel(), def.staminaCost(), def.cooldownTicks() / 20.0F), 0xFFBBA9B4),
				new MenuTooltip.Line(keyLine, 0xFFADD8E6),
				new MenuTooltip.Line(unlocked ? "Click to pick it up, then click another row to swap." : "Locked: it will be removed when you leave.",
						unlocked ? 0xFF90EE90 : 0xFFD0646E));
	}

	private void button(GuiGraphics g, MenuCanvas canvas, int x, int y, String label, double mouseX, double mouseY) {
		canvas.blitShadowed(g, MenuTextures.BANNER, x, y, 80, 18);
		// The hover test uses the same 80x18 box that click tests, and hovering only changes the
		// label colour.
		boolean hovered = canvas.hit(mouseX, mouseY, x, y, 80, 18);
		int artPx = PixelText.bestArtPx(canvas, label, 72, canvas.bodyTextPx() + 1);
		PixelText.drawCenteredIn(g, canvas, label, x, y, 80, 18, artPx, hovered ? 0xFF4FCBD0 : 0xFFF2E6CD);
	}

	private void drawDrawer(GuiGraphics g, MenuCanvas canvas, double mouseX, double mouseY, MenuTooltip tooltip) {
		// The dark fill is 138x114 and the light one 134x110, offset by 2, which leaves a 2-unit
		// dark border around the panel.
		canvas.fill(g, 417, 176, 138, 114, 0xFF1C111B);
		canvas.fill(g, 419, 178, 134, 110, 0xFFEFE0BD);

		for (int i = 0; i < OPTION_LABELS.length; i++) {
			int x = 420;
			int y = optionRowY(i);
			boolean hovered = canvas.hit(mouseX, mouseY, x, y, 126, 15);

			int artPx = canvas.bodyTextPx();
			String value = optionValue(i);
			// The text size drops one step at a time until the label, the value and a gap of 10
			// art pixels fit within 120 units, stopping at size 1 even if they still overflow.
			while (artPx > 1 && PixelText.width(OPTION_LABELS[i], artPx) + PixelText.width(value, artPx) + 10 * artPx > canvas.px(120)) {
				artPx--;
			}
			PixelText.drawLeftIn(g, canvas, OPTION_LABELS[i], x + 2, y, 15, artPx, 0xFF2A1E26);

			// The value box is the value's width rounded up to units plus 4 of padding, capped at
			// 122, and right-aligned 2 units inside the row. Example: boxW 40 gives boxX 420 + 126
			// - 2 - 40 = 504.
			int boxW = Math.min(122, canvas.toUnitsUp(PixelText.width(value, artPx)) + 4);
			int boxX = x + 126 - 2 - boxW;
			canvas.fill(g, boxX, y + 1, boxW, 13, 0xFFD5C39E);
			canvas.outline(g, boxX, y + 1, boxW, 13, hovered ? 0xFF4FCBD0 : 0xFF1C111B);
			PixelText.drawCenteredIn(g, canvas, value, boxX, y + 1, boxW, 13, artPx, 0xFF27677A);

			if (hovered) {
				tooltip.set(canvas.toUnitX(mouseX), canvas.toUnitY(mouseY), optionTooltip(i));
			}
		}
	}

	// --- Options ---------------------------------------------------------------------------

	/** Drawer rows, top to bottom - each maps onto one ClientHudConfig switch. */
	private static final String[] OPTION_LABELS = {
			"HUD", "WHEEL", "FPV ANIM", "ARMS", "STAMINA", "STAMINA VALUE"
	};

	/** Top edge of the drawer row at the given index. */
	private static int optionRowY(int index) { return 179 + index * 18; }

	/**
	 * Rows start every 18 units from y 179 and are 15 tall, so row 2 starts at 215. Clicks in the
	 * 3-unit gaps return -1, and click then closes the drawer.
	 */
	private int optionRowAt(MenuCanvas canvas, double mouseX, double mouseY) {
		for (int i = 0; i < OPTION_LABELS.length; i++) {
			if (canvas.hit(mouseX, mouseY, 420, optionRowY(i), 126, 15)) return i;
		}
		return -1;
	}

	/**
	 * Indices follow OPTION_LABELS order and must stay in step with toggleOption and
	 * optionTooltip. Index 5, or any higher index, falls to the stamina readout. Each setting is
	 * shown as one of two words, so any mode other than the named one shows the alternative word.
	 */
	private static String optionValue(int index) {
		ClientHudConfig.Client client = ClientHudConfig.CLIENT;
		return switch (index) {
			case 0 -> ClientHudConfig.isIntegratedCombatHud() ? "INTEGRATED" : "CLASSIC";
			case 1 -> client.combatModeLockMouseWheel.get() ? "LOCKED" : "FREE";
			case 2 -> client.firstPersonAnimationMode.get() == ClientHudConfig.FirstPersonAnimationMode.THIRD_PERSON_MODEL ? "ON" : "OFF";
			case 3 -> client.firstPersonArmMode.get() == ClientHudConfig.FirstPersonArmMode.BOTH ? "BOTH" : "RIGHT ONLY";
			case 4 -> ClientHudConfig.isStaminaXpBar() ? "BAR" : "NICHIRIN";
			default -> client.staminaReadout.get() == ClientHudConfig.StaminaReadout.PERCENT ? "PERCENT" : "RAW";
		};
	}

	/**
	 * Each call flips one stored setting; the next draw reads the new value through optionValue,
	 * so the drawer updates without extra state here.
	 */
	private static void toggleOption(int index) {
		switch (index) {
			case 0 -> ClientHudConfig.toggleCombatHudMode();
			case 1 -> ClientHudConfig.toggleCombatModeLockMouseWheel();
			case 2 -> ClientHudConfig.toggleFirstPersonAnimationMode();
			case 3 -> ClientHudConfig.toggleFirstPersonArmMode();
			case 4 -> ClientHudConfig.toggleStaminaBarStyle();
			default -> ClientHudConfig.toggleStaminaReadout();
		}
	}

	/**
	 * The description line is chosen from the current value, so after a toggle the tooltip
	 * describes the new state.
	 */
	private static List<MenuTooltip.Line> optionTooltip(int index) {
		int title = 0xFFF1CF82;
		int body = 0xFFEFEFEF;
		int hint = 0xFFBBA9B4;
		ClientHudConfig.Client client = ClientHudConfig.CLIENT;
		return switch (index) {
			case 0 -> List.of(
					new MenuTooltip.Line("Combat HUD mode", title),
					new MenuTooltip.Line(ClientHudConfig.isIntegratedCombatHud()
							? "Integrated: skill slots replace the vanilla hotbar while combat mode is active."
							: "Classic: keeps the vanilla hotbar and shows the skill bar separately.", body),
					new MenuTooltip.Line("Click to switch mode. Saved locally.", hint));
			case 1 -> List.of(
					new MenuTooltip.Line("Mouse wheel in combat", title),
					new MenuTooltip.Line(client.combatModeLockMouseWheel.get()
							? "Locked: scrolling will not change held items while combat mode is active."
							: "Free: scrolling can change held items even while combat mode is active.", body),
					new MenuTooltip.Line("Menus and screens keep normal scrolling. Saved locally.", hint));
			case 2 -> List.of(
					new MenuTooltip.Line("First-person technique animations", title),
					new MenuTooltip.Line(client.firstPersonAnimationMode.get() == ClientHudConfig.FirstPersonAnimationMode.THIRD_PERSON_MODEL
							? "On: arms and items use the full character pose during techniques in first person."
							: "Off: no first-person animation. Hand stays vanilla while techniques play.", body),
					new MenuTooltip.Line("Click to toggle. Applies to the next animation.", hint));
			case 3 -> List.of(
					new MenuTooltip.Line("First-person arms", title),
					new MenuTooltip.Line(client.firstPersonArmMode.get() == ClientHudConfig.FirstPersonArmMode.BOTH
							? "Both: shows both arms during technique animations. Needed for bilateral animations."
							: "Right only: shows just the sword arm. Cleaner view; may hide the off-hand.", body),
					new MenuTooltip.Line("Click to switch. Applies to the next animation.", hint));
			case 4 -> List.of(
					new MenuTooltip.Line("Stamina bar style", title),
					new MenuTooltip.Line(ClientHudConfig.isStaminaXpBar()
							? "Bar: replaces vanilla XP in Integrated; in Classic it is vertical beside the skill slots."
							: "Nichirin: shows the vertical katana stamina bar on the right side in combat mode.", body),
					new MenuTooltip.Line("Click to switch. Saved locally.", hint));
			default -> List.of(
					new MenuTooltip.Line("Stamina value", title),
					new MenuTooltip.Line(client.staminaReadout.get() == ClientHudConfig.StaminaReadout.PERCENT
							? "Percent: shows the stamina percentage, for example 73%."
							: "Raw: shows the current stamina value, for example 146.", body),
					new MenuTooltip.Line("Only applies to the bar style. Saved locally.", hint));
		};
	}

	/**
	 * This repeats drawRow's geometry (x 108 or 440, row top + 2, a 35-unit square), so changing
	 * tile placement means changing both. The first matching slot in index order wins.
	 */
	private int slotAt(MenuCanvas canvas, double mouseX, double mouseY) {
		for (int slot = 0; slot < SLOTS; slot++) {
			int x = slot >= 4 ? 440 : 108;
			int y = MenuLayout.BIND_ROW_Y[slot % 4] + 2;
			if (canvas.hit(mouseX, mouseY, x, y, 35, 35)) {
				return slot;
			}
		}
		return -1;
	}
}
