/*
 * Turns a width into a grid break point and announces it through the bound rule. bindGridRule,
 * setGridIndent and onConfigurationChanged clear the cached level or width, then call
 * filterBreakPoint with -2, which asks referenceWidth for a width. Explicit sizes and
 * setUseViewIntent go straight to dispatch. dispatch shares lastLevel, lastWidth and savedPadding
 * across calls: it skips a repeat of the last level and width, otherwise finds the rule's op for
 * the level, adjusts padding and notifies listeners. Nothing is dispatched until a rule is bound.
 */
package grid;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPoint;
import com.torviria.widget.responsive.grid.option.GridOp;

import responsive.WindowInfo;

/**
 * The grid of one view. The width decides the break point level: under 360dp min (1), under 600dp
 * small (2), under 840dp medium (4), under 1200dp large (8), else max (16). The rule's op of that
 * level, with a {@link GridLayout} of its columns, margin and gutter over the width, goes to the
 * rule's listeners whenever the level or the width changes.
 * <p>
 * The width is the one given; else the view's measured width once the view reported it
 * ({@link #setUseViewIntent}) or when the rule refers to the component, else the window's width.
 * With formatting enabled the view measures and reports its size itself.
 */
public class GridContainerImpl implements GridContainer {
    /**
     * Level values double at each step (1, 2, 4, 8, 16). GridLayout.getLayout reports them, and
     * dispatch matches them against each op's BreakPoint.getLevel.
     */
    public static final int LEVEL_MIN = 1;
    public static final int LEVEL_SMALL = 2;
    public static final int LEVEL_MEDIUM = 4;
    public static final int LEVEL_LARGE = 8;
    public static final int LEVEL_MAX = 16;

    private final View view;
    private final boolean formattingEnabled;
    private GridRule gridRule;
    private boolean useViewWidth;
    private int viewWidth;
    private boolean gridIndent;
    /**
     * Start and end padding from before the indent was first applied. It is non-null exactly while
     * the grid margin stands in for them, so it is captured once and restored when indent turns
     * off.
     */
    private int[] savedPadding;
    /**
     * Level and width of the last dispatch. -1 means none yet, so the next dispatch always passes
     * the repeat check.
     */
    private int lastLevel = -1;
    private int lastWidth = -1;

    public GridContainerImpl(View view) {
        this(view, false, view.getContext(), null, 0, 0);
    }

    public GridContainerImpl(View view, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(view, false, context, attrs, defStyleAttr, defStyleRes);
    }

    public GridContainerImpl(View view, boolean formattingEnabled, Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        this.view = view;
        this.formattingEnabled = formattingEnabled;
    }

    public boolean isGridIndent() {
        return gridIndent;
    }

    public boolean isFormattingEnabled() {
        return formattingEnabled;
    }

    /**
     * Each upper bound is exclusive: 359dp is min, 360dp is small, 1199dp is large and 1200dp is
     * max. Negative input falls to min.
     */
    public static int levelOf(int widthDp) {
        if (widthDp < 360) {
            return LEVEL_MIN;
        } else if (widthDp < 600) {
            return LEVEL_SMALL;
        } else if (widthDp < 840) {
            return LEVEL_MEDIUM;
        } else if (widthDp < 1200) {
            return LEVEL_LARGE;
        }
        return LEVEL_MAX;
    }

    @Override
    public void bindGridRule(GridRule gridRule) {
        this.gridRule = gridRule;
        // Clearing the cache lets the new rule's listeners get a first dispatch even when the
        // width has not changed.
        lastLevel = -1;
        lastWidth = -1;
        filterBreakPoint(-2, view.getResources().getConfiguration(), null, null);
    }

    @Override
    public GridRule getGridRule() {
        return gridRule;
    }

    @Override
    public void setGridIndent(boolean gridIndent) {
        this.gridIndent = gridIndent;
        // Clearing only the level is enough to fail the repeat check in dispatch, so the padding
        // is applied or restored at once.
        lastLevel = -1;
        filterBreakPoint(-2, view.getResources().getConfiguration(), null, null);
    }

    /** The view reports the width (px) the grid follows from now on. */
    public void setUseViewIntent(boolean useViewWidth, int width) {
        this.useViewWidth = useViewWidth;
        this.viewWidth = width;
        // Turning it on dispatches the reported width right away. Turning it off only stops
        // referenceWidth from preferring viewWidth.
        if (useViewWidth) {
            dispatch(width, view.getHeight());
        }
    }

