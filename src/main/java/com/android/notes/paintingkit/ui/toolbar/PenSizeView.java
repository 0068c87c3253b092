/*
 * Shows one pen size choice as an icon taken from a day or a night table, indexed by pen size,
 * with a highlight background when selected. Size and selection are read from XML attributes first
 * and can be changed later; each setter swaps the icon or the background and then invalidates. The
 * night table is used when night style is forced with setIsUseNightModeStyle or when the system is
 * in night mode. Changing the style refreshes both the icon and the background.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils2;

public class PenSizeView extends FrameLayout {
    private boolean selected;
    /**
     * Forces night style; false falls back to the system night mode check.
     */
    private boolean nightModeStyle;

    private ImageView penImageView;
    /**
     * Index into the icon tables, so valid values run from 0 to 19.
     */
    private int penSize;
    /**
     * Inflating with attachToRoot returns this view, so this field holds the view itself, and its
     * background is the selection highlight.
     */
    private View penContainerView;
    /**
     * Entries from index 9 onward repeat the size 9 icon. This table has 20 entries, matching the
     * night table.
     */
    private int[] dayIcons = new int[] {
            R.drawable.dynamic_area_pen_size_0,
            R.drawable.dynamic_area_pen_size_1,
            R.drawable.dynamic_area_pen_size_2,
            R.drawable.dynamic_area_pen_size_3,
            R.drawable.dynamic_area_pen_size_4,
            R.drawable.dynamic_area_pen_size_5,
            R.drawable.dynamic_area_pen_size_6,
            R.drawable.dynamic_area_pen_size_7,
            R.drawable.dynamic_area_pen_size_8,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9,
            R.drawable.dynamic_area_pen_size_9
    };

    /**
     * Same order and length as dayIcons, so one size value indexes either table.
     */
    private int[] nightIcons = new int[] {
            R.drawable.dynamic_area_pen_size_night_0,
            R.drawable.dynamic_area_pen_size_night_1,
            R.drawable.dynamic_area_pen_size_night_2,
            R.drawable.dynamic_area_pen_size_night_3,
            R.drawable.dynamic_area_pen_size_night_4,
            R.drawable.dynamic_area_pen_size_night_5,
            R.drawable.dynamic_area_pen_size_night_6,
            R.drawable.dynamic_area_pen_size_night_7,
            R.drawable.dynamic_area_pen_size_night_8,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
            R.drawable.dynamic_area_pen_size_night_9,
    };

    public PenSizeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Defaults are size 1 and not selected; attribute errors are logged and the defaults are kept.
     * The icon and background are applied only after the layout is inflated, because both need the
     * inflated views.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitPenSizeView);
            penSize = typedArray.getInt(R.styleable.PaintingkitPenSizeView_pen_size, 1);
            selected = typedArray.getBoolean(R.styleable.PaintingkitPenSizeView_is_selected, false);
        } catch (Exception e) {
            LogUtils2.warn("PenSizeView", "init:", e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        penContainerView = LayoutInflater.from(context).inflate(R.layout.painting_kit_pen_size_layout, this, true);
        penImageView = findViewById(R.id.iv_dynamic_area_pen_size);
        penImageView.setImageResource(getIsUseNightModeStyle() ? nightIcons[penSize] : dayIcons[penSize]);
        penContainerView.setBackground(selected ? (getIsUseNightModeStyle() ? mContext.getDrawable(R.drawable.dynamic_area_size_bg_night) : mContext.getDrawable(R.drawable.dynamic_area_size_bg)) : null);
    }

    public boolean isPenSelected() {
        return selected;
    }

    /**
     * An OR, so passing false to setIsUseNightModeStyle cannot turn night style off while the
     * system is in night mode.
     */
    public boolean getIsUseNightModeStyle() {
        return nightModeStyle || ViewUtils2.isNightMode(mContext);
    }

    public int getPenSize() {
        return penSize;
    }

    /**
     * The icon and the background both depend on the style, so both are reapplied.
     */
    public void setIsUseNightModeStyle(boolean nightModeStyle) {
        this.nightModeStyle = nightModeStyle;
        penImageView.setImageResource(getIsUseNightModeStyle() ? nightIcons[penSize] : dayIcons[penSize]);
        penContainerView.setBackground(selected ? (getIsUseNightModeStyle() ? mContext.getDrawable(R.drawable.dynamic_area_size_bg_night) : mContext.getDrawable(R.drawable.dynamic_area_size_bg)) : null);
        invalidate();
    }

    public void setPenSize(int penSize) {
        // Out-of-range sizes are logged and ignored, and the current icon stays; for example, 20
        // is rejected because both tables hold 20 entries.
        if (penSize < 0 || penSize >= (getIsUseNightModeStyle() ? nightIcons.length : dayIcons.length)) {
            LogUtils2.error("PenSizeView", "setPenSize: wrong size = " + penSize);
            return;
        }
        this.penSize = penSize;
        penImageView.setImageResource(getIsUseNightModeStyle() ? nightIcons[penSize] : dayIcons[penSize]);
        invalidate();
    }

    /**
     * Stores the flag that isPenSelected reads, and shows or clears the highlight background,
     * choosing its day or night variant the same way as the icon.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        penContainerView.setBackground(selected ? (getIsUseNightModeStyle() ? mContext.getDrawable(R.drawable.dynamic_area_size_bg_night) : mContext.getDrawable(R.drawable.dynamic_area_size_bg)) : null);
        invalidate();
    }
}
