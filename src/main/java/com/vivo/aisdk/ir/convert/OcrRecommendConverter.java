/*
 * Converts an OCR recommendation response whose payload sits under ocr. For the new parse version
 * the payload is moved under data in the whole response. For the old one it is wrapped in
 * OcrTextAnalyseResult, its participle list is filled or filtered with Utils helpers, and that
 * result's own JSON is returned.
 */
package com.vivo.aisdk.ir.convert;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.model.OcrTextAnalyseResult;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrRecommendConverter extends BaseConverter {

    private int dataVersion = 1;

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseOcrRecommend(wholeJson);
    }

    public OcrRecommendConverter(int dvs) {
        dataVersion = dvs;
    }

    protected String parseOcrRecommend(JSONObject wholeJson) throws JSONException {
        JSONObject object = wholeJson.optJSONObject("ocr");
        if (Utils.isNewDataParseVersion(dataVersion)) {
            wholeJson.remove("ocr");
            wholeJson.put("data", object);
            return wholeJson.toString();
        }
        else {
            if (object == null) {
                LogUtils.i("ocrRecommend server return null");
                return "{}";
            }
            String result = null;
            try {
                OcrTextAnalyseResult textAnalyseResult = new OcrTextAnalyseResult(object);
                // With no participle list, one is made from the OCR text by Utils.commonSegment;
                // otherwise the existing list goes through Utils.filterSegment.
                if (textAnalyseResult.getParticiple() == null) {
                    textAnalyseResult.setParticiple(Utils.commonSegment(textAnalyseResult.getOcrContent()));
                }
                else {
                    textAnalyseResult.setParticiple(Utils.filterSegment(textAnalyseResult.getParticiple()));
                }

                result = textAnalyseResult.toJsonString();
            } catch (Exception e) {
                LogUtils.e("ocrRecommend parseTextAnalyseResult error");
            }
            return result == null ? "{}" : result;
        }
    }
}
