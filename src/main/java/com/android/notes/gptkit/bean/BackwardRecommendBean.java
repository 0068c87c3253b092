/*
 * Carries one recommendation entry. It adds display, score, type, nature, operation and
 * description fields to the kit's base recommend parameters, and each JSON key is fixed by its
 * SerializedName annotation.
 */
package com.android.notes.gptkit.bean;

import com.google.gson.annotations.SerializedName;
import com.vivo.ai.gpt.kit.websocket.bean.recommend.BaseRecommendParams;

import java.util.HashMap;

public class BackwardRecommendBean extends BaseRecommendParams {
    @SerializedName("show")
    public int show;
    @SerializedName("score")
    public int score;
    @SerializedName("score_map")
    public HashMap<String, Integer> scoreMap;
    @SerializedName("rec_type")
    public String recType;
    @SerializedName("rec_nature")
    public String recNature;
    @SerializedName("operation_type")
    public String operationType;
    @SerializedName("description")
    public String description;

    @Override
    public String toString() {
        // Builds a debug string from this class's own fields only, so fields inherited from the
        // base params do not appear.
        return "BackwardRecommendBean{" +
                "show=" + show +
                ", score=" + score +
                ", scoreMap=" + scoreMap +
                ", recType='" + recType + '\'' +
                ", recNature='" + recNature + '\'' +
                ", operationType='" + operationType + '\'' +
                ", description='" + description + '\'' +
                '}' ;
    }
}
