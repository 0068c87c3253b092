/*
 * Lays out BlockItem children by percentages of its own size, switching between one stacked column
 * and a two-column arrangement according to the low four bits of the stored display state's device
 * type. onDisplayChanged stores that state and requests layout, and onMeasure and onLayout both
 * read it. Measurement first sizes every child from its phone or pad percentages, then, for a
 * dimension that is not exact, derives this view's size from the measured children. Layout stacks
 * children by phone index, or splits them into pad columns 1 and 2 ordered by pad index, with the
 * right column starting at the left column's width.
 */
package com.vivo.rxui.view.blockview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.responsivecore.DisplayObserver;
import com.vivo.responsivecore.DisplayState;
import com.vivo.rxui.util.Logger;

import java.util.ArrayList;

public class BlockView extends ViewGroup implements DisplayObserver {
    private final String tag = "BlockView";
    /**
     * Accepted only in the open range 1 to 99 through setPadFirstPercent; the default is 0.
     */
    int padFirstPercent;
    /**
     * Selects how calculatePadSize combines the main block with the other children: left or right,
     * horizontal or vertical; any other value throws when pad sizes are computed with at least one
     * child.
     */
    String padMode = "left";
    String flowDirection = "positive";
    String layoutStyle = "phone";
    /**
     * Null until onDisplayChanged runs; onMeasure and onLayout dereference it, so a display change
     * must be delivered before the first measure pass.
     */
    private DisplayState displayMode = null;
    /**
     * Written only by the left-column pass and read by the right-column pass. It is reset at the
     * start of each left-column pass and then grows, through max.
     */
    private int leftColumnWidth = 0;

    public BlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Equal values and values outside 1 to 99 are ignored without error; only an accepted change
     * requests a new layout.
     */
    public void setPadFirstPercent(int newPadFirstPercent) {
        if (padFirstPercent == newPadFirstPercent) {
            return;
        }
        if (newPadFirstPercent > 0 && newPadFirstPercent < 100) {
            padFirstPercent = newPadFirstPercent;
            Logger.debug(tag, "setPadFirstPercent newPadFirstPercent=" + newPadFirstPercent);
            requestLayout();
        }
    }