    /**
     * Clears the cache so the next dispatch goes out even for an unchanged width.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        lastLevel = -1;
        lastWidth = -1;
        // A view that reports its own width re-dispatches on its next measure.
        if (!useViewWidth && !formattingEnabled) {
            filterBreakPoint(-2, newConfig, null, null);
        }
    }

    public void updateConfiguration(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    public void handleConfigurationChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    @Override
    public boolean filterBreakPoint(int[] size, Configuration configuration, WindowInfo windowInfo, Object extra) {
        // A missing, empty or non-positive first element falls back to the reference width. A
        // one-element array takes the view's current height.
        if (size != null && size.length > 0 && size[0] > 0) {
            int height = size.length > 1 ? size[1] : view.getHeight();
            return dispatch(size[0], height);
        }
        return filterBreakPoint(-2, configuration, windowInfo, extra);
    }

    @Override
    public boolean filterBreakPoint(int width, Configuration configuration, WindowInfo windowInfo, Object extra) {
        // Zero and every negative value both mean the reference width, so -2 is just one such
        // value.
        int w = width > 0 ? width : referenceWidth(configuration, windowInfo);
        return dispatch(w, view.getHeight());
    }

    /**
     * Order of choice: the reported view width, then the measured width for a component rule, then
     * the window info's width, then the configuration's screen width in dp times density. For
     * example, 411dp at density 2.625 rounds to 1079px. A component rule read before measurement
     * gives 0, which dispatch ignores.
     */
    private int referenceWidth(Configuration configuration, WindowInfo windowInfo) {
        if (useViewWidth && viewWidth > 0) {
            return viewWidth;
        }
        if (gridRule != null && TextUtils.equals(gridRule.getReference(), "component")) {
            return view.getMeasuredWidth();
        }
        if (windowInfo != null && windowInfo.width > 0) {
            return windowInfo.width;
        }
        // A null configuration falls back to the view's current one.
        Configuration config = configuration != null ? configuration : view.getResources().getConfiguration();
        return Math.round(config.screenWidthDp * view.getResources().getDisplayMetrics().density);
    }

    private boolean dispatch(int widthPx, int heightPx) {
        // Nothing goes out without a rule, or before a positive width is known.
        if (gridRule == null || widthPx <= 0) {
            return false;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Example: 1080px at density 3 gives 360dp, level small. At density 2.75 it gives 393dp,
        // also small.
        int widthDp = Math.round(widthPx / metrics.density);
        int level = levelOf(widthDp);
        // The cache is checked only after the level is known, so a different width at the same
        // level still dispatches.
        if (level == lastLevel && widthPx == lastWidth) {
            return false;
        }
        GridOp op = null;
        // The first op whose break point has this level wins. Null ops and ops without a break
        // point are passed over.
        for (GridOp candidate : gridRule.getGridOps()) {
            if (candidate != null && candidate.getBreakPoint() != null
                    && candidate.getBreakPoint().getLevel() == level) {
                op = candidate;
                break;
            }
        }
        // Without an op for the level the cache stays as it was, so the same width is tried again
        // next time.
        if (op == null) {
            return false;
        }
        lastLevel = level;
        lastWidth = widthPx;
        BreakPoint breakPoint = op.getBreakPoint();
        GridLayout layout = new GridLayout(widthPx, breakPoint.getColumn(), breakPoint.getMargin(), breakPoint.getGutter(), level);
        if (gridIndent) {
            // Padding is saved only the first time, so repeated dispatches with indent on keep the
            // original values rather than the margin.
            if (savedPadding == null) {
                savedPadding = new int[] {view.getPaddingStart(), view.getPaddingEnd()};
            }
            // The margin is in dp: 24dp at density 3 becomes 72px on each side, while top and
            // bottom padding stay.
            int margin = Math.round(breakPoint.getMargin() * metrics.density);
            view.setPaddingRelative(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
        } else if (savedPadding != null) {
            view.setPaddingRelative(savedPadding[0], view.getPaddingTop(), savedPadding[1], view.getPaddingBottom());
            savedPadding = null;
        }
        // Listeners receive the op with the pixel size and the layout attached.
        gridRule.notifyBreakPointChange(op.withSize(widthPx, heightPx, layout));
        return true;
    }
}
