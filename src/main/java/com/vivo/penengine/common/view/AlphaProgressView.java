/*
 * A compound control pairs an inflated SeekBar with a TextView that shows the progress as a
 * locale-formatted whole percent. Each progress change refreshes the text and sends a preview
 * value to the OnAlphaChangedListener, and releasing the thumb sends the final value. Construction
 * inflates the layout, widens the text so "100%" fits, sets up accessibility and only then
 * attaches the seek bar listener. setSeekBarColor replaces the track with a gradient toward the
 * given color and a drawn white thumb. For accessibility only the seek bar is exposed, with the
 * percent text as its state description.
 */
package com.vivo.penengine.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.VivoUtil;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AlphaProgressView extends LinearLayout {
    private final String TAG = "AlphaProgressView";

    private SeekBar mSeekBar;
    private TextView mTextView;
    private OnAlphaChangedListener mAlphaChangedListener;
    /**
     * Holds the thumb bitmap created in setSeekBarColor; it is null until that call.
     */
    private Bitmap mThumbBitmap;

    public AlphaProgressView(Context context) {
        this(context, null);
    }

    public AlphaProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AlphaProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // bindView must run first, because bindEvent dereferences mSeekBar, which bindView
        // assigns.
        bindView(context);
        bindEvent();
    }

    private void bindEvent() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Locale locale = VivoUtil.getCurrentLocale(mContext);
                // The percent is progress/max·100 truncated toward zero. For example, 128 of 255
                // gives 50.19, which shows as "50%".
                mTextView.setText(String.format(locale, "%d%s", (int) (((double) seekBar.getProgress()) / seekBar.getMax() * 100), DecimalFormatSymbols.getInstance(locale).getPercent()));
                // fromUser is ignored, so programmatic setProgress calls also trigger a preview.
                if (mAlphaChangedListener != null) {
                    mAlphaChangedListener.onAlphaPreview(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The committed value is sent only when the drag ends. The accessibility
                // description is also refreshed only then, not on every step.
                if (mAlphaChangedListener != null) {
                    mAlphaChangedListener.onAlphaChanged(seekBar.getProgress());
                    LogUtil.d(TAG, "alpha: " + seekBar.getProgress());
                }
                updateSeekBarAccessibilityDescription();
            }
        });
    }

    private void bindView(final Context context) {
        // Clears the flag that LinearLayout sets by default, so this view's onDraw is run.
        setWillNotDraw(false);
        // Because attachToRoot is true, inflate returns this view itself, so the background is
        // cleared on this layout.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alpha_progress_layout, this, true);
        root.setBackground(null);
        mSeekBar = root.findViewById(R.id.alpha_seek_bar);
        mTextView = root.findViewById(R.id.alpha_text_view);

        measureViewWidth();
        initAccessibility();
    }

    private void initAccessibility() {
        // The layout and the text are hidden from accessibility so the seek bar is the single
        // focus target, and it reads the text through its state description.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mSeekBar.setFocusable(true);
        mSeekBar.setFocusableInTouchMode(true);
        mSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        updateSeekBarAccessibilityDescription();
    }

    private void measureViewWidth() {
        if (mTextView == null || mSeekBar == null) {
            return;
        }

        LogUtil.d(TAG, "measureViewWidth");
        TextPaint textPaint = mTextView.getPaint();
        Locale locale = VivoUtil.getCurrentLocale(mContext);
        // Measures the widest label, "100%" in the current locale, plus the text view's horizontal
        // padding.
        float textWidth = textPaint.measureText(String.format(locale, "%d%s", 100, DecimalFormatSymbols.getInstance(locale).getPercent())) + mTextView.getPaddingLeft() + mTextView.getPaddingRight();
        float textViewWidth = getContext().getResources().getDimension(R.dimen.alpha_text_view_width);
        float seekBarWidth = getContext().getResources().getDimension(R.dimen.alpha_seek_bar_width);
        // If the label fits the default width, both views keep their dimension-resource widths.
        if (textWidth < textViewWidth) {
            LogUtil.d(TAG, "textWidth: " + textWidth);
            return;
        }

        ViewGroup.LayoutParams textViewLayoutParams = mTextView.getLayoutParams();
        textViewLayoutParams.width = (int) textWidth;
        mTextView.setLayoutParams(textViewLayoutParams);

        ViewGroup.LayoutParams seekBarLayoutParams = mSeekBar.getLayoutParams();
        // The seek bar shrinks by the overflow so the combined width stays the same. For example,
        // text 60, text view 48 and seek bar 200 become 60 and 188.
        seekBarLayoutParams.width = (int) (textViewWidth + seekBarWidth - textWidth);
        mSeekBar.setLayoutParams(seekBarLayoutParams);
    }

    private void updateSeekBarAccessibilityDescription() {
        // Reads the current text, so it must be called after the text is updated.
        String stateDescription = mTextView.getText() + " " + getContext().getString(R.string.brush_alpha);
        // setStateDescription exists only from API 30. Older versions get no state description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mSeekBar.setStateDescription(stateDescription);
        }
    }

    /**
     * Draws a white circle of radius 9 dp at the centre of a width×height ARGB bitmap, with a soft
     * black shadow of radius 6.
     */
    public Bitmap getThumb(final Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.TRANSPARENT);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setShadowLayer(6, 0, 0, 0x26000000);
        circlePaint.setColor(0xFFFFFFFF);
        canvas.drawCircle((float) width / 2, (float) height / 2, (float) DisplayUtil.dp2px(context, 9), circlePaint);
        return bitmap;
    }

    @SuppressLint("SetTextI18n")
    public void setAlphaProgress(int process, int maxProcess) {
        Locale locale = VivoUtil.getCurrentLocale(mContext);
        String percent = String.format(locale, "%d%s", (int) (((double) process) / maxProcess * 100), DecimalFormatSymbols.getInstance(locale).getPercent());
        // The max is set before the progress so the new progress is not clamped against the old
        // max.
        mSeekBar.setMax(maxProcess);
        mSeekBar.setProgress(process);
        // The text is set explicitly because setProgress fires onProgressChanged only when the
        // value actually changes.
        mTextView.setText(percent);
        updateSeekBarAccessibilityDescription();
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener onAlphaChangedListener) {
        mAlphaChangedListener = onAlphaChangedListener;
    }

    public void setSeekBarColor(final Context context, int color) {
        Drawable backgroundDrawable = context.getDrawable(R.drawable.alpha_progress_background);
        Drawable strokeDrawable = context.getDrawable(R.drawable.alpha_progress_stroke);

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        progressDrawable.setColors(new int[]{Color.TRANSPARENT, color});
        // The layers are background first, then a left-to-right ramp from transparent to the given
        // color, with the stroke drawn on top.
        Drawable[] drawables = new Drawable[]{backgroundDrawable, progressDrawable, strokeDrawable};
        LayerDrawable progressLayerDrawable = new LayerDrawable(drawables);
        mSeekBar.setProgressDrawable(progressLayerDrawable);

        // The thumb bitmap is 20 dp square, leaving 1 dp around the 9 dp radius.
        mThumbBitmap = getThumb(context, DisplayUtil.dp2px(context, 20), DisplayUtil.dp2px(context, 20));
        BitmapDrawable thumbBitmapDrawable = new BitmapDrawable(getResources(), mThumbBitmap);
        mSeekBar.setThumb(thumbBitmapDrawable);

        if (mSeekBar.getProgressDrawable() != null) {
            Rect rect = mSeekBar.getProgressDrawable().getBounds();
            mSeekBar.getProgressDrawable().setBounds(rect);
        }
    }

    public void setTextColor(int textColor) {
        mTextView.setTextColor(textColor);
    }

    /**
     * Both callbacks receive the raw seek bar progress in 0..max, not the percent. Preview fires
     * on every change and changed fires on release.
     */
    public interface OnAlphaChangedListener {
        void onAlphaPreview(int progress);
        void onAlphaChanged(int progress);
    }
}
