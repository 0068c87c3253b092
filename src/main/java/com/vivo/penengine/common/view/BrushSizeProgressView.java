/*
 * Shows a brush-size slider with a text label for the current size, converting between discrete
 * size levels and seek bar progress. Each level is scaled by mProgressRatio, so levels 0 to 9 map
 * to progress 0 to 90, and progress is rounded back to a level on the way out. A drag reports each
 * step through onSizeChangedForPreview and the final level through onSizeChanged when the touch
 * ends, while setSizeLevel sets the level from outside. Night mode replaces layer 0 of the
 * progress drawable, and setSeekBarColor tints layer 1 and sets a shadowed circular thumb.
 */
package com.vivo.penengine.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.BrushSizeUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;

public class BrushSizeProgressView extends LinearLayout {
    /**
     * Progress units per size level; with 10, level 3 sits at progress 30.
     */
    private float mProgressRatio = 10;
    private int mSizeLevel = 2;
    private TextView mTextView;
    private Bitmap mThumbBitmap;
    private SeekBar mSeekBar;
    /**
     * Not read or written by any method here.
     */
    private int mCurrentAlpha = -1;
    private Context mContext;
    private final String TAG = "BrushSizeProgressView";
    private int mPenType;
    private OnSizeChangedListener mSizeChangedListener;
    private boolean mIsNightMode = false;

    public BrushSizeProgressView(Context context) {
        this(context, null);
    }

    public BrushSizeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSizeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext must be set before bindView, which reads it for colors, night mode and strings.
        mContext = context;
        bindView(context);
        bindEvent();
    }

    private void bindEvent() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds to the nearest level: progress 47 gives 4.7 and level 5. This also runs
                // for setProgress calls from setSizeLevel, since fromUser is not checked, so the
                // preview callback fires for programmatic changes too.
                int sizeLevel = Math.round(progress / mProgressRatio);
                LogUtil.d(TAG, "SizeLevel: " + sizeLevel + ", progress = " + progress);
                String text = String.valueOf(BrushSizeUtil.convertToShowPenSize(mPenType, sizeLevel));
                mTextView.setText(text);
                if (mSizeChangedListener != null) {
                    // Level is used as an ordinal of Pen.SizeLevel, so every level the bar can
                    // reach must be a valid index.
                    mSizeChangedListener.onSizeChangedForPreview(Pen.SizeLevel.values()[sizeLevel]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSizeChangedListener != null) {
                    int sizeLevel = Math.round(seekBar.getProgress() / mProgressRatio);
                    mSizeChangedListener.onSizeChanged(Pen.SizeLevel.values()[sizeLevel]);
                    LogUtil.d(TAG, "SizeLevel: " + seekBar.getProgress());
                    // The accessibility state is refreshed only here and in setSizeLevel, and here
                    // only when a listener is set.
                    updateSeekBarAccessibilityDescription();
                }
            }
        });
    }

    private void bindView(Context context) {
        setWillNotDraw(false);

        ViewGroup viewGroup =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.brush_progress_layout, BrushSizeProgressView.this, true);
        viewGroup.setBackground(null);
        mSeekBar = viewGroup.findViewById(R.id.brush_seek_bar);
        mTextView = viewGroup.findViewById(R.id.brush_text_view);
        mTextView.setTextColor(mContext.getColor(R.color.size_select_seekbar_text_color));

        setIsNightMode(VivoNightModeUtils.isNightMode(mContext));
        initAccessibility();
    }

    private void initAccessibility() {
        // 让父容器不可访问，让SeekBar可访问
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        // 配置SeekBar为可访问
        mSeekBar.setFocusable(true);
        mSeekBar.setFocusableInTouchMode(true);
        mSeekBar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        updateSeekBarAccessibilityDescription();
    }

    private void updateSeekBarAccessibilityDescription() {
        // Built from the label's current text, so the label must be updated before this is called.
        String sizeDescription = mTextView.getText() + " " + mContext.getString(R.string.brush_size_prefix);
        mSeekBar.setStateDescription(sizeDescription);
    }

    /**
     * Draws a white circle of 9dp radius, centered in the bitmap, with a 6px blur of translucent
     * black around it as the thumb's shadow.
     */
    public Bitmap getThumb(Context context, int bitmapWidth, int bitmapHeight) {
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(6,
                0,
                0,
                0x26000000);
        shadowPaint.setColor(Color.WHITE);
        canvas.drawCircle(bitmapWidth / 2f, bitmapHeight / 2f, DisplayUtil.dp2px(context, 9), shadowPaint);
        return output;
    }

    public void release() {
        // Dropping the listener stops further size and preview callbacks.
        mSizeChangedListener = null;
    }

    public void setIsNightMode(boolean isNightMode) {
        // mIsNightMode starts false, so an initial call with false keeps the drawable from the
        // layout. The flag changes only when a progress drawable exists, so a call made without
        // one can take effect later.
        if (mIsNightMode != isNightMode) {
            if (mSeekBar != null && mSeekBar.getProgressDrawable() != null) {
                mIsNightMode = isNightMode;

                // mutate keeps the change off drawables shared with other seek bars; the progress
                // drawable must be a LayerDrawable with the background at layer 0.
                LayerDrawable layerDrawable = (LayerDrawable) mSeekBar.getProgressDrawable().mutate();
                if (mIsNightMode) {
                    layerDrawable.setDrawable(0, mContext.getDrawable(R.drawable.brush_progress_background_night));
                } else {
                    layerDrawable.setDrawable(0, mContext.getDrawable(R.drawable.brush_progress_background));
                }
                mSeekBar.setProgressDrawable(layerDrawable);
            }
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    public void setPenType(int penType) {
        mPenType = penType;
    }

    public void setSeekBarColor(Context context, int color) {
        mThumbBitmap = getThumb(context, DisplayUtil.dp2px(context, 20), DisplayUtil.dp2px(context, 20));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), mThumbBitmap);
        mSeekBar.setThumb(bitmapDrawable);
        if (mSeekBar.getProgressDrawable() != null) {
            LayerDrawable layerDrawable = (LayerDrawable) mSeekBar.getProgressDrawable().mutate();
            // Layer 1 of the progress drawable takes the brush color tint.
            layerDrawable.getDrawable(1).setTint(color);
            mSeekBar.setProgressDrawable(layerDrawable);
        }
    }

    public void setSizeLevel(int sizeLevel, boolean flush) {
        // Skips repeated levels unless flush forces the bar and label to refresh.
        if (mSizeLevel == sizeLevel && !flush) {
            return;
        }
        mSizeLevel = sizeLevel;

        int sizeByType = BrushSizeUtil.convertToPenSize(mPenType, sizeLevel);

        // Sets the maximum before the progress so that a high level is not clamped to an old
        // maximum; 9 levels times a ratio of 10 gives 90.
        mSeekBar.setMax((int) (9 * mProgressRatio));
        mSeekBar.setProgress((int) (sizeLevel * mProgressRatio));
        // The label shows half the pen size from convertToPenSize, while a drag labels through
        // convertToShowPenSize.
        String text = String.valueOf(sizeByType / 2);
        mTextView.setText(text);
        updateSeekBarAccessibilityDescription();
    }

    public void setTextColor(int textColor) {
        mTextView.setTextColor(textColor);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(Pen.SizeLevel sizeLevel);

        void onSizeChangedForPreview(Pen.SizeLevel sizeLevel);
    }
}
