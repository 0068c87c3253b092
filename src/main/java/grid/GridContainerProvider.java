package grid;

import android.content.res.Configuration;

import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;

import responsive.WindowInfo;

/**
 * A view laid out on the responsive grid: it has a {@link GridContainer} doing the work and a
 * listener that applies each new grid to the view.
 */
public interface GridContainerProvider {

    BreakPointChangeListener getBreakPointChangeListener();

    GridContainer getGridContainer();

    /** Registers this view's listener on the rule, then binds the rule to the container. */
    default void bindGridRule(GridRule gridRule) {
        GridContainer container = getGridContainer();
        if (container == null || gridRule == null) {
            return;
        }
        gridRule.addBreakPointListener(getBreakPointChangeListener());
        container.bindGridRule(gridRule);
    }

    /** Binds the rule, or a default rule when none is given. */
    default void initGridRule(GridRule gridRule) {
        if (getGridContainer() == null) {
            return;
        }
        bindGridRule(gridRule != null ? gridRule : new GridRule.Builder().build());
    }

    default GridRule getGridRule() {
        GridContainer container = getGridContainer();
        return container == null ? null : container.getGridRule();
    }

    default boolean filterBreakPoint(int[] size, Configuration configuration, WindowInfo windowInfo, Object extra) {
        GridContainer container = getGridContainer();
        return container != null && container.filterBreakPoint(size, configuration, windowInfo, extra);
    }

    default boolean filterBreakPoint(int width, Configuration configuration, WindowInfo windowInfo, Object extra) {
        GridContainer container = getGridContainer();
        return container != null && container.filterBreakPoint(width, configuration, windowInfo, extra);
    }

    default void setGridIndent(boolean gridIndent) {
        GridContainer container = getGridContainer();
        if (container != null) {
            container.setGridIndent(gridIndent);
        }
    }
}
