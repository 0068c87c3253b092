/*
 * Recycler view whose height is capped by the maxHeight attribute and further limited to the
 * screen height minus topHeight. A cap of zero or less leaves measuring untouched. The cap works
 * by rewriting the height spec in onMeasure before the parent measures.
 */
package com.android.notes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.android.notes.common.R;
import com.android.notes.utils.DensityUtils;
import com.torviria.widget.recyclerview.VRecyclerView;

import com.android.notes.utils.AppContextHolder;

public class MaxHeightRecyclerView extends VRecyclerView {

    private int maxHeight;
    private int topHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight, 0);
        topHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_topHeight, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // 根据屏幕高度动态计算最大高度
            int maxH = DensityUtils.getScreenHeight(AppContextHolder.getContext());
            // The result is stored back in maxHeight, so the cap only shrinks across passes until
            // setMaxHeight replaces it: a cap of 2000 on a 1600 screen with a top of 200 becomes
            // 1400.
            maxHeight = Math.min(maxHeight, maxH - topHeight);
            int height = MeasureSpec.getSize(heightSpec);
            int mode = MeasureSpec.getMode(heightSpec);
            // With a cap of 1400, a parent spec of EXACTLY 1600 becomes EXACTLY 1400 and an
            // UNSPECIFIED one becomes AT_MOST 1400, while AT_MOST 1000 is left as it is.
            if (height > maxHeight || mode == MeasureSpec.UNSPECIFIED) {
                height = maxHeight;
                // Keeps the parent's measure mode and only clamps the size; an unspecified mode,
                // which ignores the size, becomes at most.
                heightSpec = MeasureSpec.makeMeasureSpec(height,
                        mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }
}
