/*
 * One row of the settings lists: its texts, switch state, a sourceId that selects how the adapters
 * bind it and react to toggles, and a viewType that selects its layout.
 */
package com.android.notes.newfunction;

public class NewFunctionSettingItem {

    private String title;
    private String desc;
    private boolean checked;
    private int sourceId;
    private int viewType;

    public NewFunctionSettingItem(String title, String desc, boolean checked, int sourceId, int viewType) {
        this.title = title;
        this.desc = desc;
        this.checked = checked;
        this.sourceId = sourceId;
        this.viewType = viewType;
    }

    /**
     * Layout-only row, used for the spacer; title and desc stay null, and checked stays false.
     */
    public NewFunctionSettingItem(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDesc() {
        return desc;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getViewType() {
        return viewType;
    }
}
