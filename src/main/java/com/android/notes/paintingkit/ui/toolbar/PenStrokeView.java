/*
 * Shows a pen stroke preview: a drawable picked by PenViewConfig for the pen type and stroke
 * level, set to the pen alpha and tinted with the pen color. Starting values come from XML
 * attributes. Each setter changes one or more of these fields and then rebuilds the image through
 * updateDrawable.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.entity.PenViewConfig;
import com.android.notes.utils.LogUtils2;

public class PenStrokeView extends AppCompatImageView {
    /**
     * Default pen type here, and also the progress type that puts PenSettingProgressView in size
     * mode.
     */
    static final int STROKE_SIZE = 1;
    private int penAlpha;
    private int penLevel;
    private int penType;
    private int penStrokeColor;

    public PenStrokeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenStrokeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Defaults are level 0, alpha 255 and black. If reading throws, the error is logged and the
     * image is still built from the fields as they stand.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitPenStrokeView);

            penType = typedArray.getInt(R.styleable.PaintingkitPenStrokeView_paintingkit_pen_type, STROKE_SIZE);
            penLevel = typedArray.getInt(R.styleable.PaintingkitPenStrokeView_paintingkit_pen_level, 0);
            penAlpha = typedArray.getInt(R.styleable.PaintingkitPenStrokeView_paintingkit_pen_alpha_value, 255);
            penStrokeColor = typedArray.getColor(R.styleable.PaintingkitPenStrokeView_paintingkit_pen_stroke_color, Color.BLACK);

        } catch (Exception e) {
            LogUtils2.error("PenStrokeView", e.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        updateDrawable();
    }

    public int getCurPenStrokeAlpha() {
        return penAlpha;
    }

    public int getCurPenStrokeColor() {
        return penStrokeColor;
    }

    public int getCurPenStrokeLevel() {
        return penLevel;
    }

    /**
     * progress is turned into a color by PenUtils.getPenColor, and curAlpha out of
     * penStrokeAlphaMax is turned into a drawable alpha by PenUtils.getPenAlpha.
     */
    public void setPenColorAndAlpha(int progress, int curAlpha, int penStrokeAlphaMax) {
        penStrokeColor = PenUtils.getPenColor(progress);
        penAlpha = PenUtils.getPenAlpha(curAlpha, penStrokeAlphaMax, false);
        updateDrawable();
    }

    /**
     * Takes the color, alpha and level from penData through the same PenUtils conversions as
     * setPenColorAndAlpha, then rebuilds the image once.
     */
    public void setPen(PenData penData) {
        penStrokeColor = PenUtils.getPenColor(penData.getColor());
        penAlpha = PenUtils.getPenAlpha(penData.getAlpha(), penData.getAlphaMax(), false);
        penLevel = penData.getLevel();
        updateDrawable();
    }

    /**
     * Takes the drawable alpha directly, from 0 to 255, without the conversion that
     * setPenColorAndAlpha applies.
     */
    public void setPenStrokeAlpha(final int alpha) {
        penAlpha = alpha;
        updateDrawable();
    }

    public void setPenStrokeLevel(final int strokeLevel) {
        penLevel = strokeLevel;
        updateDrawable();
    }

    public void setPenStrokeType(final int strokeType) {
        penType = strokeType;
        updateDrawable();
    }

    private void updateDrawable() {
        final PenViewConfig config = PenViewConfig.getPenViewConfig(penType);

        // When the config has no positive resource for this level, nothing is changed and the
        // previous image stays.
        final Integer resId = config.getStrokeLevelId(penLevel);
        if (resId != null && resId > 0 && mContext != null) {
            // mutate gives this drawable its own state, so the alpha and tint do not spread to
            // other drawables loaded from the same resource.
            final Drawable drawable = mContext.getDrawable(resId).mutate();
            drawable.setAlpha(penAlpha);
            drawable.setTint(penStrokeColor);
            setImageDrawable(drawable);
        }
    }

}
