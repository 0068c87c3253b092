/*
 * Draws a white overlay that steps through ten opacity levels, one per frame, upward while
 * expanding and back down while collapsing, advancing by calling invalidate from onDraw. After the
 * top step the direction flips and redraw stops until setIsInvalidate(true); after the bottom step
 * the view hides itself and reports a background color to the update listener. setIsExpand picks
 * the direction and start index from outside. While expanded it consumes touches and notifies the
 * group listener; otherwise touches pass through.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.utils.LogUtils;

public class NotesMaskView extends View {
    private static final String TAG = "NotesMaskView";
    /**
     * Precomputed white colors, one per alpha step, indexed by scanIndex.
     */
    private int[] expandColors;
    private int[] collapseColors;
    /**
     * Current step, kept within 0 to 9 by the bounds check in onDraw.
     */
    private int scanIndex = 0;
    private NotesMaskViewUpdateListener updateListener;
    private TouchDelegateGroupListener groupStatusListener;
    private boolean openInvalidate = true;
    /**
     * False while stepping up; true while fully shown or stepping down.
     */
    private boolean isExpand = false;
    /**
     * Ten steps from 0.1 to 1.0; with equal arrays the collapse retraces the expand in reverse.
     * Step 4 is 0.5, which packs to 0x80FFFFFF.
     */
    private float[] expandAlphas = new float[]{0.10f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.00f};
    private float[] collapseAlphas = new float[]{0.10f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.00f};

    private int maxAlpha = 255;
    private boolean openScanAnimation = false;
    private boolean drawing = false;

    public interface NotesMaskViewUpdateListener {
        void onScanIndexChanged(int index);

        void onScanColorChanged(int background);
    }

    public interface TouchDelegateGroupListener {
        void onGroupStatusChanged();
    }

    public NotesMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public NotesMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    /**
     * Colors are packed once here so onDraw only looks them up.
     */
    private void initColors() {
        expandColors = new int[expandAlphas.length];
        for (int i = 0; i < expandAlphas.length; i++) {
            expandColors[i] = packColor(expandAlphas[i], 1.0f, 1.0f, 1.0f);
        }

        collapseColors = new int[collapseAlphas.length];
        for (int i = 0; i < collapseAlphas.length; i++) {
            collapseColors[i] = packColor(collapseAlphas[i], 1.0f, 1.0f, 1.0f);
        }
    }

    public static int packColor(final float a, final float r, final float g, final float b) {
        final int format = ((int) (a * 255.0f + 0.5f) << 24) | ((int) (r * 255.0f + 0.5f) << 16)
                | ((int) (g * 255.0f + 0.5f) << 8) | (int) (b * 255.0f + 0.5f);

        return format;
    }

    public void setOnNotesMaskViewUpdateListener(NotesMaskViewUpdateListener listener) {
        updateListener = listener;
    }

    public void setOnTouchDelegateGroupStatusListener(TouchDelegateGroupListener listener) {
        groupStatusListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        if (!isExpand) {
            canvas.drawColor(expandColors[scanIndex]);
            if (updateListener != null) {
            }
            ++scanIndex;
        } else {
            canvas.drawColor(collapseColors[scanIndex]);
            if (updateListener != null) {
            }
            --scanIndex;
        }

        // Going up, drawing step 9 leaves the index at 10, which clamps to 9 and flips; going
        // down, drawing step 1 leaves 0, which also flips, so step 0 is drawn only when expanding.
        if (scanIndex > (expandAlphas.length - 1) || scanIndex <= 0) {
            if (scanIndex > (expandAlphas.length - 1)) {
                LogUtils.trace(TAG, "mScanIndex > " + (expandAlphas.length - 1));
                scanIndex = collapseAlphas.length - 1;
            } else {
                LogUtils.trace(TAG, "mScanIndex <= 0 ");
                scanIndex = 0;
            }
            if (isExpand) {
                isExpand = false;
            } else {
                isExpand = true;
            }

            // Halts the redraw loop at each end until setIsInvalidate(true) is called.
            openInvalidate = false;
            drawing = false;

            if (!isExpand) {
                // The end of a collapse hides the overlay and reports the plain background color.
                setVisibility(View.INVISIBLE);
                if (updateListener != null) {
                    updateListener.onScanColorChanged(Color.parseColor("#f6f6f6"));
                }
                openScanAnimation = false;
            }
        }

        invalidate();
    }

    @Override
    public void invalidate() {
        if (openInvalidate) {
            super.invalidate();
        }
    }

    public void setIsInvalidate(boolean openInvalidate) {
        this.openInvalidate = openInvalidate;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogUtils.d(TAG, "NotesMaskView.dispatchTouchEvent");
        // Returning false when not expanded lets the touch reach other views.
        if (!isExpand) {
            return false;
        } else {
            if (groupStatusListener != null) {
                groupStatusListener.onGroupStatusChanged();
            }
            return true;
        }
    }

    /**
     * Expanding starts from the top step so the collapse runs downward; collapsing resets to 0 and
     * reports that index.
     */
    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (this.isExpand) {
            scanIndex = collapseAlphas.length - 1;
        } else {
            scanIndex = 0;
            if (updateListener != null) {
                updateListener.onScanIndexChanged(scanIndex);
            }
        }
    }
}
