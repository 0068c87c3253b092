/*
 * Supplies the library's level style as the default for the tick seek bar's constructors. When the
 * default minimum height is applied, it also sets currentTrackHeight to the theme's minimum
 * height. Its two touch-tracking overrides only forward to BaseAbsSeekbar, and its nested
 * interfaces declare no members.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.core.utils.VResUtils;

public abstract class VAbsSeekbar extends BaseAbsSeekbar {

    /**
     * Both shorter constructors pass the level style. The two-argument one passes it in the
     * style-attribute slot as well.
     */
    public VAbsSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int styleAttr) {
        this(context, attrs, styleAttr, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbar(Context context, AttributeSet attrs, int styleAttr, int defStyle) {
        super(context, attrs, styleAttr, defStyle);
    }

    @Override
    void startTrackingTouch() {
        super.startTrackingTouch();
    }

    @Override
    void stopTrackingTouch() {
        super.stopTrackingTouch();
    }

    @Override
    protected void applyDefaultMinHeight() {
        super.applyDefaultMinHeight();
        currentTrackHeight = VResUtils.getDimensionPixelSize(themeContext, R.dimen.vigour_seekbar_minHeight);
    }

    public interface TickListener {

    }

    /** The older listener type of the library; the bar takes it and keeps its own listener. */
    public interface OnSeekBarChangeListener {
    }


}
