/*
 * Turns an OCR response into a JSON array of domains. It uses ocr.textAnalysis.domains when that
 * array is non-empty. Otherwise it segments the whole ocrContent text and wraps the segments in a
 * single domain with id "0" and one card holding the participles. The data version then picks
 * whether the array is returned alone or placed under data in the whole response with ocr removed.
 */
package com.vivo.aisdk.ir.convert;

import android.text.TextUtils;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.model.OcrTextAnalyseResult;
import com.vivo.aisdk.model.SegmentBean;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrRecommendVn2Converter extends BaseConverter {

    private int dataVersion = 1;

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseOcrRecommendVn2(wholeJson);
    }

    public OcrRecommendVn2Converter(int dvs) {
        dataVersion = dvs;
    }

    protected String parseOcrRecommendVn2(JSONObject wholeJson) throws JSONException {
        // Starts as an empty array, so every path ends with an array and the old-version output is
        // at least "[]".
        JSONArray data = new JSONArray();
        JSONObject object = wholeJson.optJSONObject("ocr");

        if (object == null) {
            LogUtils.i("ocrRecommendVN2 server return null");
        } else {
            // result is set only together with data and acts as the flag that domains were found;
            // if it stays null, the segmentation fallback runs.
            Object result = null;
            try {
                JSONObject textAnalyzeJson1 = object.optJSONObject("textAnalysis");
                if (textAnalyzeJson1 != null) {
                    JSONArray domains = textAnalyzeJson1.optJSONArray("domains");
                    if (domains != null && domains.length() != 0) {
                        result = domains.toString();
                        data = domains;
                    }
                }
            } catch (Exception e) {
                // A failure while reading domains is logged at debug level and falls through to
                // the fallback.
                LogUtils.d("ocrRecommendVN2 parseTextAnalyseResult error");
            }

            if (result == null) {
                // The full text becomes one SegmentBean passed through Utils.filterSegment; with
                // empty text no participle list is set.
                final String ocrContent = object.optString("ocrContent");
                OcrTextAnalyseResult textAnalyseResult = new OcrTextAnalyseResult();
                if (!TextUtils.isEmpty(ocrContent)) {
                    SegmentBean segmentBean = new SegmentBean(ocrContent);
                    List<SegmentBean> list = new ArrayList<>();
                    list.add(segmentBean);
                    textAnalyseResult.setParticiple(Utils.filterSegment(list));
                }

                JSONArray array = textAnalyseResult.getSegmentJson();
                // Only a non-null segment array replaces data, giving [{domainId:"0", domainName,
                // cards:[{participles:[...]}]}]; otherwise data stays the initial empty array.
                if (array != null) {
                    data = new JSONArray();
                    JSONObject domainObj = new JSONObject();
                    domainObj.put("domainId", "0");
                    domainObj.put("domainName", "分词");
                    JSONArray cards = new JSONArray();
                    JSONObject cardObj = new JSONObject();
                    cardObj.put("participles", array);
                    cards.put(cardObj);
                    domainObj.put("cards", cards);

                    data.put(domainObj);
                }
            }
        }

        if (!Utils.isNewDataParseVersion(dataVersion)) {
            if ( data != null) {
                return data.toString();
            }
            else {
                return "[]";
            }
        }
        else {
            // ocr is dropped so the converted array under data is the only copy of the payload.
            wholeJson.remove("ocr");
            wholeJson.put("data", data);
            return wholeJson.toString();
        }
    }
}
