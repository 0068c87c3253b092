package com.android.notes;

/**
 * One bill category of the edit screen's grids: its name and its icon (a selector drawable).
 */
public class BillCategoryBean {
    private final String name;
    private final int iconId;

    public BillCategoryBean(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }
}
