/*
 * Top-level holder for the list of local recommendation categories.
 */
package com.android.notes.widget.ai.recommend;

import java.io.Serializable;
import java.util.List;

/**
 * 本地推荐Bean
 */
public class LocalRecommendConfigsBean implements Serializable {

    private List<LocalRecommendCategory> localRecommendConfigsBean;

    public List<LocalRecommendCategory> getLocalRecommendConfigsList() {
        return localRecommendConfigsBean;
    }
}
