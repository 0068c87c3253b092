/*
 * Holds a picture recommendation result. The constructor turns a JSON array into RecommendBean
 * entries, the other fields are filled through setters, and toJSON or toJsonString renders
 * everything back. Empty string fields and an empty list are left out of the output, and
 * hasProduct is never written.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicRecommendResult implements IBeanResult {
    /**
     * 消息 如果错误：错误描述信息
     */
    private String message;
    /**
     * 统计项
     */
    private String totalStat;
    /**
     * 推荐结果
     */
    private List<RecommendBean> verticals;
    private boolean hasProduct;
    private String logId;
    private String subjectId;
    private String requestId;
    private String preClasses;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTotalStat() {
        return totalStat;
    }

    public void setTotalStat(String totalStat) {
        this.totalStat = totalStat;
    }

    public List<RecommendBean> getVerticals() {
        return verticals;
    }

    public void setVerticals(List<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    public boolean hasProduct() {
        return hasProduct;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getPreClasses() {
        return preClasses;
    }

    public void setPreClasses(String preClasses) {
        this.preClasses = preClasses;
    }

    public PicRecommendResult() {
    }

    /**
     * Each array element becomes one RecommendBean, in array order. An empty array gives an empty
     * list, so isEmpty returns true. Only verticals is set here.
     */
    public PicRecommendResult(JSONArray json) throws JSONException {
        if (json == null) {
            throw new JSONException("Json data error!");
        }

        verticals = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            RecommendBean bean = new RecommendBean(json.getJSONObject(i));
            verticals.add(bean);
        }
    }

    /**
     * Keys are added in a fixed order, logId first and data last. A JSONException from any step is
     * printed and the object built so far is returned. So a totalStat that is not JSON object text
     * drops both totalStat and data but keeps the earlier keys.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so such fields are skipped.
            if (!TextUtils.isEmpty(logId)) {
                jsonObject.put("logId", logId);
            }
            if (!TextUtils.isEmpty(subjectId)) {
                jsonObject.put("subjectId", subjectId);
            }
            if (!TextUtils.isEmpty(requestId)) {
                jsonObject.put("requestId", requestId);
            }
            if (!TextUtils.isEmpty(preClasses)) {
                jsonObject.put("preClasses", preClasses);
            }
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            if (!TextUtils.isEmpty(totalStat)) {
                // totalStat is stored as text but written as a nested object, not as a quoted
                // string.
                JSONObject totalStatJson = new JSONObject(totalStat);
                jsonObject.put("totalStat", totalStatJson);
            }
            if (verticals != null && !verticals.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (RecommendBean recommendBean : verticals) {
                    jsonArray.put(recommendBean.convert2JSON());
                }
                // The recommendation list is written under the key data, not verticals.
                jsonObject.put("data", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toJsonString() {
        // Never returns null: with nothing set the result is {}.
        JSONObject jsonObject = toJSON();
        return jsonObject.toString();
    }

    public boolean isEmpty() {
        return verticals == null || verticals.size() == 0;
    }
}
