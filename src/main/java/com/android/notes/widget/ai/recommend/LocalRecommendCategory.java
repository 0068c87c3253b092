package com.android.notes.widget.ai.recommend;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * 本地推荐一级类
 */
public class LocalRecommendCategory implements Serializable {

    private int recommendCategory;
    private List<LocalRecommendBean> recommendation;
    private String tips;

    public int getRecommendCategory() {
        return recommendCategory;
    }

    /**
     * Sorts the stored list in place on every call, ascending by getSort, and returns the same
     * list. List.sort is stable, so equal sorts keep their order. A null list throws.
     */
    public List<LocalRecommendBean> getRecommendationList() {
        recommendation.sort(Comparator.comparing(LocalRecommendBean::getSort));
        return recommendation;
    }

    public String getTips() {
        return tips;
    }
}
