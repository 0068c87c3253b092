/*
 * A ConfigBean that also carries a command string and a recommendation sub-type and category. Its
 * sort, icon and name getters return the inherited fields directly.
 */
package com.android.notes.widget.ai.recommend;

import com.android.notes.gptkit.bean.ConfigBean;

import java.io.Serializable;

public class LocalRecommendBean extends ConfigBean implements Serializable {
    private String cmd;
    public int recommendSubType;
    public int recommendCategory;

    public int getRecommendSubType() {
        return recommendSubType;
    }
    public int getRecommendCategory() {
        return recommendCategory;
    }
    @Override
    public int getSort() {
        return sort;
    }
    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }
}
