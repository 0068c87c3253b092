/*
 * Keeps a most-recent-first list of color ints, capped at MAX_COLOR_NUM, where re-adding a color
 * moves it to the front instead of duplicating it. getColor falls back to DEFAULT_COLOR for any
 * index outside the list, and setColors replaces the whole list.
 */
package com.vivo.penengine.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用的颜色
 *
 * 需要支持同一种颜色去重
 */
public class RecentColors {
    private static final int DEFAULT_COLOR = 0xffffff;
    public static final int MAX_COLOR_NUM = 12;

    // 最近使用的颜色
    private final ArrayList<Integer> colors;

    public RecentColors() {
        this.colors = new ArrayList<>(MAX_COLOR_NUM);
    }

    public RecentColors(RecentColors recentColors) {
        this.colors = new ArrayList<>(recentColors.colors);
    }

    /**
     * Every existing copy is removed first, and the last entry is dropped only if the list is
     * still full, so re-adding a present color never evicts another. For example, with 12 distinct
     * colors and a new one, the 12th is dropped and the new color lands at index 0.
     */
    public void add(int color) {
        colors.removeIf(integer -> integer == color);
        if (colors.size() == MAX_COLOR_NUM) {
            colors.remove(MAX_COLOR_NUM - 1);
        }
        colors.add(0, color);
    }

    public int getColor(int index) {
        if (colors.isEmpty() || index < 0 || index >= colors.size()) {
            return DEFAULT_COLOR;
        }
        return colors.get(index);
    }

    public List<Integer> getColorList() {
        return colors;
    }

    public int getColorNum() {
        return colors.size();
    }

    public void replaceFirstColor(int color) {
        if (colors.isEmpty()) {
            return;
        }
        colors.set(0, color);
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append('[');
        if (!colors.isEmpty()) {
            s.append(colors.get(0));
            for (int i = 1; i < colors.size(); ++i) {
                s.append(",");
                s.append(colors.get(i));
            }
        }
        s.append(']');
        s.append(0);
        return s.toString();
    }
}
