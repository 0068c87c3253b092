/*
 * Wraps a recommendation response: a version string and the list of recommendation entries read
 * from the JSON key recommendations, added to the kit's base message fields.
 */
package com.android.notes.gptkit.bean;

import com.google.gson.annotations.SerializedName;
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents;

import java.util.List;

public class BackwardRecommendResultBean extends BaseMessageExtents {
    @SerializedName("version")
    private String version;
    @SerializedName("recommendations")
    private List<BackwardRecommendBean> backwardRecommendList;

    public List<BackwardRecommendBean> getBackwardRecommendList() {
        return backwardRecommendList;
    }
}
