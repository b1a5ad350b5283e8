package io.github.dramebex.kimetsucraft.client.screen.menu.view;

import io.github.dramebex.kimetsucraft.client.screen.menu.MenuCanvas;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuData;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuLayout;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTextures;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTooltip;
import io.github.dramebex.kimetsucraft.client.screen.menu.PixelText;
import io.github.dramebex.kimetsucraft.technique.TechniqueForms;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Forms - up to eight form nodes joined by a connecting line. Unlocked forms show their roman
 * numeral, locked ones a lock; hovering a node shows its name, cost and lock state.
 */
public final class FormsView {


	/** At most eight nodes are drawn, one per form. */
	private static final int NODES = 8;

	/** Widest numeral, used to size every node's numeral the same. */
	private static final String NUMERAL_REFERENCE = "VIII";

	/** Banner and the node ladder, with a tooltip for the hovered node. */
	public void render(GuiGraphics g, MenuCanvas canvas, MenuData data, double mouseX, double mouseY, MenuTooltip tooltip) {
		canvas.blitShadowed(g, MenuTextures.BANNER, 438, 112, 95, 21);
		PixelText.drawCenteredIn(g, canvas, "FORMS", 438, 112, 95, 21, canvas.titleTextPx(), 0xFFF2E6CD);
		if (data.forms.isEmpty()) {
			PixelText.drawCenteredIn(g, canvas, "NO FORMS REGISTERED", 390, 84, 192, 256, canvas.bodyTextPx(), 0xFF5F4754);
			return;
		}

		// Draw the connectors first so the nodes sit on top of the line ends.
		drawConnectors(g, canvas, data);

		int drawn = Math.min(NODES, data.forms.size());
		for (int i = 0; i < drawn; i++) {
			MenuData.Entry entry = data.forms.get(i);
			int x = MenuLayout.FORM_X[i];
			int y = MenuLayout.FORM_Y[i];
			boolean hovered = canvas.hit(mouseX, mouseY, x, y, 28, 28);

			if (entry.unlocked()) {
				canvas.tile(g, x, y, 28);
				String numeral = TechniqueForms.roman(i + 1);
				int artPx = Math.max(2, PixelText.bestArtPx(canvas, NUMERAL_REFERENCE, 20, canvas.titleTextPx()));
				PixelText.drawCenteredIn(g, canvas, numeral, x, y, 28, 28, artPx, 0xFF27677A);
			} else {
				canvas.blitShadowed(g, MenuTextures.LOCK, x, y, 28, 28);
			}
			if (hovered) {
				canvas.outline(g, x - 1, y - 1, 30, 30, 0xFF4FCBD0);
				tooltip.set(canvas.toUnitX(mouseX), canvas.toUnitY(mouseY), buildTooltip(entry));
			}
		}
	}

	/**
	 * Which ladder node, if any, sits under the cursor.
	 *
	 * @return the node index 0..7, or {@code -1} when the cursor is not over one
	 */
	public int formAt(MenuCanvas canvas, MenuData data, double mouseX, double mouseY) {
		int drawn = Math.min(NODES, data.forms.size());
		for (int i = 0; i < drawn; i++) {
			if (canvas.hit(mouseX, mouseY, MenuLayout.FORM_X[i], MenuLayout.FORM_Y[i], 28, 28)) return i;
		}
		return -1;
	}

	/** Draws the ladder's connecting line by stepping between node centres. */
	private void drawConnectors(GuiGraphics g, MenuCanvas canvas, MenuData data) {
		int drawn = Math.min(NODES, data.forms.size());
		int half = 14; // half the 28-unit node
		for (int i = 0; i + 1 < drawn; i++) {
			drawLine(g, canvas,
					MenuLayout.FORM_X[i] + half, MenuLayout.FORM_Y[i] + half,
					MenuLayout.FORM_X[i + 1] + half, MenuLayout.FORM_Y[i + 1] + half);
		}
	}

	private void drawLine(GuiGraphics g, MenuCanvas canvas, int x1, int y1, int x2, int y2) {
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		if (steps == 0) return;
		for (int i = 0; i <= steps; i++) {
			int x = x1 + (x2 - x1) * i / steps;
			int y = y1 + (y2 - y1) * i / steps;
			canvas.fill(g, x - 1, y - 1, 3, 3, 0xFF69445E);
		}
	}

	/**
	 * Builds the hovered form's tooltip: name, optional label, requirements and lock state.
	 */
	private List<MenuTooltip.Line> buildTooltip(MenuData.Entry entry) {
		List<MenuTooltip.Line> lines = new ArrayList<>();
		String label = TechniqueForms.label(entry.id());
		lines.add(new MenuTooltip.Line(entry.def().name(), 0xFFF1CF82));
		if (!label.isEmpty()) lines.add(new MenuTooltip.Line(capitalise(label), 0xFFBBA9B4));
		lines.add(new MenuTooltip.Line(String.format(Locale.ROOT,
				"Requires level %d  -  Stamina %.0f  -  Cooldown %.1fs",
				entry.def().minLevel(), entry.def().staminaCost(), entry.def().cooldownTicks() / 20.0F), 0xFFADD8E6));
		lines.add(new MenuTooltip.Line(entry.unlocked() ? "Unlocked" : "Locked", entry.unlocked() ? 0xFF90EE90 : 0xFFD0646E));
		return lines;
	}

	/** Title-case an all-upper label, e.g. {@code "FORWARD DRIFT"} -> {@code "Forward drift"}. */
	private static String capitalise(String upper) {
		return upper.charAt(0) + upper.substring(1).toLowerCase(Locale.ROOT);
	}
}
