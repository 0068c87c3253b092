/*
 * Lays children out from left to right (mirrored in RTL) and wraps to a new row when the next
 * child would pass the end padding, unless single-line mode is set. onMeasure walks the visible
 * children to find the width and height the rows need. onLayout repeats the wrapping walk with the
 * real width and hands each finished row to layoutRow, which centres its children vertically and
 * tags each with its row index; onLayout also records the row count. Children must carry
 * MarginLayoutParams, and rows are separated by lineSpacing, which is read from the styled
 * attributes.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.vivo.vsync.sdk.R;

/**
 * 一行显示 flow 布局 或者 多行显示
 * Flow : 流式布局
 */
public class NFlowLayout extends ViewGroup {

    /**
     * Set by onLayout: 0 when there are no children, otherwise 1 plus one for each wrap.
     */
    private int rowCount; // 记录总行数
    private int lineSpacing; //行间距
    private boolean singleLine = false; // 是否单行显示

    public NFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Example: AT_MOST with 300 available and 220 needed gives 220, and with 350 needed gives 300.
     * EXACTLY always gives the spec size, and UNSPECIFIED gives the needed size.
     */
    private static int resolveMeasuredSize(int specSize, int mode, int childrenSize) {
        final int result;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;

            case MeasureSpec.AT_MOST:
                result = Math.min(childrenSize, specSize);
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                // No constraints
                result = childrenSize;
        }
        return result;
    }

    /**
     * Positions children start through end (inclusive) as one row beginning at paddingTop.
     * maxLineHeight is the height of the tallest child in the row, and each child's top is offset
     * by half the difference; for example, a row 40 high and a child 20 high give a top of
     * paddingTop + 10.
     */
    private void layoutRow(int paddingTop,
                           int maxLineHeight, int width, int start, int end) {
        // 1 is the RTL layout direction. In RTL each child's horizontal span is mirrored about the
        // view's width, so a child at 10..60 in a view 200 wide is placed at 140..190.
        boolean isRtl = ViewCompat.getLayoutDirection(this) == 1;
        int currentX = getPaddingStart();
        int currentY = paddingTop;
        int currentIndex = start;
        while (currentIndex <= end) {
            View v = getChildAt(currentIndex);
            if (v.getVisibility() == GONE) {
                // GONE children get the row tag -1 and take no space. The others get this row's
                // index, which is rowCount minus one at the time of the call.
                v.setTag(R.id.row_index_key, -1);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
                int marginLeft = lp.getMarginStart();
                int marginRight = lp.getMarginEnd();
                int childStart = currentX + marginLeft;
                v.setTag(R.id.row_index_key, rowCount - 1);
                int childEnd = childStart + v.getMeasuredWidth();
                int childMeasuredHeight = v.getMeasuredHeight();
                // 使每个view在高度上居中显示
                int childBottom = currentY + (maxLineHeight - childMeasuredHeight) / 2 + childMeasuredHeight;
                int childTop = childBottom - childMeasuredHeight;
                if (isRtl) {
                    v.layout(width - childEnd, childTop, width - currentX - marginLeft, childBottom);
                } else {
                    v.layout(childStart, childTop, childEnd, childBottom);
                }
                currentX += marginLeft + marginRight + v.getMeasuredWidth();
            }
            currentIndex++;
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray ta =
                theme.obtainStyledAttributes(attrs, com.android.notes.R.styleable.NFlowLayout, 0, 0);
        // 行间距属性
        lineSpacing = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    @Override
    protected MarginLayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Children added with other params are converted through generateLayoutParams, so every
        // child can be cast to MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @return The space between the lines, in pixels.
     */
    protected int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * @return The number of rows of the most recent layout operation. Before any call to layout,
     * or if there are no children, returns 0.
     */
    protected int getRowCount() {
        return rowCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            this.rowCount = 0;
            return;
        }
        // The wrap test here mirrors the one in onMeasure but uses the final width r - l and the
        // start/end margins. GONE children are still tested and still count toward the row height,
        // but they move currentX by nothing.
        this.rowCount = 1;
        int paddingRight = getPaddingStart();
        int paddingStart = getPaddingEnd();
        int currentX = getPaddingStart();
        int currentY = getPaddingTop();

        int width = r - l;
        int maxXBoundary = width - paddingStart;

        int start = 0;
        int currentRowMaxLineHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginLeft = lp.getMarginStart();
            int marginRight = lp.getMarginEnd();
            int childEnd = currentX + marginLeft + child.getMeasuredWidth();
            // Example: width 200, no padding or margins, children 80 wide. The first two end at 80
            // and 160 and fit; the third would end at 240 > 200, so the first two are laid out as
            // row 0 and the third starts row 1 at x = 0.
            if (!singleLine && childEnd > maxXBoundary) {
                // 当前行已经摆不下了，另起一行
                layoutRow(currentY, currentRowMaxLineHeight, width, start, index - 1);
                // The next row starts below the tallest child of the finished row, plus the line
                // spacing.
                currentY += currentRowMaxLineHeight + lineSpacing;
                // 增加行数
                rowCount++;
                currentRowMaxLineHeight = 0;

                currentX = paddingRight;
                start = index;
            }

            currentRowMaxLineHeight = Math.max(currentRowMaxLineHeight, child.getMeasuredHeight());
            if (child.getVisibility() != GONE) {
                currentX = currentX + marginLeft + marginRight + child.getMeasuredWidth();
            }
        }
        // The loop never closes the last row, so it is laid out here.
        layoutRow(currentY, currentRowMaxLineHeight, width, start, getChildCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //viewGroup的宽高
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // With an UNSPECIFIED width nothing wraps, because the boundary stays near
        // Integer.MAX_VALUE.
        int maxWidth = Integer.MAX_VALUE;
        if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.EXACTLY) {
            maxWidth = sizeWidth;
        }

        int paddingStart = getPaddingLeft();
        int paddingEnd = getPaddingRight();
        int paddingTop = getPaddingTop();

        // usedX and usedY track the furthest right edge and the lowest bottom edge reached by any
        // child, so the result covers the widest row and the last row.
        int usedX = 0, usedY = paddingTop;
        int currentX = paddingStart;
        int currentY = paddingTop;
        int rightXBoundary = maxWidth - paddingEnd;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // GONE children add nothing to the measured size; INVISIBLE ones keep their room, as
            // in onLayout.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // 测量每一个child的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到child的LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childMarginStart = lp.leftMargin;
            int childMarginEnd = lp.rightMargin;
            int childEnd = currentX + childMarginStart + child.getMeasuredWidth();
            //如果当前X 位置+child宽度 > parent宽度，并且非单行显示，则要换行
            if (childEnd > rightXBoundary && !isSingleLine()) {
                currentX = paddingStart;
                // A new row begins below the lowest bottom reached so far, plus the line spacing.
                currentY = usedY + lineSpacing;
            }
            // 换完行之后，新坐标系的位置应该是当前位置 + margin
            int newRight = currentX + childMarginStart + child.getMeasuredWidth();
            int newBottom = currentY + child.getMeasuredHeight();
            //取上次使用的高度与这次当前的高度的最大值
            usedY = Math.max(newBottom, usedY);
            //取上次使用的宽度与这次当前的宽度的最大值
            usedX = Math.max(newRight, usedX);
            currentX = currentX + childMarginStart + childMarginEnd + child.getMeasuredWidth();
            // Only the last child's end margin is added to the width; earlier end margins count
            // only through the position of the next child.
            if (index == getChildCount() - 1) {
                // 最后一个，右margin
                usedX += childMarginEnd;
            }
        }
        usedX += getPaddingRight();
        usedY += getPaddingBottom();
        int finalMeasureWidth = resolveMeasuredSize(sizeWidth, modeWidth, usedX);
        int finalMeasureHeight = resolveMeasuredSize(sizeHeight, modeHeight, usedY);
        setMeasuredDimension(finalMeasureWidth, finalMeasureHeight);
    }

    protected void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }
}
