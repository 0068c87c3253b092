package model;

import java.util.List;

/** The server's backward recommendations after an answer (the chat's "recommend" message). */
public class RecommendResponse {
    private List<RecommendItem> backwardRecommendList;

    public List<RecommendItem> getBackwardRecommendList() {
        return backwardRecommendList;
    }
}
