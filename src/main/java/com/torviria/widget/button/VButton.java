/*
 * Builds a clickable frame around one centred, single-line TextView, reads its text, colour and
 * size from XML, and derives its colours in applyColors. Each colour setter stores its value and
 * then reruns applyColors, so theme-derived colours and the caller's overrides meet in one place.
 * A text colour or fill set by the caller always wins over the derived one.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Button of the component library: a rounded frame that holds the button's text view. Its text
 * and fill colours follow the theme's accent colour (or the night mode) unless the caller set
 * its own colours.
 */
public class VButton extends FrameLayout {
    // obtainStyledAttributes needs the attributes in ascending id order
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    /**
     * Mirrors the frame's pressed and enabled state through setDuplicateParentStateEnabled, so a
     * text ColorStateList can react to presses on the frame.
     */
    private final TextView buttonTextView;
    private boolean followColor = true;
    private int nightMode = -1;
    private ColorStateList customTextColors;
    /**
     * Null means unset, and the colour is then derived; a boxed Integer is used because every int
     * is a valid colour.
     */
    private Integer customFillColor;
    private Integer customStrokeColor;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonTextView = new TextView(context);
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setSingleLine(true);
        buttonTextView.setDuplicateParentStateEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The indexes follow ATTRS: 0 is textSize, 1 is textColor and 2 is text.
        CharSequence text = a.getText(2);
        if (text != null) {
            buttonTextView.setText(text);
        }
        if (a.hasValue(1)) {
            customTextColors = ColorStateList.valueOf(a.getColor(1, Color.BLACK));
        }
        if (a.hasValue(0)) {
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX, so the XML unit is not
            // applied a second time.
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
        }
        a.recycle();
        addView(buttonTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setClickable(true);
        setFocusable(true);
        // 12dp at the sides and 6dp above and below; at density 2 that is 24px and 12px, with a
        // 72px minimum height.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setMinimumHeight((int) (36 * getResources().getDisplayMetrics().density));
        applyColors();
    }

    public TextView getButtonTextView() {
        return buttonTextView;
    }

    public void setText(CharSequence text) {
        buttonTextView.setText(text);
        setContentDescription(text);
    }

    public CharSequence getText() {
        return buttonTextView.getText();
    }

    public void setTextColor(int color) {
        // Not followed by applyColors because only the text changes; later colour passes keep this
        // colour.
        customTextColors = ColorStateList.valueOf(color);
        buttonTextView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        customTextColors = colors;
        buttonTextView.setTextColor(colors);
    }

    public void setFillColor(int color) {
        customFillColor = color;
        applyColors();
    }

    /** A border of this colour round the fill. */
    public void setStrokeColor(int color) {
        customStrokeColor = color;
        applyColors();
    }

    /** Whether the button's colours follow the theme's accent colour. */
    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        applyColors();
    }

    /** Forces a night mode (Configuration.UI_MODE_NIGHT_YES/NO); -1 follows the configuration. */
    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
        applyColors();
    }

    public void applyColors() {
        // A forced mode (any value of 0 or more) wins; -1 reads the night bits of the current
        // configuration.
        boolean night = nightMode >= 0 ? nightMode == Configuration.UI_MODE_NIGHT_YES
                : (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
        int accent = followColor ? themeAccent() : 0xFF456FFF;
        buttonTextView.setTextColor(customTextColors != null ? customTextColors : ColorStateList.valueOf(accent));
        // A caller's background that is not a GradientDrawable is kept; only the library's own
        // background or an empty one is replaced.
        if (getBackground() == null || getBackground() instanceof GradientDrawable) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(18 * getResources().getDisplayMetrics().density);
            bg.setColor(customFillColor != null ? customFillColor
                    : night ? 0x1FFFFFFF : (accent & 0x00FFFFFF) | 0x1A000000);
            if (customStrokeColor != null) {
                // One dp rounded to whole pixels, for example 3px at density 2.75.
                bg.setStroke(Math.round(getResources().getDisplayMetrics().density), customStrokeColor);
            }
            super.setBackground(bg);
        }
    }

    private int themeAccent() {
        TypedValue value = new TypedValue();
        // resolveRefs true follows a reference through to its colour. Only a literal colour int is
        // used, so a colour state list or a missing attribute falls back to the default.
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF456FFF;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        buttonTextView.setEnabled(enabled);
        // The whole frame, text and background together, fades to 30% when disabled.
        setAlpha(enabled ? 1f : 0.3f);
    }
}
