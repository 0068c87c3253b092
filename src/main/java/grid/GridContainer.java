package grid;

import android.content.res.Configuration;

import com.torviria.widget.responsive.grid.controller.GridRule;

import responsive.WindowInfo;

/**
 * Works out a view's grid (its break point, columns, margin and gutter) from a width and tells the
 * bound rule's listeners when it changes.
 */
public interface GridContainer {

    void bindGridRule(GridRule gridRule);

    GridRule getGridRule();

    /**
     * Re-evaluates the grid for size {width, height} in px (null: the width the rule refers to).
     * True when a break point change was sent.
     */
    boolean filterBreakPoint(int[] size, Configuration configuration, WindowInfo windowInfo, Object extra);

    /** As above with a width in px; zero or less (-2) takes the width the rule refers to. */
    boolean filterBreakPoint(int width, Configuration configuration, WindowInfo windowInfo, Object extra);

    /** Whether the view indents its content by the grid margin. */
    void setGridIndent(boolean gridIndent);
}
