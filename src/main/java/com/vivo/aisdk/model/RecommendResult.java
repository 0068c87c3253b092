/*
 * Collects RecommendBean entries from a JSON array into a sorted set and renders them back as a
 * JSON array. hasProduct is only set and read through its accessors and is never written out.
 */
package com.vivo.aisdk.model;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendResult implements IBeanResult {
    /**
     * 搜索结果
     */
    private Set<RecommendBean> verticals;
    private boolean hasProduct;

    public Set<RecommendBean> getVerticals() {
        return verticals;
    }

    public void setVerticals(Set<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    public boolean hasProduct() {
        return hasProduct;
    }

    public RecommendResult() {
    }

    public RecommendResult(JSONArray json) throws JSONException {
        if (json == null) {
            throw new JSONException("Json data error!");
        }

        // A TreeSet orders entries by RecommendBean's natural ordering and keeps only the first of
        // any entries that compare equal.
        verticals = new TreeSet<>();
        for (int i = 0; i < json.length(); i++) {
            RecommendBean bean = new RecommendBean(json.getJSONObject(i));
            verticals.add(bean);
        }
    }

    @Override
    public String toJsonString() {
        if (verticals == null || verticals.isEmpty()) {
            return null;
        }
        StringBuilder jsonArr = new StringBuilder();
        jsonArr.append("[");
        // A set has no index, so count tracks the position: with three beans, a comma follows only
        // the first and the second.
        int count = 0;
        for (RecommendBean bean : verticals) {
            jsonArr.append(bean.toJsonString());
            count++;
            if (count < verticals.size()) {
                jsonArr.append(",");
            }
        }
        jsonArr.append("]");
        return jsonArr.toString();
    }
}