    @Override
    public void onDisplayChanged(DisplayState mode) {
        // The passed mode is not used; the state is read again from the context.
        displayMode = getDisplayState(getContext());
        requestLayout();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children receive BlockItemLayoutParams here, which the two-argument addView
        // below requires.
        return new BlockItemLayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View view) {
        // Children added without params use the item's own BlockItemLayoutParams, so the type
        // check in the two-argument overload passes.
        if (!(view instanceof BlockItem)) {
            throw new IllegalArgumentException("BlockView only accept BlockItem as child view");
        } else {
            this.addView(view, ((BlockItem) view).getBlockItemLayoutParams());
        }
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (view instanceof BlockItem && params instanceof BlockItemLayoutParams) {
            super.addView(view, params);
        } else {
            throw new IllegalArgumentException("BlockView only accept BlockItem as child view and BlockItemLayoutParams as layoutParams");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug(tag, "step1 onMeasure sizeWidth=" + sizeWidth + ", sizeHeight=" + sizeHeight + ", layoutStyle=" + this.layoutStyle);
        // Any nonzero bit in the low four bits selects phone percentages and the stacked layout;
        // zero selects pad percentages, e.g. a type of 16 gives 16 & 15 = 0 and the pad path.
        int mode = displayMode.getDeviceType() & 15;
        if (mode > 0) {
            // Children are measured first because calculatePhoneSize and calculatePadSize read
            // their measured sizes.
            measureItemsPrimary(widthMeasureSpec, heightMeasureSpec, sizeWidth, sizeHeight);
        } else {
            measureItemsSecondary(widthMeasureSpec, heightMeasureSpec, sizeWidth, sizeHeight);
        }

        // For AT_MOST and UNSPECIFIED the content width is used as computed; the pair holds height
        // first and width second.
        if (widthMode != MeasureSpec.EXACTLY) {
            Pair<Integer, Integer> result = mode > 0 ? this.calculatePhoneSize() : this.calculatePadSize();
            sizeWidth = ((Integer) result.second).intValue();
        } else {
            Logger.debug(tag, "step1 onMeasure widthMode = MeasureSpec.EXACTLY sizeWidth=" + sizeWidth);
        }

        // Same rule for height, taking the pair's first element.
        if (heightMode != MeasureSpec.EXACTLY) {
            Pair<Integer, Integer> result = mode > 0 ? this.calculatePhoneSize() : this.calculatePadSize();
            sizeHeight = ((Integer) result.first).intValue();
        } else {
            Logger.debug(tag, "step1 onMeasure heightMode = MeasureSpec.EXACTLY sizeHeight=" + sizeHeight);
        }

        Logger.debug(tag, "step1 onMeasure calculatedWidth=" + sizeWidth + " ,calculatedHeight=" + sizeHeight);
        this.setMeasuredDimension(sizeWidth, sizeHeight);
    }

    private void measureItemsPrimary(int widthMeasureSpec, int heightMeasureSpec, int sizeWidth, int sizeHeight) {
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) child.getLayoutParams();
            // The percentages overwrite the child's width and height; the int cast truncates, so
            // 1080 * 33 / 100 = 356.4 gives 356.
            layoutParams.width = (int) (sizeWidth * (layoutParams.getPhoneWidthPercent() * 1.0F / 100.0F));
            layoutParams.height = (int) (sizeHeight * (layoutParams.getPhoneHeightPercent() * 1.0F / 100.0F));
            // Since the computed size is zero or more, getChildMeasureSpec returns an EXACTLY spec
            // of that size whatever the parent mode.
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, layoutParams.width), getChildMeasureSpec(heightMeasureSpec, 0, layoutParams.height));
        }

    }

    private void measureItemsSecondary(int widthMeasureSpec, int heightMeasureSpec, int sizeWidth, int sizeHeight) {
        int childCount = this.getChildCount();
        Logger.debug(tag, "step1 onMeasure updateItemsWH childCount=" + childCount + ", totalWidth=" + sizeWidth + ", totalHeight=" + sizeHeight);

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) child.getLayoutParams();
            // Same as the phone pass, but with the pad percentages.
            layoutParams.width = (int) (sizeWidth * (layoutParams.getPadWidthPercent() * 1.0F / 100.0F));
            layoutParams.height = (int) (sizeHeight * (layoutParams.getPadHeightPercent() * 1.0F / 100.0F));
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, layoutParams.width), getChildMeasureSpec(heightMeasureSpec, 0, layoutParams.height));
        }

    }

    /**
     * Child 0 is the main block. The loop starts at 1, so it is not counted in the column totals.
     * With main 600x800, child 1 400x300 and no margins, left mode gives width 600+400=1000
     * and height max(800, 300)=800.
     */
    private Pair<Integer, Integer> calculatePadSize() {
        Logger.debug(tag, "step1 onMeasure calculatePadHW");
        int childCount = this.getChildCount();
        // Stays null with no children; it is only dereferenced under childCount > 0 below.
        MarginLayoutParams mainParams = null;
        int mainWidth = 0;
        int mainHeight = 0;
        if (childCount > 0) {
            View child = this.getChildAt(0);
            mainWidth = child.getMeasuredWidth();
            mainHeight = child.getMeasuredHeight();
            mainParams = (MarginLayoutParams) child.getLayoutParams();
        }

        int maxChildWidth = 0;
        int columnHeight = 0;
        int totalChildWidth = 0;
        int totalChildHeight = 0;

        if (childCount > 1) {
            for (int i = 1; i < childCount; ++i) {
                View child = this.getChildAt(i);
                int tempChildMeasuredWidth = child.getMeasuredWidth();
                int tempChildMeasuredHeight = child.getMeasuredHeight();
                MarginLayoutParams tempLayoutParams = (MarginLayoutParams) child.getLayoutParams();
                // left and right stack the other children into one column beside the main block:
                // column width is the widest child, column height the sum of heights, margins
                // included.
                if (!TextUtils.equals(this.padMode, "left") && !TextUtils.equals(this.padMode, "right")) {
                    // horizontal puts them in one row: widths add up and the row height is the
                    // tallest child.
                    if (TextUtils.equals(this.padMode, "horizontal")) {
                        totalChildWidth += tempChildMeasuredWidth + tempLayoutParams.leftMargin + tempLayoutParams.rightMargin;
                        columnHeight = Math.max(columnHeight, tempChildMeasuredHeight + tempLayoutParams.topMargin + tempLayoutParams.bottomMargin);
                    } else {
                        if (!TextUtils.equals(this.padMode, "vertical")) {
                            throw new RuntimeException("BlockView attr padMode value error.");
                        }

                        // vertical stacks them under the main block: widths take the maximum,
                        // heights add up.
                        maxChildWidth = Math.max(maxChildWidth, tempChildMeasuredWidth + tempLayoutParams.leftMargin + tempLayoutParams.rightMargin);
                        totalChildHeight += tempChildMeasuredHeight + tempLayoutParams.topMargin + tempLayoutParams.bottomMargin;
                    }
                } else {
                    maxChildWidth = Math.max(maxChildWidth, tempChildMeasuredWidth + tempLayoutParams.leftMargin + tempLayoutParams.rightMargin);
                    columnHeight += tempChildMeasuredHeight + tempLayoutParams.topMargin + tempLayoutParams.bottomMargin;
                }
            }
        }

        int width;
        int height;
        if (childCount > 0) {
            if (!TextUtils.equals(this.padMode, "left") && !TextUtils.equals(this.padMode, "right")) {
                if (TextUtils.equals(this.padMode, "horizontal")) {
                    // Example with main 600x800 and others 300x200 and 300x400, no margins:
                    // horizontal gives 1200 wide and 800 high; vertical gives 600 wide and 1400
                    // high.
                    width = mainWidth + mainParams.leftMargin + mainParams.rightMargin + totalChildWidth;
                    height = Math.max(mainHeight + mainParams.topMargin + mainParams.bottomMargin, columnHeight);
                } else {
                    if (!TextUtils.equals(this.padMode, "vertical")) {
                        throw new RuntimeException("BlockView attr padMode value error.");
                    }

                    width = Math.max(mainWidth + mainParams.leftMargin + mainParams.rightMargin, maxChildWidth);
                    height = mainHeight + mainParams.topMargin + mainParams.bottomMargin + totalChildHeight;
                }
            } else {
                width = mainWidth + mainParams.leftMargin + mainParams.rightMargin + maxChildWidth;
                height = Math.max(mainHeight + mainParams.topMargin + mainParams.bottomMargin, columnHeight);
            }
        } else {
            height = 0;
            width = 0;
        }

        // Height first, width second, matching how onMeasure reads the pair.
        return new Pair<>(height, width);
    }

    /**
     * Sizes a single stacked column: width is the widest child plus its horizontal margins, height
     * the sum of all heights plus vertical margins; children 1000x200 and 800x300 give 1000x500.
     */
    private Pair<Integer, Integer> calculatePhoneSize() {
        Logger.debug(tag, "step1 onMeasure calculatePhoneHW");
        int height = 0;
        int width = 0;
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(childMeasuredWidth + layoutParams.leftMargin + layoutParams.rightMargin, width);
            height += childMeasuredHeight + layoutParams.topMargin + layoutParams.bottomMargin;
        }

        return new Pair<>(height, width);
    }

    /**
     * Child positions are relative to this view, so l, t, r and b are not needed; the same
     * device-type test as onMeasure picks the layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.debug(tag, "step2 onLayout layoutStyle=" + this.layoutStyle);
        boolean isPhone = (displayMode.getDeviceType() & 15) > 0;
        if (isPhone) {
            this.layoutPhoneChildren();
        } else {
            this.layoutPadChildren();
        }

    }

    /**
     * Places children top to bottom in phone-index order 0 to childCount - 1, each at its left
     * margin; an index with no child is skipped without a gap, and a child whose index falls
     * outside that range is not positioned.
     */
    private void layoutPhoneChildren() {
        int maxTop = 0;
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.findChildByPosition(i, true);
            if (childView != null) {
                int childMeasuredWidth = childView.getMeasuredWidth();
                int childMeasuredHeight = childView.getMeasuredHeight();
                MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
                int childLeft = layoutParams.leftMargin;
                int childTop = maxTop + layoutParams.topMargin;
                childView.layout(childLeft, childTop, childLeft + childMeasuredWidth, childTop + childMeasuredHeight);
                // The next child starts below this one's bottom margin, so the margins of
                // neighbours add up rather than overlap.
                maxTop = childTop + childMeasuredHeight + layoutParams.bottomMargin;
            }
        }

    }

    /**
     * Returns the first child whose phone or pad index equals position, or null; with duplicate
     * indices only the first child in child order is found.
     */
    private View findChildByPosition(int position, boolean primary) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View childView = this.getChildAt(i);
            BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) childView.getLayoutParams();
            int lp = primary ? layoutParams.getPhoneIndex() : layoutParams.getPadIndex();
            if (position == lp) {
                return childView;
            }
        }

        return null;
    }

    /**
     * Same search restricted to the given list; null entries are skipped.
     */
    private View findChildInList(int position, ArrayList<View> views, boolean primary) {
        for (int i = 0; i < views.size(); ++i) {
            View view = views.get(i);
            if (view != null) {
                BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) view.getLayoutParams();
                int lp = primary ? layoutParams.getPhoneIndex() : layoutParams.getPadIndex();
                if (position == lp) {
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * Children whose pad column is neither 1 nor 2 are left out of both lists and are not
     * positioned.
     */
    private void layoutPadChildren() {
        ArrayList<View> leftViews = new ArrayList<>();
        ArrayList<View> rightViews = new ArrayList<>();

        for (int i = 0; i < this.getChildCount(); ++i) {
            View childView = this.getChildAt(i);
            if (childView != null) {
                BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) childView.getLayoutParams();
                if (layoutParams.getPadColumn() == 1) {
                    leftViews.add(childView);
                } else if (layoutParams.getPadColumn() == 2) {
                    rightViews.add(childView);
                }
            }
        }

        // The left column must be laid out first: it sets leftColumnWidth, which the right column
        // uses as its starting x.
        this.layoutPadLeftColumn(leftViews);
        this.layoutPadRightColumn(rightViews);
    }

    private void layoutPadLeftColumn(ArrayList<View> leftViews) {
        int maxTop = 0;
        leftColumnWidth = 0;
        for (int i = 0; i < this.getChildCount(); ++i) {
            // Walks pad indices 0 to childCount - 1 and places the matching left views top to
            // bottom, skipping missing indices without a gap.
            View view = this.findChildInList(i, leftViews, false);
            if (view != null) {
                BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) view.getLayoutParams();
                if (layoutParams.getPadColumn() == 1) {
                    int childMeasuredWidth = view.getMeasuredWidth();
                    int childMeasuredHeight = view.getMeasuredHeight();
                    int childLeft = layoutParams.leftMargin;
                    int childTop = maxTop + layoutParams.topMargin;
                    // Width includes both margins, e.g. a 600 wide child with margins 10 and 20
                    // makes the column at least 630.
                    leftColumnWidth = Math.max(layoutParams.leftMargin + childMeasuredWidth + layoutParams.rightMargin, leftColumnWidth);
                    view.layout(childLeft, childTop, childLeft + childMeasuredWidth, childTop + childMeasuredHeight);
                    maxTop = childTop + childMeasuredHeight + layoutParams.bottomMargin;
                }
            }
        }

    }

    private void layoutPadRightColumn(ArrayList<View> rightViews) {
        int maxTop = 0;
        for (int i = 0; i < this.getChildCount(); ++i) {
            // Each list is searched on its own, so the same pad index can be used once in each
            // column.
            View rightView = findChildInList(i, rightViews, false);
            if (rightView != null) {
                int childMeasuredWidth = rightView.getMeasuredWidth();
                int childMeasuredHeight = rightView.getMeasuredHeight();
                BlockItemLayoutParams layoutParams = (BlockItemLayoutParams) rightView.getLayoutParams();
                if (layoutParams.getPadColumn() == 2) {
                    // Right views start at the left column's full width, margins included; their
                    // tops restart from 0, independent of the left column.
                    int childLeft = leftColumnWidth + layoutParams.leftMargin;
                    int childTop = maxTop + layoutParams.topMargin;
                    int childRight = childLeft + childMeasuredWidth;
                    int childBottom = childTop + childMeasuredHeight;
                    Logger.debug(tag, "step2 onLayout view[" + i + "]" + " layoutPadLeft" + " childLeft=" + childLeft + " ,childTop=" + childTop + ", childRight=" + childRight + ", childBottom=" + childBottom);
                    rightView.layout(childLeft, childTop, childRight, childBottom);
                    maxTop = childTop + childMeasuredHeight + layoutParams.bottomMargin;
                }
            }
        }

    }
}
