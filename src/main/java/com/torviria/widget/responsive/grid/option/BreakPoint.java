/*
 * Holds the grid settings of one breakpoint as a mutable value object: the width class is fixed at
 * construction, every other field is filled through setters, and only the level, name, column,
 * gutter and margin can be read back, besides toString, which prints every field.
 */
package com.torviria.widget.responsive.grid.option;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of one breakpoint (the window width class it applies to: 1 min, 2 small, 4 medium,
 * 8 large, 16 max): its columns, margin and gutter, the height levels, and what the widths are
 * measured against (the window or a component).
 */
public class BreakPoint {

    /**
     * The only final field; it serves both as the level returned by getLevel and as the key that
     * getName switches on.
     */
    private final int width;
    private String adapter;
    private int breakPointType;
    private int column;
    private int columnValue;
    private int gutter;
    private int margin;
    private int levelValue;
    private String reference;
    private int referenceComponentId;
    /**
     * Both lists start empty, so toString prints [] rather than null until they are set; the
     * setters keep the caller's list itself rather than a copy, so later changes to that list show
     * up here.
     */
    private List<Integer> heightLevels = new ArrayList<>();
    private List<Integer> heightValues = new ArrayList<>();

    public BreakPoint(int width) {
        this.width = width;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public void setBreakPointType(int breakPointType) {
        this.breakPointType = breakPointType;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setColumnValue(int columnValue) {
        this.columnValue = columnValue;
    }

    public void setGutter(int gutter) {
        this.gutter = gutter;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setLevelValue(int levelValue) {
        this.levelValue = levelValue;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReferenceComponentId(int referenceComponentId) {
        this.referenceComponentId = referenceComponentId;
    }

    public void setHeightLevels(List<Integer> heightLevels) {
        this.heightLevels = heightLevels;
    }

    public void setHeightValues(List<Integer> heightValues) {
        this.heightValues = heightValues;
    }

    /** The breakpoint's width class (1, 2, 4, 8 or 16). */
    public int getLevel() {
        return width;
    }

    /** The width class by name: "min", "small", "medium", "large" or "max". */
    public String getName() {
        // Every width other than 1, 2, 4 and 8 falls to the default, so 16 gives "max", and so
        // does an unexpected value such as 0 or 3; a width of 4 gives "medium".
        switch (width) {
            case 1:
                return "min";
            case 2:
                return "small";
            case 4:
                return "medium";
            case 8:
                return "large";
            default:
                return "max";
        }
    }

    public int getColumn() {
        return column;
    }

    public int getGutter() {
        return gutter;
    }

    public int getMargin() {
        return margin;
    }

    @Override
    public String toString() {
        // Fields with no getter, such as adapter, reference and the two height lists, can be read
        // only through this string.
        return "BreakPoint{width=" + width + ", adapter=" + adapter + ", type=" + breakPointType
                + ", column=" + column + ", columnValue=" + columnValue + ", margin=" + margin
                + ", gutter=" + gutter + ", levelValue=" + levelValue + ", reference=" + reference
                + ", referenceComponentId=" + referenceComponentId + ", heightLevels=" + heightLevels
                + ", heightValues=" + heightValues + "}";
    }
}
