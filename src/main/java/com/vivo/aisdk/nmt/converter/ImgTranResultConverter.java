/*
 * Turns a multipart image-translation response, given as a map of part names to values, into an
 * ImgTranResult. Text parts are cast to String for the text JSON, code and request id. Image and
 * overlay parts are kept only when they are byte arrays.
 */
package com.vivo.aisdk.nmt.converter;

import com.vivo.aisdk.http.convert.MultiPartConverter;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;

public class ImgTranResultConverter extends MultiPartConverter {

    private static final String KEY_CODE = "code";
    private static final String KEY_REQUEST_ID = "requestId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_IMG = "img";
    private static final String KEY_IMG_OVERLAY = "imgOverlay";

    @Override
    protected Object doConvert(Map map) throws Exception {
        return parseImgResult(map);
    }

    /**
     * Returns null for a null map; otherwise a new result in which fields for absent keys keep
     * their initial values, so callers should allow for any field being unset.
     */
    protected ImgTranResult parseImgResult(Map<String, Object> map) throws Exception {
        if (map == null) {
            return null;
        }
        ImgTranResult imgTranResult = new ImgTranResult();
        for (String key : map.keySet()) {
            if (key == null) {
                continue;
            }
            switch (key) {
                // The text, code and requestId values are cast directly, so a non-String value
                // throws ClassCastException out through the declared throws Exception.
                case KEY_TEXT:
                    imgTranResult.textJson = (String) map.get(key);
                    break;
                case KEY_CODE:
                    imgTranResult.code = (String) map.get(key);
                    break;
                case KEY_REQUEST_ID:
                    imgTranResult.requestId = (String) map.get(key);
                    LogUtils.i("requestId == " + imgTranResult.requestId);
                    break;
                case KEY_IMG:
                    Object imgValue = map.get(key);
                    // A value that is not a byte array is skipped and does not fail the
                    // conversion; the same holds for the overlay below.
                    if (imgValue instanceof byte[]) {
                        imgTranResult.img = (byte[]) imgValue;
                    }
                    break;
                case KEY_IMG_OVERLAY:
                    Object overlayValue = map.get(key);
                    if (overlayValue instanceof byte[]) {
                        imgTranResult.imgOverlay = (byte[]) overlayValue;
                    }
                    break;
                default:
                    // Any other key is only logged together with its value and is otherwise
                    // ignored.
                    LogUtils.i("Response key is " + key + " value = " + map.get(key));
                    break;
            }
        }
        return imgTranResult;
    }

}
