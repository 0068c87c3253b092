/*
 * Flattens either a BackwardRecommendBean or a LocalRecommendBean into one shape: name, command,
 * sort and, for local items, icon, category and sub-type. Each constructor copies values once and
 * keeps the source bean, so the getter for the other source returns null. itemType and the display
 * fields are left for callers to set.
 */
package com.android.notes.widget.ai.recommend;

import androidx.annotation.NonNull;

import com.android.notes.gptkit.bean.BackwardRecommendBean;

import java.io.Serializable;

public class RecommendDataProxy implements Serializable {

    public int recommendSubType;

    public int recommendCategory;
    public int sort;
    public String name;
    public String cmd;
    public String icon;
    public int itemType;

    private BackwardRecommendBean mBackwardRecommendBean;
    private LocalRecommendBean mLocalRecommendBean;

    public boolean displayModeImage = false;
    public String bgFillColorResName;
    public String textColorResName;

    public RecommendDataProxy() {

    }

    /**
     * Content becomes name, query becomes cmd and score becomes sort. Icon, category and sub-type
     * stay at their defaults of null or 0. A null bean throws at the first read.
     */
    public RecommendDataProxy(BackwardRecommendBean backwardRecommendBean) {
        mBackwardRecommendBean = backwardRecommendBean;
        name = mBackwardRecommendBean.getContent();
        cmd = mBackwardRecommendBean.getQuery();
        sort = mBackwardRecommendBean.score;
    }

    /**
     * Copies six values out of the local bean at construction. Later changes to the bean are not
     * seen here, though getLocalRecommendData still returns the bean itself.
     */
    public RecommendDataProxy(LocalRecommendBean localRecommendBean) {
        mLocalRecommendBean = localRecommendBean;
        recommendSubType = mLocalRecommendBean.getRecommendSubType();
        recommendCategory = mLocalRecommendBean.getRecommendCategory();
        name = mLocalRecommendBean.getName();
        cmd = mLocalRecommendBean.getCmd();
        icon = mLocalRecommendBean.getIcon();
        sort = mLocalRecommendBean.getSort();
    }

    public int getRecommendCategory() {
        return this.recommendCategory;
    }
    public int getRecommendSubType() {
        return this.recommendSubType;
    }
    public int getSort() {
        return this.sort;
    }
    public String getIcon() {
        return icon;
    }
    public String getName() {
        return name;
    }
    public String getCmd() {
        return cmd;
    }
    public void setRecommendCategory(int recommendCategory) {
        this.recommendCategory = recommendCategory;
    }
    /**
     * Null for proxies built from a backward bean or with the empty constructor.
     */
    public LocalRecommendBean getLocalRecommendData() {
        return mLocalRecommendBean;
    }
    public void setItemType(int type) {
        this.itemType = type;
    }
    public int getItemType() {
        return itemType;
    }

    /**
     * Null for proxies built from a local bean or with the empty constructor.
     */
    public BackwardRecommendBean getBackwardRecommendBean() {
        return mBackwardRecommendBean;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the sub-type under the label id, which is 0 for backward items.
        return "RecommendDataProxy{" +
                "name=" + name +
                ", id=" + recommendSubType;
    }
}
