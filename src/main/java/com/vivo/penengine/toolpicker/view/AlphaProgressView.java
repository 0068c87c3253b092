/*
 * A labelled alpha slider: a seek bar from the inflated layout, next to a text view that shows its
 * progress as a whole percentage. The constructor inflates the layout and widens the label when
 * 100% would not fit. It then attaches one progress listener, which rewrites the label on each
 * change and passes the raw progress to the OnAlphaChangedListener. The listener gets a preview
 * while the bar moves and a final value when the touch ends. setAlphaProgress sets the range,
 * position and label from outside, and each callback is skipped while no listener is set.
 */
package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torviria.widget.vgearseekbar.VBaseSeekbar;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.LogUtil;

public class AlphaProgressView extends LinearLayout {
    private final String TAG = "AlphaProgressView";
    private TextView mTextView;
    private VProgressSeekbarCompat mSeekBarCompat;
    private static final int DEFAULT_MAX = 100;

    private OnAlphaChangedListener mAlphaChangedListener;

    public AlphaProgressView(Context context) {
        this(context, null);
    }

    public AlphaProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // bindView must run first, because bindEvent dereferences the seek bar that bindView looks
        // up.
        bindView(context);
        bindEvent();
    }

    private void bindEvent() {
        mSeekBarCompat.setOnSeekBarChangeListener(new VProgressSeekbarCompat.ProgressChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(VProgressSeekbarCompat vProgressSeekbarCompat, int progress, boolean fromUse) {
                ProgressBar progressBar = mSeekBarCompat.getProgressBar();
                // Used when the inner bar is neither a SeekBar nor a VBaseSeekbar, so the
                // label then assumes a range of 0 to 100.
                int max = 100;
                if (progressBar instanceof SeekBar ||
                        progressBar instanceof VBaseSeekbar) {
                    max = progressBar.getMax();
                }
                // The percentage is truncated, not rounded: progress 37 with max 255 gives 14.5,
                // shown as 14%. A max of 0 makes the double division infinite, or NaN for progress
                // 0, which the int cast turns into Integer.MAX_VALUE or 0.
                int percent = (int) (vProgressSeekbarCompat.getProgress() * 1.0 / max * 100);
                String percentStr = percent + "%";
                mTextView.setText(percentStr);

                // fromUse is not checked, so a preview goes out for every change the bar reports,
                // carrying the raw progress rather than the percentage.
                if (mAlphaChangedListener != null) {
                    mAlphaChangedListener.onAlphaPreview(vProgressSeekbarCompat.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(VProgressSeekbarCompat vProgressSeekbarCompat) {

            }

            @Override
            public void onStopTrackingTouch(VProgressSeekbarCompat vProgressSeekbarCompat) {
                // The committed value and its log line go out only when a listener is set.
                if (mAlphaChangedListener != null) {
                    mAlphaChangedListener.onAlphaChanged(vProgressSeekbarCompat.getProgress());
                    LogUtil.d(TAG, "alpha: " + vProgressSeekbarCompat.getProgress());
                }
            }
        });
    }

    private void bindView(Context context) {
        setWillNotDraw(false);
        LayoutInflater inflate = LayoutInflater.from(context);
        // With a root and attachToRoot true, inflate returns the root itself, so the background
        // cleared below is this view's own.
        ViewGroup viewGroup = (ViewGroup) inflate.inflate(R.layout.alpha_progress_layout, this, true);
        viewGroup.setBackground(null);

        mSeekBarCompat = viewGroup.findViewById(R.id.alpha_seek_bar);
        mSeekBarCompat.setAllowRefreshColorWhenAttach(true);
        mSeekBarCompat.setVigourStyle(true);

        mTextView = viewGroup.findViewById(R.id.alpha_text_view);
        measureViewWidth();
    }

    private void measureViewWidth() {
        if (mTextView == null || mSeekBarCompat == null) {
            return;
        }

        LogUtil.d(TAG, "measureViewWidth");

        TextPaint textPaint = mTextView.getPaint();
        int maxWidth = 100;
        String percentStr = maxWidth + "%";
        float textWidth = mTextView.getPaddingLeft() + mTextView.getPaddingRight() + textPaint.measureText(percentStr);
        float alphaTextWidth = getContext().getResources().getDimension(R.dimen.alpha_text_view_width);
        float alphaSeekWidth = getContext().getResources().getDimension(R.dimen.alpha_seek_bar_width);

        // When the widest label fits the dimension width, the sizes from the layout are kept.
        if (textWidth < alphaTextWidth) {
            LogUtil.d(TAG, "textWidth: " + textWidth);
            return;
        }


        // Otherwise the label grows to fit and the seek bar gives up the same amount, keeping
        // their sum equal to the two dimensions: with widths 40 and 200 and a measured label of
        // 50, the label becomes 50 and the bar 190.
        ViewGroup.LayoutParams textViewLayoutParams = mTextView.getLayoutParams();
        textViewLayoutParams.width = (int) (textWidth);
        mTextView.setLayoutParams(textViewLayoutParams);

        ViewGroup.LayoutParams seekBarLayoutParams = mSeekBarCompat.getLayoutParams();
        seekBarLayoutParams.width = (int) (alphaTextWidth + alphaSeekWidth - textWidth);
        mSeekBarCompat.setLayoutParams(seekBarLayoutParams);
    }

    public void setAlphaProgress(int progress, int max) {
        int percent = (int) (progress * 1.0 / max * 100);
        String percentStr = percent + "%";

        ProgressBar progressBar = mSeekBarCompat.getProgressBar();
        if (progressBar instanceof SeekBar ||
                progressBar instanceof VBaseSeekbar) {
            // The maximum is set before the progress so setProgress is not clamped to the old
            // range: progress 200 with an old maximum of 100 would be cut to 100.
            progressBar.setMax(max);
        }

        mSeekBarCompat.setProgress(progress);
        // The label is set directly here, with the same truncated percentage the listener
        // computes.
        mTextView.setText(percentStr);
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
        this.mAlphaChangedListener = listener;
    }

    public void setTextColor(int textColor) {
        mTextView.setTextColor(textColor);
    }

    public interface OnAlphaChangedListener {
        /**
         * 预览透明度
         *
         * @param progress 当前滑动到的进度
         */
        void onAlphaPreview(int progress);

        /**
         * 改变透明度
         *
         * @param progress 当前滑动到的进度
         */
        void onAlphaChanged(int progress);
    }
}
