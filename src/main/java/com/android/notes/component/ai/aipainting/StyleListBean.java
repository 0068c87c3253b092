/*
 * Plain holder for one style entry: icon, id and name, each exposed both as a public field and
 * through a getter and setter that add no logic.
 */
package com.android.notes.component.ai.aipainting;

public class StyleListBean {
    public String mStyleIcon;
    public String mStyleId;
    public String mStyleName;

    public String getStyleIcon() {
        return mStyleIcon;
    }

    public String getStyleId() {
        return mStyleId;
    }

    public String getStyleName() {
        return mStyleName;
    }

    public void setStyleIcon(String styleIcon) {
        mStyleIcon = styleIcon;
    }

    public void setStyleId(String styleId) {
        mStyleId = styleId;
    }

    public void setStyleName(String styleName) {
        mStyleName = styleName;
    }
}
