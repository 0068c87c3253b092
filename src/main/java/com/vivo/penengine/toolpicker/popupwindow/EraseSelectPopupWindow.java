/*
 * An eraser settings popup: five circles choose a Pen.SizeLevel, two text toggles choose point or
 * stroke erasing, and a row triggers clear-all. The chosen circle is filled with mSelectColor
 * while the rest are reset to a resource color, and mLevel tracks the choice. Clicks report
 * through OperateCallback when one is set. setSelectSizeLevel restores the size without a
 * callback, whereas selectPointErase goes through performClick and so does notify. The popup
 * height is measured from its content at the fixed width.
 */
package com.vivo.penengine.toolpicker.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.toolpicker.view.CircleView;

public class EraseSelectPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private OperateCallback mCallback;

    private CircleView mSize0CircleView;
    private CircleView mSize1CircleView;
    private CircleView mSize2CircleView;
    private CircleView mSize3CircleView;
    private CircleView mSize4CircleView;
    private TextView mPointEraseView;
    private TextView mStrokeEraseView;

    private LinearLayout mClearAllLayout;
    private View mSplitLineView;
    private TextView mClearAllTextView;

    /**
     * The last chosen level, updated by size clicks and by setSelectSizeLevel.
     */
    private Pen.SizeLevel mLevel = Pen.SizeLevel.LEVEL_2;
    /**
     * The fill for the selected size circle. It is parsed once per instance.
     */
    private final int mSelectColor = Color.parseColor("#666666");

    public EraseSelectPopupWindow(Context context) {
        super(context);
        setWidth((int) context.getResources().getDimension(R.dimen.erase_select_width));
        View contentView = getContentView();
        // The width spec is EXACTLY the popup width, and 0 equals an UNSPECIFIED height spec, so
        // the content reports its natural height. That height then becomes the popup height. The
        // content view must already be built by super(context).
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), 0);
        setHeight(contentView.getMeasuredHeight());
    }

    @Override
    public void bindView() {
        mSize0CircleView = view.findViewById(R.id.size0_circleView);
        mSize1CircleView = view.findViewById(R.id.size1_circleView);
        mSize2CircleView = view.findViewById(R.id.size2_circleView);
        mSize3CircleView = view.findViewById(R.id.size3_circleView);
        mSize4CircleView = view.findViewById(R.id.size4_circleView);
        mPointEraseView = view.findViewById(R.id.point_erase_view);
        mStrokeEraseView = view.findViewById(R.id.stroke_erase_view);

        mClearAllLayout = view.findViewById(R.id.clear_all_layout);
        mSplitLineView = view.findViewById(R.id.split_line_view);
        mClearAllTextView = view.findViewById(R.id.clear_all_textView);

        // Passes 0 to VReflectionUtils.setNightMode for the circles, the toggles, the split line
        // and the clear-all text.
        VReflectionUtils.setNightMode(mSize0CircleView, 0);
        VReflectionUtils.setNightMode(mSize1CircleView, 0);
        VReflectionUtils.setNightMode(mSize2CircleView, 0);
        VReflectionUtils.setNightMode(mSize3CircleView, 0);
        VReflectionUtils.setNightMode(mSize4CircleView, 0);

        VReflectionUtils.setNightMode(mPointEraseView, 0);
        VReflectionUtils.setNightMode(mStrokeEraseView, 0);
        VReflectionUtils.setNightMode(mSplitLineView, 0);
        VReflectionUtils.setNightMode(mClearAllTextView, 0);
    }

    @Override
    public void bindEvent() {
        mSize0CircleView.setOnClickListener(this);
        mSize1CircleView.setOnClickListener(this);
        mSize2CircleView.setOnClickListener(this);
        mSize3CircleView.setOnClickListener(this);
        mSize4CircleView.setOnClickListener(this);
        mPointEraseView.setOnClickListener(this);
        mStrokeEraseView.setOnClickListener(this);
        mClearAllLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.erase_select_layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.size0_circleView) {
            reset();
            mSize0CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_0;
            if (mCallback == null) {
                return;
            }
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_0);
        } else if (v.getId() == R.id.size1_circleView) {
            reset();
            mSize1CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_1;
            if (mCallback == null) {
                return;
            }
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_1);
        } else if (v.getId() == R.id.size2_circleView) {
            reset();
            mSize2CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_2;
            if (mCallback == null) {
                return;
            }
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_2);
        } else if (v.getId() == R.id.size3_circleView) {
            reset();
            mSize3CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_3;
            if (mCallback == null) {
                return;
            }
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_3);
        } else if (v.getId() == R.id.size4_circleView) {
            reset();
            mSize4CircleView.setColor(mSelectColor);
            mLevel = Pen.SizeLevel.LEVEL_4;
            if (mCallback == null) {
                return;
            }
            mCallback.onSizeLevelChanged(Pen.SizeLevel.LEVEL_4);
        } else if (v.getId() == R.id.point_erase_view) {
            // Only one toggle keeps the selection background. The other's background is removed
            // with null.
            mPointEraseView.setBackgroundResource(R.drawable.erase_select_shape);
            mStrokeEraseView.setBackground(null);
            if (mCallback == null) {
                return;
            }
            mCallback.onEraseSelect(true);
        } else if (v.getId() == R.id.stroke_erase_view) {
            mStrokeEraseView.setBackgroundResource(R.drawable.erase_select_shape);
            mPointEraseView.setBackground(null);
            if (mCallback == null) {
                return;
            }
            mCallback.onEraseSelect(false);
        } else if (v.getId() == R.id.clear_all_layout) {
            if (mCallback == null) {
                return;
            }
            mCallback.onClickClearAll();
        }
    }

    /**
     * Reads the unselected fill with getColor(id, null), that is, with no theme.
     * setSelectSizeLevel and size clicks call it before filling the chosen circle.
     */
    private void reset() {
        int color = mContext.getResources().getColor(R.color.pen_size_circle_color, null);
        mSize0CircleView.setColor(color);
        mSize1CircleView.setColor(color);
        mSize2CircleView.setColor(color);
        mSize3CircleView.setColor(color);
        mSize4CircleView.setColor(color);
    }

    /**
     * Fires no callback. A null level, or one other than LEVEL_0 to LEVEL_4, leaves every circle
     * unselected, because only the == checks below paint a circle.
     */
    public void setSelectSizeLevel(Pen.SizeLevel level) {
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
     * performClick runs onClick, so the callback receives onEraseSelect with this same flag. A
     * caller restoring state will be notified back.
     */
    public void selectPointErase(boolean usePointEraser) {
        if (usePointEraser) {
            mPointEraseView.performClick();
        } else {
            mStrokeEraseView.performClick();
        }
    }

    /**
     * Replaces any previous callback. Passing null stops notifications.
     */
    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setIsNightMode(boolean nightMode) {
        super.setIsNightMode(nightMode);
        int textColor;
        if (nightMode) {
            textColor = mContext.getResources().getColor(R.color.popup_text_night_color);
        } else {
            textColor = mContext.getResources().getColor(R.color.popup_text_color);
        }
        mPointEraseView.setTextColor(textColor);
        mStrokeEraseView.setTextColor(textColor);
        mClearAllTextView.setTextColor(textColor);

        int splitLineColor;
        if (nightMode) {
            splitLineColor = mContext.getResources().getColor(R.color.split_line_night_color);
        } else {
            splitLineColor = mContext.getResources().getColor(R.color.split_line_normal_color);
        }
        mSplitLineView.setBackgroundColor(splitLineColor);
    }

    /**
     * In onEraseSelect, true means point erasing and false means stroke erasing.
     */
    public interface OperateCallback {
        void onSizeLevelChanged(Pen.SizeLevel level);

        void onEraseSelect(boolean isPointErase);

        void onClickClearAll();
    }

}
