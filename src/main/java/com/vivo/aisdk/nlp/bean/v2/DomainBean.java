/*
 * Holds one search domain as an id, a display name and a JSON array of cards, and turns them back
 * into a JSON object whose keys match the field names.
 */
package com.vivo.aisdk.nlp.bean.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将每个domain信息以bean形式封装。
 * 每个实例包含 domainName, domainId以及一个cards数组
 */

public class DomainBean {
    private String domainId;
    private String domainName;
    private JSONArray cards;


    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public JSONArray getCards() {
        return cards;
    }

    public void setCards(JSONArray cards) {
        this.cards = cards;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Null fields are left out, because org.json's put with a null value removes the key. For
     * example, a bean whose cards were never set gives no "cards" key. A JSONException is only
     * printed, and the object built so far is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("domainId", domainId);
            json.put("domainName", domainName);
            json.put("cards", cards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
