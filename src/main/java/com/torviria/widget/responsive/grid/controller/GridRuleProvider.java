package com.torviria.widget.responsive.grid.controller;

/**
 * A view that lays out by a grid rule.
 */
public interface GridRuleProvider {
    GridRule getGridRule();
}
