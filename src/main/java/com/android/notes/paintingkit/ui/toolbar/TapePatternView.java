package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.notes.paintingkit.common.entity.PenData;

/**
 * A swatch of one tape pattern: it shows the pattern's image and is selected while the tape
 * draws with it. In night style it is drawn a little dimmer.
 */
public class TapePatternView extends ImageView {
    private int patternIndex = -1;

    public TapePatternView(Context context) {
        this(context, null);
    }

    public TapePatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapePatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    /** Shows the pattern; an index outside the patterns shows none. */
    public void setCurPatternIndex(int index) {
        patternIndex = index;
        if (index >= 0 && index < PenData.getTapePatterns().size()) {
            setImageResource(PenData.getTapePatterns().get(index));
        } else {
            setImageDrawable(null);
        }
    }

    /** Whether the tape draws with this swatch's pattern. */
    public boolean isPenSelected() {
        return isSelected();
    }

    public void setIsUseNightModeStyle(boolean nightMode) {
        setImageAlpha(nightMode ? 204 : 255);
    }
}
