/*
 * Shows a popup with five circles for pen size levels and an alpha progress control, and reports
 * the user's picks through an OperateCallback. bindView finds the six child views in
 * size_select_layout, and bindEvent routes circle clicks to onClick and alpha events straight to
 * the callback. The current level is kept in mLevel, and at most one circle wears mSelectColor
 * while the rest use mNormalColor. Every path that changes a colour or the level repaints by
 * calling reset() and then the branch for mLevel. Only a click fires onSizeLevelChanged;
 * setSelectSizeLevel moves the highlight without notifying anyone.
 */
package com.vivo.penengine.toolpicker.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.toolpicker.view.AlphaProgressView;
import com.vivo.penengine.toolpicker.view.CircleView;

public class SizeSelectPopupWindow
        extends BasePopupWindow
        implements View.OnClickListener {
    /**
     * Receiver of size and alpha events. It may stay null, in which case events are dropped after
     * the local state has been updated.
     */
    private OperateCallback mCallback;
    /**
     * Colour for unselected circles, loaded from resources in the constructor and replaceable
     * through setNormalColor.
     */
    private int mNormalColor;
    private int mSelectColor;
    /**
     * Starts at LEVEL_2, whose circle the constructor paints with the select colour.
     */
    private Pen.SizeLevel mLevel = Pen.SizeLevel.LEVEL_2;

    /**
     * The five circles map in order to LEVEL_0 through LEVEL_4. They stay null until bindView
     * runs, so reset() and the colour and level setters need bindView to have run first.
     */
    private CircleView mSize0CircleView;
    private CircleView mSize1CircleView;
    private CircleView mSize2CircleView;
    private CircleView mSize3CircleView;
    private CircleView mSize4CircleView;
    private AlphaProgressView mAlphaProgressView;

    /**
     * Sizes the popup from dimension resources and sets both colours. Passing the initial select
     * colour through setSelectColor repaints the circles, so the LEVEL_2 circle starts
     * highlighted.
     */
    public SizeSelectPopupWindow(Context context) {
        super(context);
        setWidth((int) context.getResources().getDimension(R.dimen.size_select_width));

        setHeight(
                (int) context.getResources().getDimension(R.dimen.size_select_height));

        mNormalColor = context.getResources().getColor(R.color.pen_size_circle_color, null);
        mSelectColor = Color.parseColor("#FF5D5D");
        setSelectColor(mSelectColor);
    }

    /**
     * Paints all five circles with the normal colour. Callers then repaint the circle for mLevel,
     * so calling this alone leaves no circle selected.
     */
    private void reset() {
        mSize0CircleView.setColor(mNormalColor);
        mSize1CircleView.setColor(mNormalColor);
        mSize2CircleView.setColor(mNormalColor);
        mSize3CircleView.setColor(mNormalColor);
        mSize4CircleView.setColor(mNormalColor);
    }

    @Override
    public void bindEvent() {
        mSize0CircleView.setOnClickListener(this);
        mSize1CircleView.setOnClickListener(this);
        mSize2CircleView.setOnClickListener(this);
        mSize3CircleView.setOnClickListener(this);
        mSize4CircleView.setOnClickListener(this);

        // Alpha values are not stored here. Both final and preview progress go straight to the
        // callback, or nowhere if none is set.
        mAlphaProgressView.setOnAlphaChangedListener(
                new AlphaProgressView.OnAlphaChangedListener() {
                    @Override
                    public void onAlphaChanged(int progress) {
                        if (null != mCallback) {
                            mCallback.onAlphaChanged(progress);
                        }
                    }

                    @Override
                    public void onAlphaPreview(int progress) {
                        if (null != mCallback) {
                            mCallback.onAlphaPreview(progress);
                        }
                    }
                });
    }

    @Override
    public void bindView() {
        mSize0CircleView = view.findViewById(R.id.size0_circleView);
        mSize1CircleView = view.findViewById(R.id.size1_circleView);
        mSize2CircleView = view.findViewById(R.id.size2_circleView);
        mSize3CircleView = view.findViewById(R.id.size3_circleView);
        mSize4CircleView = view.findViewById(R.id.size4_circleView);
        mAlphaProgressView = view.findViewById(R.id.alpha_progressView);

        VReflectionUtils.setNightMode(mSize0CircleView, 0);
        VReflectionUtils.setNightMode(mSize1CircleView, 0);
        VReflectionUtils.setNightMode(mSize2CircleView, 0);
        VReflectionUtils.setNightMode(mSize3CircleView, 0);
        VReflectionUtils.setNightMode(mSize4CircleView, 0);
        VReflectionUtils.setNightMode(mAlphaProgressView, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.size_select_layout;
    }

    @Override
    public void onClick(View v) {
        // Each branch clears all circles, highlights the clicked one and stores its level before
        // the null check, so the highlight and mLevel update even without a callback. A click from
        // any other view does nothing.
        if (v.getId() == R.id.size0_circleView) {
            reset();
            mSize0CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_0;
            if (null == mCallback) return;
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_0);
        } else if (v.getId() == R.id.size1_circleView) {
            reset();
            mSize1CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_1;
            if (null == mCallback) return;
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_1);
        } else if (v.getId() == R.id.size2_circleView) {
            reset();
            mSize2CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_2;
            if (null == mCallback) return;
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_2);
        } else if (v.getId() == R.id.size3_circleView) {
            reset();
            mSize3CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_3;
            if (null == mCallback) return;
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_3);
        } else if (v.getId() == R.id.size4_circleView) {
            reset();
            mSize4CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_4;
            if (null == mCallback) return;
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_4);
        }
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        super.setIsNightMode(isNightMode);

        // Only the alpha control's text follows night mode here; the circles keep their own
        // colours.
        int text_color =
                mContext.getResources()
                        .getColor(
                                isNightMode
                                        ? R.color.popup_text_night_color
                                        : R.color.popup_text_color);
        mAlphaProgressView.setTextColor(text_color);
    }

    /**
     * Swaps the unselected colour and repaints with no early exit, so the selected circle keeps
     * mSelectColor. For example, with mLevel at LEVEL_3, circles 0, 1, 2 and 4 take the new colour
     * and circle 3 stays highlighted.
     */
    public void setNormalColor(int color) {
        mNormalColor = color;
        reset();
        if (mLevel == Pen.SizeLevel.LEVEL_0) {
            mSize0CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_1) {
            mSize1CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_2) {
            mSize2CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_3) {
            mSize3CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_4) {
            mSize4CircleView.setColor(mSelectColor);
        }
    }

    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }

    /**
     * Both values are handed unchanged to the alpha control, and this class keeps neither of them.
     */
    public void setSelectAlpha(int alpha, int progress) {
        mAlphaProgressView.setAlphaProgress(alpha, progress);
    }

    /**
     * Uses the same repaint as setNormalColor but swaps the highlight colour, so only the circle
     * for mLevel changes visibly.
     */
    public void setSelectColor(int color) {
        mSelectColor = color;
        reset();
        if (mLevel == Pen.SizeLevel.LEVEL_0) {
            mSize0CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_1) {
            mSize1CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_2) {
            mSize2CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_3) {
            mSize3CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_4) {
            mSize4CircleView.setColor(mSelectColor);
        }
    }

    /**
     * Returns early on an unchanged level, whose circle is already painted.
     * A level matching none of the five branches, such as null, leaves every circle normal.
     */
    public void setSelectSizeLevel(Pen.SizeLevel level) {
        if (mLevel == level) return;
        mLevel = level;
        reset();
        if (mLevel == Pen.SizeLevel.LEVEL_0) {
            mSize0CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_1) {
            mSize1CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_2) {
            mSize2CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_3) {
            mSize3CircleView.setColor(mSelectColor);
        } else if (mLevel == Pen.SizeLevel.LEVEL_4) {
            mSize4CircleView.setColor(mSelectColor);
        }
    }

    /**
     * Implemented by the popup's owner. Alpha events carry the progress integers from the alpha
     * control, and size events carry the LEVEL constant of the clicked circle.
     */
    public interface OperateCallback {
        void onAlphaChanged(int progress);

        void onAlphaPreview(int progress);

        void onSizeLevelChanged(Pen.SizeLevel level);
    }
}
