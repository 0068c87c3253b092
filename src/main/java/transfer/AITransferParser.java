package transfer;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.R;
import com.android.notes.aitransfer.AITransferSpanData;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stored form of an AI transfer card ("#_TRANSFER_START{json}TRANSFER_END_#", as
 * {@link AITransferSpanData#getSpanTagString()} writes it) back into its data, and names and
 * sizes the card.
 */
public class AITransferParser {
    private static final String TAG = "AITransferParser";
    private static final String PREFIX = "#_TRANSFER_START";
    private static final String SUFFIX = "TRANSFER_END_#";

    /** Height of the card in the text, in px. */
    public static final int HEIGHT = DensityUtils.dp2px(72f);

    /** The card's title; every scene's card is a recording transcript. */
    public static String buildDisplayName(Context context, int scene) {
        return context.getString(R.string.record_title);
    }

    /** The card's data from its stored form; fields missing from it keep their defaults. */
    public static AITransferSpanData parse(String tag) {
        AITransferSpanData data = new AITransferSpanData();
        if (TextUtils.isEmpty(tag)) {
            return data;
        }
        String json = tag;
        int start = json.indexOf(PREFIX);
        if (start >= 0) {
            json = json.substring(start + PREFIX.length());
        }
        int end = json.lastIndexOf(SUFFIX);
        if (end >= 0) {
            json = json.substring(0, end);
        }
        try {
            JSONObject object = new JSONObject(json);
            data.setOriginalFileName(object.optString("filename", null));
            data.setComeFrom(object.optString("comeform", null));
            data.setComeFromKey(object.optInt("comefromkey"));
            data.setDigest(object.optString("digest", null));
            data.setOnlyPic(object.optInt("onlypic"));
            data.setScene(object.optInt("scene"));
            data.setPicNum(object.optInt("picnum"));
            data.setRecordNum(object.optInt("recordnum"));
            data.setCreateTime(object.optLong("createtime"));
            data.setUpdateTime(object.optLong("updatetime"));
        } catch (JSONException e) {
            Logger.warn(TAG, "parse: " + e.getMessage());
        }
        return data;
    }
}
