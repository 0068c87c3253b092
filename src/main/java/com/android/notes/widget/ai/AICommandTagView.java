/*
 * Builds the small rounded tag that labels a chosen AI command, holding two stacked layouts, each
 * with an icon and a title. The primary layout gets a background tinted from the theme color, and
 * the secondary layout has none. Callers fill the layouts through the two setters, then cross-fade
 * between them with setViewAlpha and setViewScale. While that runs they flag it with
 * setIsAnimating, so getVisibleWidth reports the live animated size instead of the measured one.
 */
package com.android.notes.widget.ai;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;

import theme.ThemeColorManager;

public class AICommandTagView extends RelativeLayout {
    public LinearLayout primaryLayout;
    public LinearLayout secondaryLayout;
    public ImageView leadingIcon;
    public TextView leadingText;
    public TextView measureText;
    public ImageView trailingIcon;
    public TextView trailingText;
    /**
     * Set only through setIsAnimating; it switches getVisibleWidth between the live widths of the
     * two layouts and the measured width.
     */
    private boolean animating = false;

    public AICommandTagView(Context context) {
        super(context);
        inflate(getContext(), R.layout.ai_create_input_text_child, this);
        this.primaryLayout = (LinearLayout) findViewById(R.id.child_layout);
        this.secondaryLayout = (LinearLayout) findViewById(R.id.human_child_layout);
        this.leadingIcon = (ImageView) findViewById(R.id.child_icon);
        this.leadingText = (TextView) findViewById(R.id.child_title_text);
        this.measureText = (TextView) findViewById(R.id.measure_text);
        this.trailingIcon = (ImageView) findViewById(R.id.human_child_icon);
        this.trailingText = (TextView) findViewById(R.id.human_child_title_text);
        FontUtils.applyFontWithPath(this.leadingText.getPaint(), FontUtils.FontWeight.OOS4_W500, false, FontUtils.getDefaultFontPath());
        FontUtils.applyFontWithPath(this.trailingText.getPaint(), FontUtils.FontWeight.OOS4_W500, false, FontUtils.getDefaultFontPath());
        // The measure text gets the lighter weight, and getVisibleWidth subtracts its measured
        // width, so its font changes the width the tag reports.
        FontUtils.applyFontWithPath(this.measureText.getPaint(), FontUtils.FontWeight.OOS4_W400, false, FontUtils.getDefaultFontPath());
        VRoundedCornerDrawable backgroundDrawable = new VRoundedCornerDrawable();
        backgroundDrawable.setRadius(DensityUtils.dpToPx(4.0f));
        int color = ThemeColorManager.getInstance().getThemeColor(true);
        // An alpha of 26 out of 255 gives about 10% opacity while keeping the theme color's RGB
        // channels; a theme of 0xFF3366FF becomes 0x1A3366FF.
        backgroundDrawable.setColor(Color.argb(26, Color.red(color), Color.green(color), Color.blue(color)));
        backgroundDrawable.setDrawG2RoundRectRadii(true);
        this.primaryLayout.setBackground(backgroundDrawable);
    }

    public void setTrailingContent(String tagName, Drawable tagIcon) {
        this.trailingText.setText(tagName);
        this.trailingIcon.setImageDrawable(tagIcon);
    }

    public void setLeadingContent(String tagName, Drawable tagIcon) {
        this.leadingText.setText(tagName);
        this.leadingIcon.setImageDrawable(tagIcon);
    }

    public int getVisibleWidth() {
        // While animating, the layouts' current widths follow the animation, so the result is the
        // wider of the two plus 6dp. Layouts of 120px and 90px at density 3, where 6dp is 18px,
        // give 138. At rest the result is the measured width minus the measure text's measured
        // width.
        if (this.animating) {
            return DisplayUtils.dpToPx(getContext(), 6) + Math.max(this.secondaryLayout.getWidth(), this.primaryLayout.getWidth());
        }
        return getMeasuredWidth() - this.measureText.getMeasuredWidth();
    }

    public void setIsAnimating(boolean animate) {
        this.animating = animate;
    }

    public void setViewAlpha(float alpha) {
        // The two layouts fade in opposite directions: alpha 0.3 shows the primary layout at 0.3
        // and the secondary at 0.7, so running alpha from 0 to 1 swaps which one is visible.
        this.secondaryLayout.setAlpha(1.0f - alpha);
        this.primaryLayout.setAlpha(alpha);
    }

    public void setViewScale(float scale) {
        // The primary layout scales down from a 1.2 base and the secondary from 1.0. Scale 0.2
        // brings the primary to 1.0 and the secondary to 0.8, while scale 0 leaves the primary
        // enlarged.
        this.primaryLayout.setScaleX(1.2f - scale);
        this.primaryLayout.setScaleY(1.2f - scale);
        this.secondaryLayout.setScaleX(1.0f - scale);
        this.secondaryLayout.setScaleY(1.0f - scale);
    }
}
