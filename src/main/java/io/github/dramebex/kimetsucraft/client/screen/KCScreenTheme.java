/*
 * Supplies shared color constants and rectangle-drawing helpers for the mod's screens, plus
 * factory methods for a themed button and a themed slider. Each helper draws only filled
 * rectangles through m_280509_: panels and cards lay down a background first, then 1 px strips
 * along the edges on top of it. ButtonVariant bundles the five colors a button uses, and
 * ThemedButton chooses among them by hover state, replacing them when the button is inactive.
 * Slider maps between a stored 0..1 fraction and a caller-given range with optional step snapping,
 * and shows the formatted value as its own label.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Shared colors and drawing helpers for the mod's config screens: framed
 * panels, header bars, cards, separators, and themed buttons and sliders.
 */
public final class KCScreenTheme {

    public static final int BG_BODY = -267318005;
    public static final int BG_HEADER = -266727416;
    public static final int BG_SECTION = -870903537;
    public static final int BG_CARD = -1341124592;
    public static final int BG_ICON_SURFACE = -7370110;

    public static final int BORDER_OUTER = -7640812;
    public static final int BORDER_INNER = -3893974;
    public static final int BORDER_SUBTLE = 1429418803;

    public static final int COLOR_TEXT = -1118482;
    public static final int COLOR_HINT = -6648457;
    public static final int COLOR_MUTED = -4212568;
    public static final int COLOR_ACCENT = -12182;
    public static final int COLOR_SUCCESS = -8724358;
    public static final int COLOR_WARNING = -13990;
    public static final int COLOR_ERROR = -34182;

    public static final int COLOR_SCROLLBAR_TRACK = 1157627903;
    public static final int COLOR_SCROLLBAR_THUMB = -1429957334;

    private KCScreenTheme() {
    }

