/*
 * Shows a pen setting as a seek bar with a value label, in one of two modes chosen by the progress
 * type attribute: size levels or alpha. The constructor reads the type and bar color, then
 * inflates the layout, draws a round shadowed thumb and builds the bar's layered drawable for that
 * mode. Callers seed the bar through setPenSizeLevel or setCurAlphaProgress. User drags then
 * update the label and the cached level or alpha and are reported to the listener, with a separate
 * call when the touch ends. setPenType must come before setPenSizeLevel, because the ratio of
 * steps per size level is read from the pen type there.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.DensityUtils2;

public class PenSettingProgressView extends FrameLayout {
    private SeekBar seekBar;

    private TextView progressText;
    /**
     * Receives user changes only; while it is null, drags still move the bar but the label and the
     * cached level or alpha are not updated.
     */
    private OnSettingChangeListener progressChangedListener;
    /**
     * Equal to PenStrokeView.STROKE_SIZE for size mode; any other value gives alpha mode.
     */
    private int progressType;
    /**
     * Color of the filled part of the bar: it tints the size layer or ends the alpha gradient.
     */
    private int progressBarColor;

    /**
     * Current size level, -1 until setPenSizeLevel or a drag sets it.
     */
    private int sizeLevel = -1;
    /**
     * Seek bar steps per size level; with the default 10 the bar runs from 0 to 90, giving levels
     * 0 to 9.
     */
    private float sizeLevelRatio = 10.0f;
    /**
     * Number shown for each level, indexed by level; when absent or too short, the label shows the
     * level plus one.
     */
    private int[] displayPenSizeList;
    /**
     * Last alpha progress in seek bar units, -1 until set.
     */
    private int curAlpha = -1;
    /**
     * Read only by setPenSizeLevel to look up the size ratio.
     */
    private int penType;

    /**
     * Size events carry the rounded level and alpha events the raw progress. The alpha methods
     * default to no-ops, so a size-only listener need not implement them. The Changed methods fire
     * on each user step, and the Finished methods fire once when the touch ends.
     */
    public interface OnSettingChangeListener {
        void onSizeChanged(int sizeLevel);
        default void onAlphaChanged(int progress) {

        }

        void onSizeChangeFinished(int sizeLevel);
        default void onAlphaChangeFinished(final int progress, final int progressPercent) {

        }
    }

    public PenSettingProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenSettingProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * For example, level 0 with no display list gives "1".
     */
    private String getSizeProgressTextValue() {
        final int sizeValue;
        if (displayPenSizeList != null && sizeLevel < displayPenSizeList.length) {
            sizeValue = displayPenSizeList[sizeLevel];
        } else {
            sizeValue = sizeLevel + 1;
        }
        return String.valueOf(sizeValue);
    }

    /**
     * Draws a white anti-aliased circle of the thumb radius, centered in a bitmap of the thumb
     * size, with a shadow layer of the shadow color; the space between the circle and the bitmap
     * edge is where the shadow appears.
     */
    private Bitmap getThumb() {
        final int thumbWidth = getResources().getDimensionPixelOffset(R.dimen.paintingkit_progress_bar_thumb_width);
        final int thumbHeight = getResources().getDimensionPixelOffset(R.dimen.paintingkit_progress_bar_thumb_height);
        final float thumbRadius = getResources().getDimension(R.dimen.paintingkit_progress_bar_thumb_radius);
        final float thumbShadowRadius = getResources().getDimension(R.dimen.paintingkit_progress_bar_thumb_radius_shadow);
        final int thumbShadowColor = getResources().getColor(R.color.paintingkit_progress_bar_thumb_shadow_color);
        final Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(thumb);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(thumbShadowRadius, 0, 0, thumbShadowColor);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbWidth / 2.0f, thumbHeight / 2.0f, thumbRadius, paint);

        return thumb;
    }

    private void initView(@NonNull Context context) {
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        // With attachToRoot true, inflate returns the root, so contentView is this view itself and
        // the next line clears its own background.
        final ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.paintingkit_pen_setting_progress_view, this, true);
        contentView.setBackground(null);
        seekBar = contentView.findViewById(R.id.pen_setting_seek_bar);
        progressText = contentView.findViewById(R.id.pen_setting_text);

        ViewUtils2.setViewFlag(this, 0);
        ViewUtils2.setViewFlag(seekBar, 0);
        ViewUtils2.setViewFlag(progressText, 0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code, as in setPenSizeLevel and setCurAlphaProgress, is
                // ignored, so it never echoes back to the listener.
                if (!fromUser) {
                    return;
                }

                if (progressChangedListener != null) {
                    if (progressType == PenStrokeView.STROKE_SIZE) {
                        // The seek bar runs sizeLevelRatio steps per size level
                        final float tempSizeLevel = 1.0f * progress / sizeLevelRatio;
                        // Rounds to the nearest level: with a ratio of 10, progress 34 gives 3.4
                        // and level 3, while 35 gives 3.5 and level 4.
                        sizeLevel = Math.round(tempSizeLevel);

                        progressText.setText(getSizeProgressTextValue());
                        progressChangedListener.onSizeChanged(sizeLevel);
                    } else {
                        curAlpha = seekBar.getProgress();
                        // Percent of the bar, truncated: progress 128 of max 255 gives 50.19,
                        // shown as 50.
                        final int progressNum = (int) (1.0f * curAlpha / seekBar.getMax() * 100);
                        String result = String.format(getResources().getString(R.string.paintingkit_progress_value), progressNum);
                        progressText.setText(result);
                        progressChangedListener.onAlphaChanged(curAlpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (progressChangedListener != null) {
                    if (progressType == PenStrokeView.STROKE_SIZE) {
                        // Recomputes from the final thumb position, so the finished event reports
                        // the level where the thumb stopped.
                        final float tempSizeLevel = 1.0f * seekBar.getProgress() / sizeLevelRatio;
                        sizeLevel = Math.round(tempSizeLevel);
                        progressChangedListener.onSizeChangeFinished(sizeLevel);
                    } else {
                        curAlpha = seekBar.getProgress();
                        final int progressNum = (int) (1.0f * curAlpha / seekBar.getMax() * 100);
                        progressChangedListener.onAlphaChangeFinished(curAlpha, progressNum);
                    }
                }
            }
        });

        seekBar.setThumb(new BitmapDrawable(getResources(), getThumb()));

        // Runs after the attribute fields are set, so the drawable matches the mode and color read
        // from XML.
        updateProgressDrawable();
    }

    /**
     * Attributes are read before initView because the view setup builds the drawable from
     * progressType and progressBarColor. If reading throws, the error is logged and the fields
     * keep their defaults or whatever was read before the failure; the array is recycled in every
     * case.
     */
    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitPenSettingProgressView);

            progressType = typedArray.getInt(R.styleable.PaintingkitPenSettingProgressView_paintingkit_setting_progress_type, PenStrokeView.STROKE_SIZE);
            progressBarColor = typedArray.getColor(R.styleable.PaintingkitPenSettingProgressView_paintingkit_progress_bar_color, Color.BLACK);

        } catch (Exception e) {
            LogUtils2.error("PenStrokeSizeProgressView", e.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        initView(context);
    }

    public int getCurAlpha() {
        return curAlpha;
    }

    public int getCurProgressBarColor() {
        return progressBarColor;
    }

    public int[] getDisplayPenSizeList() {
        return displayPenSizeList;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public float getSizeLevelRatio() {
        return sizeLevelRatio;
    }

    /**
     * progress is in the same units as penStrokeAlphaMax, and the label shows it as a truncated
     * percent: for example, 64 of 255 gives 25. The max is set before the progress because SeekBar
     * clamps progress to its current max.
     */
    public void setCurAlphaProgress(int progress, int penStrokeAlphaMax) {
        curAlpha = progress;

        final int penAlpha = (int) (1.0 * progress / penStrokeAlphaMax * 100);
        String result = String.format(getResources().getString(R.string.paintingkit_progress_value), penAlpha);

        seekBar.setMax(penStrokeAlphaMax);
        seekBar.setProgress(progress);
        progressText.setText(result);
    }

    /**
     * Level N maps to progress N times the ratio, so level 3 at ratio 10 is progress 30 out of a
     * max of 90. The ratio comes from penType, so setPenType has to be called first. The max is
     * set before the progress so that an old max cannot clamp it.
     */
    public void setPenSizeLevel(int curPenStrokeSizeLevel, int penStrokeSizeLevelCount) {
        this.sizeLevel = curPenStrokeSizeLevel;
        this.sizeLevelRatio = PenUtils.getSizeRatio(penType);
        this.displayPenSizeList = PenUtils.getPenSizeDisplayList(penStrokeSizeLevelCount);

        seekBar.setMax((int) ((sizeLevelRatio - 1) * sizeLevelRatio));
        seekBar.setProgress((int) (sizeLevel * sizeLevelRatio));
        progressText.setText(getSizeProgressTextValue());
    }

    /**
     * Rebuilds the bar's progress drawable for the current mode and color, and returns early while
     * the seek bar is not yet set.
     */
    public void updateProgressDrawable() {
        final Context context = getContext();
        if (seekBar == null || context == null) {
            return;
        }

        if (progressType == PenStrokeView.STROKE_SIZE) {
            final Drawable layerDrawable = context.getDrawable(R.drawable.paintingkit_pen_setting_progress_size_layer);
            if (layerDrawable instanceof LayerDrawable) {
                LayerDrawable bgLayerDrawable = (LayerDrawable) layerDrawable;

                final boolean isNightMode = ViewUtils2.isNightMode(context);
                // Low contrast against the popup background: shrink the colored layer so the background shows as an outline
                final boolean isNeedStroke = PenUtils.getContrast(progressBarColor, context.getColor(R.color.paintingkit_pen_setting_pop_bg_color)) < 50;
                // Layer 0 is the track, swapped for its night variant in night mode; layer 1 is
                // the colored part, tinted with the bar color.
                if (isNightMode) {
                    bgLayerDrawable.setDrawable(0, context.getDrawable(R.drawable.paintingkit_pen_setting_progress_size_bg_night));
                } else {
                    bgLayerDrawable.setDrawable(0, context.getDrawable(R.drawable.paintingkit_pen_setting_progress_size_bg));
                }
                bgLayerDrawable.getDrawable(1).setTint(progressBarColor);

                final int progressBarTypeSizeHeight = getResources().getDimensionPixelOffset(R.dimen.paintingkit_progress_bar_type_size_height);
                bgLayerDrawable.setLayerHeight(0, progressBarTypeSizeHeight);
                // When the outline is needed, the colored layer is 1.5 dp shorter than the track;
                // both layers are vertically centered, so the track shows above and below it.
                bgLayerDrawable.setLayerHeight(1, progressBarTypeSizeHeight - (isNeedStroke ? DensityUtils2.dp(1.5f) : 0));
                bgLayerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
                bgLayerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
                seekBar.setProgressDrawable(bgLayerDrawable);
            }
        } else {
            final Drawable bgDrawable = context.getDrawable(R.drawable.paintingkit_pen_setting_progress_alpha_bg);
            final Drawable strokeDrawable = context.getDrawable(R.drawable.paintingkit_pen_setting_progress_alpha_stroke);
            // Alpha mode stacks the background, a left-to-right gradient from transparent to the
            // bar color, and the stroke drawable on top, all at the same height and vertically
            // centered.
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradientDrawable.setColors(new int[] {Color.TRANSPARENT, progressBarColor});

            Drawable[] layers = new Drawable[3];
            layers[0] = bgDrawable;
            layers[1] = gradientDrawable;
            layers[2] = strokeDrawable;

            final LayerDrawable bgLayerDrawable = new LayerDrawable(layers);
            final int progressBarTypeAlphaHeight = getResources().getDimensionPixelOffset(R.dimen.paintingkit_progress_bar_type_alpha_height);
            bgLayerDrawable.setLayerHeight(0, progressBarTypeAlphaHeight);
            bgLayerDrawable.setLayerHeight(1, progressBarTypeAlphaHeight);
            bgLayerDrawable.setLayerHeight(2, progressBarTypeAlphaHeight);
            bgLayerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            bgLayerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
            bgLayerDrawable.setLayerGravity(2, Gravity.CENTER_VERTICAL);
            seekBar.setProgressDrawable(bgLayerDrawable);
        }
    }

    public void setOnProgressChangedListener(OnSettingChangeListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    /**
     * Rebuilds the drawable immediately, so a color change shows without any further call.
     */
    public void setProgressColor(int color) {
        progressBarColor = color;
        updateProgressDrawable();
    }
}
