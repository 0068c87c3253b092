/*
 * Shows a row of circles for brush sizes, one per level, where the circle's position in the row is
 * the size level. A click selects that index, colors the chosen circle with mSelectedColor and the
 * others with mDefaultColor, and reports the level as Pen.SizeLevel through the callback. Night
 * mode swaps both colors from resources and repaints, unless setSelectedColor has fixed a brush
 * color, after which only the circles' own night mode changes.
 */
package com.vivo.penengine.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.VivoNightModeUtils;

import java.util.ArrayList;
import java.util.List;

public class BrushSizeSelectView extends LinearLayout implements View.OnClickListener {
    private int mSelectedColor;
    private int mDefaultColor;
    /**
     * Starts at level 2, and the constructor's first repaint highlights that circle.
     */
    private int mSizeLevel = 2;
    /**
     * Holds the inflated circles in layout order, so the list index is the size level.
     */
    private final List<CircleView> mSizeViewList = new ArrayList<>();
    private final Context mContext;
    /**
     * Once set by setSelectedColor it stays true, and night-mode color swaps stop.
     */
    private boolean mBrushHasColor;
    private onBrushSizeSelectedCallback mOnBrushSizeSelectedCallback;

    public BrushSizeSelectView(Context context) {
        this(context, null);
    }

    public BrushSizeSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSizeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflated without a parent, so the root's layout attributes are not applied; the root is
        // added as this view's single child after setup.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.brush_size_select_layout, null);

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Only direct children that are CircleView become size buttons; other children are
            // ignored.
            if (child instanceof CircleView) {
                VReflectionUtils.setNightMode(child, 0);
                child.setOnClickListener(this);
                mSizeViewList.add((CircleView) child);
            }
        }

        for (CircleView circleView : mSizeViewList) {
            circleView.setBorderEnabled(true);
        }

        mDefaultColor = context.getColor(R.color.pen_size_circle_color);
        mSelectedColor = context.getColor(R.color.pen_size_circle_selected_color);
        // Loads the colors for the current mode and repaints with mSizeLevel, while mBrushHasColor
        // is still false.
        onNightModeChanged(VivoNightModeUtils.isNightMode(mContext));
        addView(viewGroup);
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof CircleView)) {
            return;
        }
        // Index -1 means the circle was not collected in the constructor, so it is ignored.
        int index = mSizeViewList.indexOf(v);
        if (index == -1) {
            return;
        }
        // Clicking the current level does not repaint, but the callback below still fires.
        selectBrushSize(index, false);
        if (mOnBrushSizeSelectedCallback != null) {
            mOnBrushSizeSelectedCallback.onBrushSizeSelected(Pen.SizeLevel.values()[index]);
        }
    }

    public void onNightModeChanged(boolean isNightMode) {
        for (CircleView view : mSizeViewList) {
            view.setIsNightMode(isNightMode);
        }
        //如果有颜色，就不关心黑夜白天
        if (mBrushHasColor) {
            return;
        }
        mDefaultColor = mContext.getColor(isNightMode ? R.color.pen_size_circle_color_night : R.color.pen_size_circle_color);
        mSelectedColor = mContext.getColor(isNightMode ? R.color.pen_size_circle_selected_color_night : R.color.pen_size_circle_selected_color);
        // flush forces a repaint even though the level is unchanged.
        selectBrushSize(mSizeLevel, true);
    }

    public void selectBrushSize(int sizeLevel, boolean flush) {
        if (mSizeLevel == sizeLevel && !flush) {
            return;
        }
        mSizeLevel = sizeLevel;
        // A level outside the list leaves every circle in the default color, though mSizeLevel
        // still stores it.
        for (int i = 0; i < mSizeViewList.size(); i++) {
            CircleView circleView = mSizeViewList.get(i);
            if (i == sizeLevel) {
                circleView.setColor(mSelectedColor);
            } else {
                circleView.setColor(mDefaultColor);
            }
        }
    }

    public interface onBrushSizeSelectedCallback {
        void onBrushSizeSelected(Pen.SizeLevel sizeLevel);
    }

    public void setOnBrushSizeSelectedCallback(onBrushSizeSelectedCallback onBrushSizeSelectedCallback) {
        mOnBrushSizeSelectedCallback = onBrushSizeSelectedCallback;
    }

    public void setSelectedColor(int selectedColor) {
        mBrushHasColor = true;
        // Does not repaint; the new color shows at the next selectBrushSize call that changes the
        // level or passes flush.
        mSelectedColor = selectedColor;
    }
}