    /**
     * Panel background plus a 1 px border frame.
     */
    public static void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        // The border strips are drawn after the fill so they cover its outer 1 px; each strip
        // spans a full edge, so each corner pixel is painted twice.
        int x2 = x + w;
        int y2 = y + h;
        gfx.m_280509_(x, y, x2, y2, BG_BODY);
        gfx.m_280509_(x, y, x2, y + 1, BORDER_OUTER);
        gfx.m_280509_(x, y2 - 1, x2, y2, BORDER_OUTER);
        gfx.m_280509_(x, y, x + 1, y2, BORDER_OUTER);
        gfx.m_280509_(x2 - 1, y, x2, y2, BORDER_OUTER);
    }

    /**
     * Header band: header fill plus a bottom hairline in the inner border color.
     */
    public static void drawHeader(GuiGraphics gfx, int x, int y, int w, int headerH) {
        // Starts 1 px inside the left, top and right edges so that a drawPanel border at the same
        // origin stays visible. The hairline sits directly below the band, at y + headerH.
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + headerH, BG_HEADER);
        gfx.m_280509_(x + 1, y + headerH, x + w - 1, y + headerH + 1, BORDER_INNER);
    }

    /**
     * Framed card well with a faint border.
     */
    public static void drawCard(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, BG_CARD);
        gfx.m_280509_(x, y, x + w, y + 1, BORDER_SUBTLE);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, BORDER_SUBTLE);
        gfx.m_280509_(x, y, x + 1, y + h, BORDER_SUBTLE);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, BORDER_SUBTLE);
    }

    /**
     * Accent card: same well, but bordered in the inner border color.
     */
    public static void drawAccentCard(GuiGraphics gfx, int x, int y, int w, int h) {
        // Same geometry as drawCard; only the edge color differs.
        gfx.m_280509_(x, y, x + w, y + h, BG_CARD);
        gfx.m_280509_(x, y, x + w, y + 1, BORDER_INNER);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, BORDER_INNER);
        gfx.m_280509_(x, y, x + 1, y + h, BORDER_INNER);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, BORDER_INNER);
    }

    /**
     * Backing surface for item icons: a light top edge and shaded left,
     * bottom and right edges.
     */
    public static void drawIconSurface(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, BG_ICON_SURFACE);
        gfx.m_280509_(x, y, x + w, y + 1, 0x44FFFFFF);
        gfx.m_280509_(x, y, x + 1, y + h, 0x33000000);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0x55000000);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0x55000000);
    }

    /**
     * 1 px horizontal hairline.
     */
    public static void drawSeparator(GuiGraphics gfx, int x, int y, int w) {
        gfx.m_280509_(x, y, x + w, y + 1, BORDER_INNER);
    }

    /**
     * 1 px dim hairline.
     */
    public static void drawSubtleSeparator(GuiGraphics gfx, int x, int y, int w) {
        gfx.m_280509_(x, y, x + w, y + 1, BORDER_SUBTLE);
    }

    /**
     * Each constant's five ints are, in order, the fill, hover fill, border, text and hover text
     * colors. ThemedButton reads them directly and ignores them when the button is inactive.
     */
    public enum ButtonVariant {
        CONTROL(1429282579, 2001811486, -3893974, -4212568, -1118482),
        SECONDARY(1714494736, -2008995816, -3893974, -1118482, -12182),
        PRIMARY(-2008930551, -1436930293, -12182, -1118482, -7260),
        PRIMARY_EMPHASIS(-1722668024, -1150600692, -8054, -1118482, -56);

        final int fillColor;
        final int hoverFillColor;
        final int borderColor;
        final int textColor;
        final int hoverTextColor;

        ButtonVariant(
                int fillColor,
                int hoverFillColor,
                int borderColor,
                int textColor,
                int hoverTextColor
        ) {
            this.fillColor = fillColor;
            this.hoverFillColor = hoverFillColor;
            this.borderColor = borderColor;
            this.textColor = textColor;
            this.hoverTextColor = hoverTextColor;
        }
    }

    /**
     * Themed replacement for vanilla {@link Button}.
     */
    public static Button createButton(
            int x,
            int y,
            int w,
            int h,
            Component label,
            Button.OnPress onPress,
            ButtonVariant variant
    ) {
        // The hover and inactive looks come from ThemedButton's own draw method, while presses
        // still go to onPress through the Button constructor.
        return new ThemedButton(x, y, w, h, label, onPress, variant);
    }

    /**
     * Default variant: {@link ButtonVariant#SECONDARY}.
     */
    public static Button createButton(
            int x,
            int y,
            int w,
            int h,
            Component label,
            Button.OnPress onPress
    ) {
        return createButton(x, y, w, h, label, onPress, ButtonVariant.SECONDARY);
    }

    /**
     * Themed horizontal slider sharing the button look; its label doubles
     * as the widget message, rendered by the custom draw.
     */
    public static Slider createSlider(
            int x,
            int y,
            int w,
            int h,
            double min,
            double max,
            double step,
            double value,
            DoubleFunction<String> formatter,
            DoubleConsumer onChange
    ) {
        return new Slider(x, y, w, h, min, max, step, value, formatter, onChange);
    }

    // ------------------------------------------------------------------
    // Themed slider
    // ------------------------------------------------------------------
    public static final class Slider extends AbstractSliderButton {

        private final double min;
        private final double max;
        private final double step;
        private final DoubleFunction<String> formatter;
        private final DoubleConsumer onChange;
        /**
         * Set only while setRawValue runs; m_5697_ checks it and skips onChange while it is set.
         */
        private boolean suppressCallback;

        private Slider(
                int x,
                int y,
                int w,
                int h,
                double min,
                double max,
                double step,
                double value,
                DoubleFunction<String> formatter,
                DoubleConsumer onChange
        ) {
            // The super constructor gets an empty message and 0.0. The real fraction and label are
            // set right after the fields are assigned, because normalize and m_5695_ read min, max
            // and formatter.
            super(x, y, w, h, Component.m_237119_(), 0.0);
            this.min = min;
            this.max = max;
            this.step = step;
            this.formatter = formatter;
            this.onChange = onChange;
            this.f_93577_ = normalize(value);
            m_5695_();
        }

        public double getRawValue() {
            // Converts the stored fraction back into the range, then snaps it. With min 0, max 1,
            // step 0.25 and fraction 0.6, the value 0.6 becomes round(2.4) = 2 steps, which gives
            // 0.5.
            return quantize(min + f_93577_ * (max - min));
        }

        /**
         * Set the value without firing the change callback.
         */
        public void setRawValue(double raw) {
            suppressCallback = true;
            f_93577_ = normalize(raw);
            m_5695_();
            suppressCallback = false;
        }

        private double normalize(double raw) {
            // A zero or inverted range maps every value to fraction 0.0 instead of dividing by
            // zero or by a negative span. Otherwise out-of-range input is clamped to the ends: min
            // 10, max 20 and raw 25 give 1.0.
            return max <= min ? 0.0 : Mth.m_14008_((raw - min) / (max - min), 0.0, 1.0);
        }

        private double quantize(double raw) {
            // A step of zero or less turns snapping off, and the value is only clamped.
            if (step <= 0.0) {
                return Mth.m_14008_(raw, min, max);
            }
            // Steps are counted from min, not from zero: with min 1 and step 2, a raw 4.2 gives 1
            // + round(1.6) * 2 = 5.
            return Mth.m_14008_(min + Math.round((raw - min) / step) * step, min, max);
        }

        @Override
        protected void m_5695_() {
            // The label always shows the snapped value, so it matches what getRawValue and
            // onChange report.
            m_93666_(Component.m_237113_(formatter.apply(getRawValue())));
        }

        @Override
        protected void m_5697_() {
            if (!suppressCallback) {
                onChange.accept(getRawValue());
            }
        }

        @Override
        public void m_87963_(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = m_198029_();
            int x = m_252754_();
            int y = m_252907_();
            int x2 = x + f_93618_;
            int y2 = y + f_93619_;
            // When f_93623_ is false, every part uses fixed dim colors and the hover response is
            // lost.
            int track = f_93623_ ? 1429282579 : 1144005146;
            int fill = f_93623_ ? (hovered ? -1436930293 : -2008930551) : 1145055768;
            int border = f_93623_ ? BORDER_INNER : 1717914151;
            int handle = f_93623_ ? COLOR_ACCENT : -8029592;
            int textColor = f_93623_ ? (hovered ? -7260 : COLOR_TEXT) : -8029592;

            gfx.m_280509_(x, y, x2, y2, track);
            // The fill grows with the fraction across the inner width minus 2 px; on a 100 px
            // slider at 0.5 it covers 49 px.
            gfx.m_280509_(x + 1, y + 1, x + 1 + (int) Math.round((f_93618_ - 2) * f_93577_), y2 - 1, fill);
            gfx.m_280509_(x, y, x2, y + 1, border);
            gfx.m_280509_(x, y2 - 1, x2, y2, border);
            gfx.m_280509_(x, y, x + 1, y2, border);
            gfx.m_280509_(x2 - 1, y, x2, y2, border);

            // Scales by width - 4 so the 4 px handle stays inside the track; at fraction 1 it
            // spans x + width - 4 to x + width.
            int handleX = x + (int) Math.round(f_93577_ * (f_93618_ - 4));
            gfx.m_280509_(handleX, y, handleX + 4, y2, handle);

            Minecraft mc = Minecraft.m_91087_();
            gfx.m_280137_(
                    mc.f_91062_,
                    m_6035_().getString(),
                    x + f_93618_ / 2,
                    y + (f_93619_ - 8) / 2,
                    textColor
            );
        }
    }

    // ------------------------------------------------------------------
    // Themed button
    // ------------------------------------------------------------------
    private static final class ThemedButton extends Button {

        private final ButtonVariant variant;

        ThemedButton(
                int x,
                int y,
                int width,
                int height,
                Component message,
                Button.OnPress onPress,
                ButtonVariant variant
        ) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
            this.variant = variant;
        }

        @Override
        protected void m_87963_(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = m_198029_();
            // Hover switches the fill and text colors; the border keeps the same color in both
            // states.
            int fill = hovered ? variant.hoverFillColor : variant.fillColor;
            int border = variant.borderColor;
            int textColor = hovered ? variant.hoverTextColor : variant.textColor;

            // When f_93623_ is false, all three colors are replaced by fixed dim ones whatever the
            // hover state, though the highlight band below still follows hover.
            if (!f_93623_) {
                fill = 1144005146;
                border = 1717914151;
                textColor = -8029592;
            }

            int bx = m_252754_();
            int by = m_252907_();
            int bx2 = bx + f_93618_;
            int by2 = by + f_93619_;
            gfx.m_280509_(bx, by, bx2, by2, fill);
            gfx.m_280509_(bx, by, bx2, by + 1, border);
            gfx.m_280509_(bx, by2 - 1, bx2, by2, border);
            gfx.m_280509_(bx, by, bx + 1, by2, border);
            gfx.m_280509_(bx2 - 1, by, bx2, by2, border);

            // Faint translucent highlight band along the top edge.
            gfx.m_280509_(bx + 1, by + 1, bx2 - 1, by + 3, hovered ? 0x33FFFFFF : 0x1AFFFFFF);

            // Trim long labels so they fit inside the button.
            Minecraft mc = Minecraft.m_91087_();
            int tx = bx + f_93618_ / 2;
            int ty = by + (f_93619_ - 8) / 2;
            // The padding is a third of the width, bounded to 2..10 px: a 108 px button gets 10, a
            // 15 px button 5 and a 4 px button 2. The label is cut to the width minus that padding
            // and drawn centered, with (height - 8) / 2 giving 7 px of top offset on a 22 px
            // button.
            int textPad = Math.min(10, Math.max(2, f_93618_ / 3));
            gfx.m_280137_(
                    mc.f_91062_,
                    mc.f_91062_.m_92834_(m_6035_().getString(), f_93618_ - textPad),
                    tx,
                    ty,
                    textColor
            );
        }
    }
}
