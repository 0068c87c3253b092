package com.torviria.widget.responsive.grid.controller;

import android.content.res.Configuration;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;

import grid.GridContainer;
import responsive.WindowInfo;

/**
 * Stand-in for the widget SDK's grid-rule host: a view that takes a grid rule, keeps it in its grid
 * container and hears the breakpoint its width falls in.
 */
public interface IGridRuleController {

    void bindGridRule(GridRule gridRule);

    BreakPointChangeListener getBreakPointChangeListener();

    GridContainer getGridContainer();

    default void initGridRule(GridRule gridRule) {
        bindGridRule(gridRule);
    }

    /** Works out the breakpoint for the width (or the rule's reference width) and tells the listener. */
    default boolean filterBreakPoint(int width, Configuration configuration, WindowInfo windowInfo, Object extra) {
        return getGridContainer() != null && getGridContainer().filterBreakPoint(width, configuration, windowInfo, extra);
    }
}
