/*
 * Wraps a text-result JSON object whose "result" array holds one entry per text block, rescaling
 * each block's four-point "frame" from compressed-image to original-image coordinates. The
 * constructor parses everything, and any invalid entry or frame fails the whole object with
 * JSONException. toJSON writes the rescaled frames back into the same JSON objects and returns the
 * wrapped one.
 */
package com.vivo.aisdk.nmt.bean;

import android.graphics.Point;

import com.vivo.aisdk.model.CompressPicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgTranTextResult {

    JSONObject object;
    private List<PartText> texts ;

    /**
     * Null, or an absent or empty "result" array, throws, so texts is never empty after
     * construction.
     */
    public ImgTranTextResult(JSONObject object, CompressPicInfo compressInfo) throws JSONException {
        if (object == null)
            throw new JSONException("json object invalid");

        this.object = object;
        JSONArray array = object.optJSONArray("result");
        if (array == null || array.length() == 0)
            throw new JSONException("result array invalid");

        texts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            texts.add(new PartText(array.getJSONObject(i), compressInfo));
        }
    }

    /**
     * Mutates and returns the wrapped object instead of a copy: the "result" array is replaced
     * with the rebuilt entries. Points are stored already scaled, so repeated calls give the same
     * output.
     */
    public JSONObject toJSON() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < texts.size(); i++) {
            array.put(texts.get(i).toJSON());
        }

        try {
            object.put("result", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String toJSONString() {
        return toJSON().toString();
    }


    private static class TextFrame {
        private CompressPicInfo mInfo;
        private List<Point> points;

        /**
         * Each element must be an "x,y" string. Elements that do not split into two parts are
         * skipped, so fewer than four parsed points throws. Non-numeric parts throw
         * NumberFormatException from Integer.valueOf rather than JSONException.
         */
        private TextFrame(JSONArray array, CompressPicInfo info) throws JSONException {
            if (array == null || array.length()!= 4)
                throw new JSONException("frame array invalid");

            mInfo = info;
            points = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String pointStr = array.getString(i);
                String[] parts = pointStr.split(",");

                if (parts.length == 2) {
                    int x = Integer.valueOf(parts[0]);
                    int y = Integer.valueOf(parts[1]);

                    // Frames come back in the compressed image's coordinates; they are scaled
                    // back to the original image. Unknown (zero) compressed sizes leave them as read.
                    if (mInfo.compressW > 0 && mInfo.compressH > 0) {
                        // For example, with oriW 1000 and compressW 500, x = 120 becomes 120 *
                        // 1000 / 500 = 240; multiplying before dividing leaves integer truncation
                        // to the final step.
                        x = x * mInfo.oriW / mInfo.compressW;
                        y = y * mInfo.oriH / mInfo.compressH;
                    }

                    points.add(new Point(x, y));
                }

            }
            if (points.size() != 4) {
                throw new JSONException("frame array invalid");
            }
        }

        private JSONArray toJSON() {
            JSONArray array = new JSONArray();
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                array.put(point.x+","+point.y);
            }
            return array;
        }
    }

    private static class PartText {
        private JSONObject object;
        private TextFrame frame;

        private PartText(JSONObject object, CompressPicInfo info) throws JSONException {
            if (object == null)
                throw new JSONException("PartText json object invalid");

            this.object = object;

            // A missing frame, or one without exactly four elements, leaves frame null, and toJSON
            // then returns the entry unchanged.
            JSONArray array = object.optJSONArray("frame");
            if (array != null
                    && array.length() == 4) {
                frame = new TextFrame(array, info);
            }
        }

        private JSONObject toJSON() {
            if (frame != null) {
                try {
                    object.put("frame", frame.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }
    }

}
