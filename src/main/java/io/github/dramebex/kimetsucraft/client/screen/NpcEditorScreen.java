/*
 * Client-side editor screen that lets a user change per-NPC override values and send them to the
 * server for the NPC with the given entity id. It holds two tags: profileDefaults supplies the
 * baseline values, and workingOverrides collects the edits. Every button reads a value from
 * workingOverrides, falling back to a default, then writes the new value back through the
 * set*Override helpers. Those helpers delete the key when the value equals its default, so only
 * values that differ from the default stay as overrides. Widgets are grouped per tab in
 * tabWidgets, and switchTab shows only one group at a time. Apply reconciles the display name and
 * follow UUID, then sends workingOverrides in a C2S_UpdateNpcOverrides packet.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.entity.npc.base.NpcOverrides;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.npceditor.C2S_UpdateNpcOverrides;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class NpcEditorScreen extends Screen
{
	/**
	 * Fixed panel size in pixels; m_7856_ centres a panel of this size on the screen.
	 */
	private static final int PANEL_W = 420;
	private static final int PANEL_H = 260;

	private static final int BG_HEADER = 0xF01A1008;
	private static final int BG_BODY = 0xF0110D0B;

	private static final int BORDER_OUTER = 0xFF8B6914;
	private static final int BORDER_INNER = 0xFFC4952A;
	private static final int COLOR_TEXT = 0xFFEEEEEE;
	private static final int COLOR_VALUE_DEFAULT = 0xFFBFB8A8;
	private static final int COLOR_VALUE_OVERRIDE = 0xFFFFD06A;
	private static final int COLOR_HINT = 0xFF9A8D77;

	private enum Tab
	{
		AI, COMBAT, STATS, GENERAL
	}

	/**
	 * Row order here sets both the button rows and the rendered text rows, each 26 px apart. The
	 * min, max and step values bound what the +/- buttons can produce, but they do not limit
	 * values already present in the tags.
	 */
	private static final CombatField[] COMBAT_FIELDS = new CombatField[] {
			new CombatField("maxHealth", "Max Health", 1.0D, 2000.0D, 10.0D),
			new CombatField("attackDamage", "Attack Damage", 0.0D, 100.0D, 1.0D),
			new CombatField("movementSpeed", "Movement Speed", 0.05D, 0.50D, 0.01D),
			new CombatField("armor", "Armor", 0.0D, 30.0D, 1.0D),
			new CombatField("knockbackResistance", "Knockback Resist", 0.0D, 1.0D, 0.1D),
			new CombatField("comboPreference", "Combo Preference", 0.0D, 1.0D, 0.1D)
	};

	/**
	 * Stat fields have no per-field limits; the buttons keep every stat between 0 and 12, with 0
	 * as the default when the profile has none.
	 */
	private static final StatField[] STAT_FIELDS = new StatField[] {
			new StatField("statDexterity", "DEXTERITY"),
			new StatField("statSpeed", "SPEED"),
			new StatField("statVitality", "VITALITY"),
			new StatField("statConcentration", "CONCENTRATION"),
			new StatField("statRegeneration", "REGENERATION"),
			new StatField("statRange", "RANGE")
	};

	private final int npcEntityId;
	private final CompoundTag profileDefaults;
	/**
	 * Edits accumulate here and nothing is sent until Apply or Reset All; Cancel drops them.
	 */
	private final CompoundTag workingOverrides;
	/**
	 * Holds only tab-specific widgets, so the tab selector and footer buttons stay visible on
	 * every tab.
	 */
	private final EnumMap<Tab, List<AbstractWidget>> tabWidgets = new EnumMap<>(Tab.class);

	private EditBox displayNameInput;

	private Tab activeTab = Tab.AI;
	/**
	 * Panel bounds, recomputed on every m_7856_ call and used for all widget and text positions.
	 */
	private int left;
	private int top;
	private int right;
	private int bottom;

	public NpcEditorScreen(int npcEntityId, CompoundTag currentOverrides, CompoundTag profileDefaults)
	{
		super(Component.m_237113_("NPC Editor"));
		this.npcEntityId = npcEntityId;
		this.profileDefaults = profileDefaults == null ? new CompoundTag() : profileDefaults.m_6426_();
		this.workingOverrides = currentOverrides == null ? new CompoundTag() : currentOverrides.m_6426_();

		for (Tab tab : Tab.values())
		{
			this.tabWidgets.put(tab, new ArrayList<>());
		}
	}

	@Override
	protected void m_7856_()
	{
		// Example: with f_96543_ = 854, left = (854 - 420) / 2 = 217 and right = 637.
		this.left = (this.f_96543_ - PANEL_W) / 2;
		this.top = (this.f_96544_ - PANEL_H) / 2;
		this.right = this.left + PANEL_W;
		this.bottom = this.top + PANEL_H;

		// Clearing first means a repeated m_7856_ call does not leave stale widgets in the lists
		// that switchTab and refreshAiLabels index.
		for (List<AbstractWidget> widgets : this.tabWidgets.values())
		{
			widgets.clear();
		}

		this.addTabSelectorButtons();
		this.addAiTabControls();
		this.addCombatTabControls();
		this.addStatsTabControls();
		this.addGeneralTabControls();
		this.addFooterButtons();

		// Hides every group except AI, so each call to this method starts the user on the AI tab.
		this.switchTab(Tab.AI);
	}

	private void addTabSelectorButtons()
	{
		this.m_142416_(Button.m_253074_(Component.m_237113_("AI"), b -> this.switchTab(Tab.AI))
			.m_252987_(this.left + 16, this.top + 24, 80, 20)
			.m_253136_());
		this.m_142416_(Button.m_253074_(Component.m_237113_("Combat"), b -> this.switchTab(Tab.COMBAT))
			.m_252987_(this.left + 100, this.top + 24, 80, 20)
			.m_253136_());
		this.m_142416_(Button.m_253074_(Component.m_237113_("Stats"), b -> this.switchTab(Tab.STATS))
			.m_252987_(this.left + 184, this.top + 24, 80, 20)
			.m_253136_());
		this.m_142416_(Button.m_253074_(Component.m_237113_("General"), b -> this.switchTab(Tab.GENERAL))
			.m_252987_(this.left + 268, this.top + 24, 90, 20)
			.m_253136_());
	}

	/**
	 * Adds exactly five widgets in a fixed order. refreshAiLabels relies on the patrol toggle at
	 * index 0 and the follow toggle at index 3, so any reordering breaks the labels.
	 */
	private void addAiTabControls()
	{
		Button patrolToggle = Button.m_253074_(Component.m_237113_(""), b -> {
			boolean next = !this.getBoolean("patrolEnabled", true);
			this.setBooleanOverride("patrolEnabled", next, true);
			this.refreshAiLabels();
		}).m_252987_(this.left + 250, this.top + 58, 120, 20).m_253136_();
		this.addTabWidget(Tab.AI, patrolToggle);

		Button patrolMinus = Button.m_253074_(Component.m_237113_("-"), b -> {
			// Patrol radius stays between 4 and 16..64 around its constant default of 16. Example:
			// from 16, one press gives 15, which is stored; pressing + again gives 16, which
			// removes the key.
			int v = Math.max(4, this.getInt("patrolRadius", 16) - 1);
			this.setIntOverride("patrolRadius", v, 16);
			this.refreshAiLabels();
		}).m_252987_(this.left + 250, this.top + 88, 20, 20).m_253136_();
		this.addTabWidget(Tab.AI, patrolMinus);

		Button patrolPlus = Button.m_253074_(Component.m_237113_("+"), b -> {
			int v = Math.min(64, this.getInt("patrolRadius", 16) + 1);
			this.setIntOverride("patrolRadius", v, 16);
			this.refreshAiLabels();
		}).m_252987_(this.left + 350, this.top + 88, 20, 20).m_253136_();
		this.addTabWidget(Tab.AI, patrolPlus);

		Button followToggle = Button.m_253074_(Component.m_237113_(""), b -> {
			boolean next = !this.getBoolean("followEnabled", false);
			this.setBooleanOverride("followEnabled", next, false);
			// Turning follow on records the current player's UUID when a player exists. If none
			// exists, applyAndClose tries again before sending.
			if (next && Minecraft.m_91087_().f_91074_ != null)
			{
				this.workingOverrides.m_128362_("followPlayerUUID", Minecraft.m_91087_().f_91074_.m_20148_());
			}
			if (!next)
			{
				this.workingOverrides.m_128473_("followPlayerUUID");
			}
			this.refreshAiLabels();
		}).m_252987_(this.left + 250, this.top + 118, 120, 20).m_253136_();
		this.addTabWidget(Tab.AI, followToggle);

		Button setHomeBtn = Button.m_253074_(Component.m_237113_("Set to Current"), b -> {
			if (Minecraft.m_91087_().f_91074_ != null)
			{
				BlockPos p = Minecraft.m_91087_().f_91074_.m_20183_();
				CompoundTag home = new CompoundTag();
				home.m_128405_("x", p.m_123341_());
				home.m_128405_("y", p.m_123342_());
				home.m_128405_("z", p.m_123343_());
				// A home equal to the default, including the fallback of 0,0,0, is removed instead
				// of stored, matching the rule used for the other overrides.
				CompoundTag defaultHome = this.getDefaultHomeTag();
				if (home.m_128451_("x") == defaultHome.m_128451_("x")
					&& home.m_128451_("y") == defaultHome.m_128451_("y")
					&& home.m_128451_("z") == defaultHome.m_128451_("z"))
				{
					this.workingOverrides.m_128473_("homePos");
				}
				else
				{
					this.workingOverrides.m_128365_("homePos", home);
				}
			}
		}).m_252987_(this.left + 250, this.top + 148, 120, 20).m_253136_();
		this.addTabWidget(Tab.AI, setHomeBtn);

		this.refreshAiLabels();
	}

	private void refreshAiLabels()
	{
		List<AbstractWidget> widgets = this.tabWidgets.get(Tab.AI);
		// Guards against being called before all five AI widgets have been added.
		if (widgets == null || widgets.size() < 5)
		{
			return;
		}
		((Button) widgets.get(0)).m_93666_(Component.m_237113_(this.toggleLabel("Patrol", this.getBoolean("patrolEnabled", true))));
		((Button) widgets.get(3)).m_93666_(Component.m_237113_(this.toggleLabel("Follow", this.getBoolean("followEnabled", false))));
	}

	private void addCombatTabControls()
	{
		int y = this.top + 58;
		for (CombatField field : COMBAT_FIELDS)
		{
			Button minus = Button.m_253074_(Component.m_237113_("-"), b -> {
				// The baseline is the profile default if present, otherwise the field's minimum,
				// and the same value is passed to setDoubleOverride as the default.
				double current = this.getDouble(field.key(), this.getDefaultDouble(field.key(), field.min()));
				// Snapping to the step removes drift from floating-point addition. Example for
				// movementSpeed with no default: 0.05 - 0.01 = 0.04, round(4.0) * 0.01 = 0.04, and
				// clamping to [0.05, 0.5] gives 0.05, which equals the default, so the key is
				// deleted.
				double next = clamp(roundToStep(current - field.step(), field.step()), field.min(), field.max());
				this.setDoubleOverride(field.key(), next, this.getDefaultDouble(field.key(), field.min()));
			}).m_252987_(this.left + 250, y, 20, 20).m_253136_();
			this.addTabWidget(Tab.COMBAT, minus);

			Button plus = Button.m_253074_(Component.m_237113_("+"), b -> {
				double current = this.getDouble(field.key(), this.getDefaultDouble(field.key(), field.min()));
				// An off-grid default is pulled onto the grid. Example: attackDamage default 7.5
				// plus step 1 is 8.5, which rounds to 9.
				double next = clamp(roundToStep(current + field.step(), field.step()), field.min(), field.max());
				this.setDoubleOverride(field.key(), next, this.getDefaultDouble(field.key(), field.min()));
			}).m_252987_(this.left + 350, y, 20, 20).m_253136_();
			this.addTabWidget(Tab.COMBAT, plus);

			y += 26;
		}
	}

	private void addStatsTabControls()
	{
		int y = this.top + 58;
		for (StatField field : STAT_FIELDS)
		{
			Button minus = Button.m_253074_(Component.m_237113_("-"), b -> {
				int current = this.getInt(field.key(), this.getDefaultInt(field.key(), 0));
				int next = Math.max(0, current - 1);
				this.setIntOverride(field.key(), next, this.getDefaultInt(field.key(), 0));
			}).m_252987_(this.left + 250, y, 20, 20).m_253136_();
			this.addTabWidget(Tab.STATS, minus);

			Button plus = Button.m_253074_(Component.m_237113_("+"), b -> {
				int current = this.getInt(field.key(), this.getDefaultInt(field.key(), 0));
				int next = Math.min(12, current + 1);
				this.setIntOverride(field.key(), next, this.getDefaultInt(field.key(), 0));
			}).m_252987_(this.left + 350, y, 20, 20).m_253136_();
			this.addTabWidget(Tab.STATS, plus);

			y += 26;
		}
	}

	private void addGeneralTabControls()
	{
		// The name box is only read when Apply is pressed; typing does not touch workingOverrides.
		this.displayNameInput = new EditBox(this.f_96547_, this.left + 170, this.top + 58, 200, 20, Component.m_237113_("Display Name"));
		this.displayNameInput.m_94144_(this.getString("displayName", this.getDefaultString("displayName", "")));
		this.addTabWidget(Tab.GENERAL, this.displayNameInput);

		Button hostileToggle = Button.m_253074_(Component.m_237113_(""), b -> {
			boolean next = !this.getBoolean("hostileMode", false);
			this.setBooleanOverride("hostileMode", next, false);
			// This toggle relabels itself through b, unlike the AI toggles, which go through
			// refreshAiLabels.
			b.m_93666_(Component.m_237113_(this.toggleLabel("Hostile Mode", next)));
		}).m_252987_(this.left + 250, this.top + 88, 120, 20).m_253136_();
		hostileToggle.m_93666_(Component.m_237113_(this.toggleLabel("Hostile Mode", this.getBoolean("hostileMode", false))));
		this.addTabWidget(Tab.GENERAL, hostileToggle);
	}

	private void addFooterButtons()
	{
		this.m_142416_(Button.m_253074_(Component.m_237113_("Reset All"), b -> {
			// Sends an empty tag regardless of the working edits, then closes the screen.
			KCNetwork.CHANNEL.sendToServer(new C2S_UpdateNpcOverrides(this.npcEntityId, new CompoundTag()));
			this.m_7379_();
		}).m_252987_(this.left + 20, this.bottom - 28, 100, 20).m_253136_());

		// Closes without sending anything, so the working edits are discarded.
		this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> this.m_7379_())
			.m_252987_(this.right - 230, this.bottom - 28, 100, 20)
			.m_253136_());

		this.m_142416_(Button.m_253074_(Component.m_237113_("Apply"), b -> this.applyAndClose())
			.m_252987_(this.right - 120, this.bottom - 28, 100, 20)
			.m_253136_());
	}

	private void addTabWidget(Tab tab, AbstractWidget widget)
	{
		// Registers the widget with the screen and records it under its tab, so switchTab can show
		// or hide it.
		this.m_142416_(widget);
		this.tabWidgets.get(tab).add(widget);
	}

	private void switchTab(Tab tab)
	{
		this.activeTab = tab;
		for (Tab t : Tab.values())
		{
			boolean visible = t == this.activeTab;
			for (AbstractWidget widget : this.tabWidgets.get(t))
			{
				// Both flags are set together so a hidden tab's widgets are neither drawn nor
				// clickable.
				widget.f_93624_ = visible;
				widget.f_93623_ = visible;
			}
		}

		// Focus goes to the name box only on the General tab; on other tabs focus is cleared so
		// keystrokes are not captured.
		if (this.activeTab == Tab.GENERAL && this.displayNameInput != null)
		{
			this.m_7522_(this.displayNameInput);
		}
		else
		{
			this.m_7522_(null);
		}
	}

	private void applyAndClose()
	{
		String inputName = this.displayNameInput != null ? this.displayNameInput.m_94155_() : "";
		// sanitizeDisplayName may return null. A null name, or one equal to the profile default,
		// removes the override.
		String displayName = NpcOverrides.sanitizeDisplayName(inputName);
		String defaultName = this.getDefaultString("displayName", "");
		if (displayName != null && !displayName.equals(defaultName))
		{
			this.workingOverrides.m_128359_("displayName", displayName);
		}
		else
		{
			this.workingOverrides.m_128473_("displayName");
		}

		// Covers follow being enabled without a UUID entry, for example when no player existed at
		// toggle time or the tags arrived without one.
		if (this.getBoolean("followEnabled", false)
			&& !this.workingOverrides.m_128403_("followPlayerUUID")
			&& Minecraft.m_91087_().f_91074_ != null)
		{
			this.workingOverrides.m_128362_("followPlayerUUID", Minecraft.m_91087_().f_91074_.m_20148_());
		}

		// With follow off, a leftover UUID is always dropped before sending.
		if (!this.getBoolean("followEnabled", false))
		{
			this.workingOverrides.m_128473_("followPlayerUUID");
		}

		KCNetwork.CHANNEL.sendToServer(new C2S_UpdateNpcOverrides(this.npcEntityId, this.workingOverrides.m_6426_()));
		this.m_7379_();
	}

	private String toggleLabel(String label, boolean value)
	{
		return label + ": " + (value ? "ON" : "OFF");
	}

	/**
	 * These getters read workingOverrides first and otherwise return the caller's default. For
	 * booleans and patrolRadius, the callers pass constants rather than profileDefaults values.
	 */
	private boolean getBoolean(String key, boolean defaultValue)
	{
		return this.workingOverrides.m_128441_(key) ? this.workingOverrides.m_128471_(key) : defaultValue;
	}

	private int getInt(String key, int defaultValue)
	{
		return this.workingOverrides.m_128441_(key) ? this.workingOverrides.m_128451_(key) : defaultValue;
	}

	private double getDouble(String key, double defaultValue)
	{
		return this.workingOverrides.m_128441_(key) ? this.workingOverrides.m_128459_(key) : defaultValue;
	}

	private String getString(String key, String defaultValue)
	{
		return this.workingOverrides.m_128441_(key) ? this.workingOverrides.m_128461_(key) : defaultValue;
	}

	/**
	 * These getters read profileDefaults and fall back to the given value when the key is absent.
	 */
	private String getDefaultString(String key, String fallback)
	{
		return this.profileDefaults.m_128441_(key) ? this.profileDefaults.m_128461_(key) : fallback;
	}

	private double getDefaultDouble(String key, double fallback)
	{
		return this.profileDefaults.m_128441_(key) ? this.profileDefaults.m_128459_(key) : fallback;
	}

	private int getDefaultInt(String key, int fallback)
	{
		return this.profileDefaults.m_128441_(key) ? this.profileDefaults.m_128451_(key) : fallback;
	}

	// A value equal to its default is stored as no override at all
	private void setBooleanOverride(String key, boolean value, boolean defaultValue)
	{
		if (value == defaultValue)
		{
			this.workingOverrides.m_128473_(key);
		}
		else
		{
			this.workingOverrides.m_128379_(key, value);
		}
	}

	/**
	 * Uses the same rule as the boolean helper: an int equal to its default is deleted.
	 */
	private void setIntOverride(String key, int value, int defaultValue)
	{
		if (value == defaultValue)
		{
			this.workingOverrides.m_128473_(key);
		}
		else
		{
			this.workingOverrides.m_128405_(key, value);
		}
	}

	private void setDoubleOverride(String key, double value, double defaultValue)
	{
		// Uses a tolerance rather than ==, because stepped sums such as 0.1 * 3 are not exactly
		// equal to their decimal value.
		if (Math.abs(value - defaultValue) < 0.000001D)
		{
			this.workingOverrides.m_128473_(key);
		}
		else
		{
			this.workingOverrides.m_128347_(key, value);
		}
	}

	private CompoundTag getDefaultHomeTag()
	{
		// Without a profile home, 0,0,0 serves as the default, both for display and for the
		// equality check in the home button.
		if (this.profileDefaults.m_128441_("homePos"))
		{
			return this.profileDefaults.m_128469_("homePos");
		}

		CompoundTag home = new CompoundTag();
		home.m_128405_("x", 0);
		home.m_128405_("y", 0);
		home.m_128405_("z", 0);
		return home;
	}

	private String formatCombatValue(CombatField field)
	{
		double value = this.getDouble(field.key(), this.getDefaultDouble(field.key(), field.min()));
		// Decimal places follow the step size: 2 for speed, 1 for the 0–1 fields, 0 otherwise.
		// Locale.ROOT fixes the decimal point; for example, 0.06 shows as "0.06" and 20.0 shows as
		// "20".
		if ("movementSpeed".equals(field.key()))
		{
			return String.format(Locale.ROOT, "%.2f", value);
		}
		if ("knockbackResistance".equals(field.key()) || "comboPreference".equals(field.key()))
		{
			return String.format(Locale.ROOT, "%.1f", value);
		}

		return String.format(Locale.ROOT, "%.0f", value);
	}

	private int valueColor(String key)
	{
		// Gold when the key is stored in workingOverrides, gray otherwise; this matches the hint
		// line drawn in m_88315_.
		return this.workingOverrides.m_128441_(key) ? COLOR_VALUE_OVERRIDE : COLOR_VALUE_DEFAULT;
	}

	private static double clamp(double v, double min, double max)
	{
		return Math.max(min, Math.min(max, v));
	}

	private static double roundToStep(double value, double step)
	{
		// A non-positive step disables snapping and returns the value unchanged.
		if (step <= 0.0D)
		{
			return value;
		}
		return Math.round(value / step) * step;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers)
	{
		// On the General tab, key events go to the name box first, and the screen's default
		// handling runs only if the box does not consume them.
		if (this.activeTab == Tab.GENERAL && this.displayNameInput != null && this.displayNameInput.m_7933_(keyCode, scanCode, modifiers))
		{
			return true;
		}

		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_5534_(char codePoint, int modifiers)
	{
		// Typed characters are routed the same way as key presses.
		if (this.activeTab == Tab.GENERAL && this.displayNameInput != null && this.displayNameInput.m_5534_(codePoint, modifiers))
		{
			return true;
		}

		return super.m_5534_(codePoint, modifiers);
	}

	@Override
	public boolean m_7043_()
	{
		return false;
	}

	@Override
	public void m_88315_(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick)
	{
		this.m_280273_(gfx);

		// Body fill first, then a header strip 18 px tall, then 1 px outer borders and a gold line
		// under the header.
		gfx.m_280509_(this.left, this.top, this.right, this.bottom, BG_BODY);
		gfx.m_280509_(this.left, this.top, this.right, this.top + 18, BG_HEADER);

		gfx.m_280509_(this.left, this.top, this.right, this.top + 1, BORDER_OUTER);
		gfx.m_280509_(this.left, this.bottom - 1, this.right, this.bottom, BORDER_OUTER);
		gfx.m_280509_(this.left, this.top, this.left + 1, this.bottom, BORDER_OUTER);
		gfx.m_280509_(this.right - 1, this.top, this.right, this.bottom, BORDER_OUTER);
		gfx.m_280509_(this.left + 1, this.top + 18, this.right - 1, this.top + 19, BORDER_INNER);

		String activeTabName = switch (this.activeTab)
		{
			case AI -> "AI";
			case COMBAT -> "Combat";
			case STATS -> "Stats";
			case GENERAL -> "General";
		};
		gfx.m_280488_(this.f_96547_, "◈ NPC EDITOR  -  " + activeTabName, this.left + 8, this.top + 5, COLOR_VALUE_OVERRIDE);

		// Tab text is drawn before the super call, so widgets render on top of the panel.
		this.renderTabContent(gfx);

		gfx.m_280488_(this.f_96547_, "Gold = active override / Gray = default value", this.left + 16, this.bottom - 42, COLOR_HINT);

		super.m_88315_(gfx, mouseX, mouseY, partialTick);
	}

	private void renderTabContent(GuiGraphics gfx)
	{
		// Text rows start 4 px below the first widget row, and the extra +6 places the text about
		// midway down each 20 px button. Each value is centred on left + 300, between the - button
		// at left + 250 and the + button at left + 350.
		int rowY = this.top + 62;
		switch (this.activeTab)
		{
			case AI ->
			{
				gfx.m_280488_(this.f_96547_, "Patrol Enabled", this.left + 20, rowY + 6, COLOR_TEXT);
				// AI rows step by 30 to line up with the AI widget rows at top + 58, 88, 118 and
				// 148.
				rowY += 30;

				gfx.m_280488_(this.f_96547_, "Patrol Radius", this.left + 20, rowY + 6, COLOR_TEXT);
				String radius = String.valueOf(this.getInt("patrolRadius", 16));
				gfx.m_280488_(this.f_96547_, radius, this.left + 300 - (this.f_96547_.m_92895_(radius) / 2), rowY + 6, this.valueColor("patrolRadius"));
				rowY += 30;

				gfx.m_280488_(this.f_96547_, "Follow Player", this.left + 20, rowY + 6, COLOR_TEXT);
				rowY += 30;

				gfx.m_280488_(this.f_96547_, "Home Position", this.left + 20, rowY + 6, COLOR_TEXT);
				// Shows the stored home if present, otherwise the profile or 0,0,0 default.
				CompoundTag home = this.workingOverrides.m_128441_("homePos") ? this.workingOverrides.m_128469_("homePos") : this.getDefaultHomeTag();
				String homeText = home.m_128451_("x") + ", " + home.m_128451_("y") + ", " + home.m_128451_("z");
				gfx.m_280488_(this.f_96547_, homeText, this.left + 120, rowY + 6, this.valueColor("homePos"));
			}
			case COMBAT ->
			{
				for (CombatField field : COMBAT_FIELDS)
				{
					gfx.m_280488_(this.f_96547_, field.label(), this.left + 20, rowY + 6, COLOR_TEXT);
					String valueText = this.formatCombatValue(field);
					int valueX = this.left + 300 - (this.f_96547_.m_92895_(valueText) / 2);
					gfx.m_280488_(this.f_96547_, valueText, valueX, rowY + 6, this.valueColor(field.key()));
					rowY += 26;
				}
			}
			case STATS ->
			{
				for (StatField field : STAT_FIELDS)
				{
					gfx.m_280488_(this.f_96547_, field.label(), this.left + 20, rowY + 6, COLOR_TEXT);
					int value = this.getInt(field.key(), this.getDefaultInt(field.key(), 0));
					String valueText = String.valueOf(value);
					int valueX = this.left + 300 - (this.f_96547_.m_92895_(valueText) / 2);
					gfx.m_280488_(this.f_96547_, valueText, valueX, rowY + 6, this.valueColor(field.key()));
					rowY += 26;
				}
			}
			case GENERAL ->
			{
				gfx.m_280488_(this.f_96547_, "Display Name", this.left + 20, rowY + 6, COLOR_TEXT);
				// The display name is only written during Apply, so this marker reflects the state
				// at the time the screen was built, not the current text in the box.
				String marker = this.workingOverrides.m_128441_("displayName") ? "override" : "default";
				gfx.m_280488_(this.f_96547_, marker, this.left + 120, rowY + 6, this.valueColor("displayName"));
				rowY += 30;

				gfx.m_280488_(this.f_96547_, "Hostile Mode", this.left + 20, rowY + 6, COLOR_TEXT);
			}
		}
	}

	/**
	 * Key, label and the min, max and step bounds for one numeric combat row.
	 */
	private record CombatField(String key, String label, double min, double max, double step)
	{
	}

	/**
	 * Key and label for one integer stat row.
	 */
	private record StatField(String key, String label)
	{
	}
}
