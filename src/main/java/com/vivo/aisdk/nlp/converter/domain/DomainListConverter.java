/*
 * Reads the response's "data.domains" array into DomainBean objects, filters the participles in
 * the first card of domain "0", and serializes the beans back into an array in their input order.
 * The version given to the constructor selects the output. Older versions return only that array
 * as text. Newer versions return the whole response with "data" replaced by the array.
 */
package com.vivo.aisdk.nlp.converter.domain;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.nlp.bean.v2.DomainBean;
import com.vivo.aisdk.nlp.bean.v2.NlpBeanUtils;
import com.vivo.aisdk.nlp.bean.v2.SegmentParticiple2;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domain list converter.
 *
 */

public class DomainListConverter extends BaseConverter{
    private final String KEY_DATA = "data";
    private final String KEY_DOMAINS = "domains";

    /**
     * Replaced by the constructor argument. It is read only through Utils.isNewDataParseVersion.
     */
    private int version = 1;

    @Override
    protected Object doConvert(JSONObject json) throws JSONException {
        return buildDomainJson(json);
    }

    public DomainListConverter(int version) {
        this.version = version;
    }

    /**
     * 解析data中的domains为domain bean list，过滤id为"0"的domain的分词，
     * 再按版本返回domain数组或替换了data的完整结果
     */
    protected String buildDomainJson(JSONObject result) throws JSONException {
        List<DomainBean> domainList = new ArrayList<>();

        // A missing "data" or "domains" leaves the list empty. The result is then "[]", or a
        // response whose "data" is an empty array.
        JSONObject dataJson = result.optJSONObject(KEY_DATA);

        if (dataJson != null) {
            JSONArray domainJsonArr = dataJson.optJSONArray(KEY_DOMAINS);
            if (domainJsonArr != null) {
                //json form to bean list
                for (int i = 0; i < domainJsonArr.length(); i++) {
                    // An element that is not an object throws here, and the exception leaves
                    // doConvert.
                    JSONObject domainJson = domainJsonArr.getJSONObject(i);
                    DomainBean domainBean = new DomainBean();
                    // optString gives "" for a missing key.
                    domainBean.setDomainId(domainJson.optString("domainId"));
                    domainBean.setDomainName(domainJson.optString("domainName"));
                    JSONArray cards = domainJson.optJSONArray("cards");
                    // Only the first card of domain "0" is filtered. The rebuilt card replaces
                    // the one at index 0, so the card order is kept.
                    if ("0".equals(domainBean.getDomainId()) && cards != null && cards.length() > 0) {
                        // If card 0 is not an object, optJSONObject gives null. The constructor
                        // then throws, the error is logged, and the card is kept unchanged. If
                        // filtering leaves no participles, the card becomes {}.
                        try {
                            SegmentParticiple2 sp = new SegmentParticiple2(cards.optJSONObject(0));
                            sp.setParticiples(Utils.filterSegment(sp.getParticiples()));
                            cards.put(0, sp.toJson());
                        } catch (JSONException e) {
                            LogUtils.e("filter segment, convert json error. " + e);
                            e.printStackTrace();
                        }
                    }
                    if (cards != null) {
                        LogUtils.d(cards.toString());
                    }
                    // cards may be null when the domain has none. No sorting is done here.
                    domainBean.setCards(cards);
                    domainList.add(domainBean);
                }
            }
        }

        //bean list to json array
        JSONArray domainListForCaller = NlpBeanUtils.domainListToJsonArray(domainList);
        if (!Utils.isNewDataParseVersion(version)) {
            return domainListForCaller == null ? "[]" : domainListForCaller.toString();
        } else {
            // The response object is changed in place. Only "data" is replaced, and the other
            // top-level keys are kept.
            result.put(KEY_DATA, domainListForCaller);
            return result.toString();
        }
    }
}
