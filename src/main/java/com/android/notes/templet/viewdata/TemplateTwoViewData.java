/*
 * Holds the six text fields of a two-section note template and a background colour, and keeps them
 * in step with a JSON string stored by the base class. parseData fills the fields from that JSON.
 * Each setter changes one field and then rewrites the whole JSON through updateSpannableString, so
 * the stored string follows every edit. getRepresentation builds a newline-separated plain text
 * form. The filterAllTag methods produce search text, either from the fields or from a raw JSON
 * body.
 */
package com.android.notes.templet.viewdata;

import android.text.Spannable;
import android.text.TextUtils;

import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTwoViewData extends BaseSpanViewData implements TagFilterable {

    private static final String TAG = "TemplateTwoViewData";

    private String titleString;
    private String dateString;
    private String originalDateString;
    private String contentString;
    private String secondaryTitleString;
    private String secondaryContentString;

    public final static String KEY_TITLE = "layout-title";
    public final static String KEY_DATE = "layout-date";
    public final static String KEY_ORIGINAL_DATE = "originalDate";
    public final static String KEY_CONTENT = "layout-paragraph1";
    public final static String KEY_SUB_TITLE = "layout-subtitle";
    public final static String KEY_SUB_CONTENT = "layout-paragraph2";

    public TemplateTwoViewData(int type) {
        super(type);
    }

    /**
     * Fields are assigned directly rather than through the setters, so building a copy does not
     * rewrite the JSON string.
     */
    public TemplateTwoViewData(TemplateTwoViewData viewData) {
        super(viewData);
        this.titleString = viewData.getTitleString();
        this.originalDateString = viewData.getOriginalDateString();
        this.dateString = viewData.getDateString();
        this.contentString = viewData.getContentString();
        this.secondaryTitleString = viewData.getSecondaryTitleString();
        this.secondaryContentString = viewData.getSecondaryContentString();
    }

    @Override
    public TemplateTwoViewData duplicate() {
        return new TemplateTwoViewData(this);
    }

    @Override
    public String getRepresentation(Spannable body, int position) {
        // Empty fields are skipped, but the date line is always written; for example, title "T",
        // date "D" and the rest empty give "T\nD\n".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(titleString)) {
            stringBuilder.append(titleString);
            stringBuilder.append("\n");
        }
        stringBuilder.append(dateString);
        stringBuilder.append("\n");
        if (!TextUtils.isEmpty(contentString)) {
            stringBuilder.append(contentString);
            stringBuilder.append("\n");
        }
        if (!TextUtils.isEmpty(secondaryTitleString)) {
            stringBuilder.append(secondaryTitleString);
            stringBuilder.append("\n");
        }
        if (!TextUtils.isEmpty(secondaryContentString)) {
            stringBuilder.append(secondaryContentString);
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public String filterAllTag() {
        // Fields are joined by single spaces in a fixed order, followed by the date or, when it is
        // empty, the original date. For example, title "A", content "B", both subtitle fields
        // empty, date empty and original date "D" give "A B   D".
        String spanString = titleString + " " + contentString + " " + secondaryTitleString + " " + secondaryContentString + " ";
        if (!TextUtils.isEmpty(dateString)) {
            spanString = spanString + dateString;
        } else {
            spanString = spanString + originalDateString;
        }
        return spanString;
    }

    private void updateSpannableString() {
        // Reads the current JSON, overwrites the template keys and the colour while keeping any
        // other keys, then stores the result. If the stored string does not parse, the error is
        // only logged, and the field the setter already changed is not written to the JSON.
        String spanString = getSpanStringNoTag();
        try {
            JSONObject jsonObject = new JSONObject(spanString);
            jsonObject.put(KEY_TITLE, titleString);
            jsonObject.put(KEY_ORIGINAL_DATE, originalDateString);
            jsonObject.put(KEY_DATE, dateString);
            jsonObject.put(KEY_CONTENT, contentString);
            jsonObject.put(KEY_SUB_TITLE, secondaryTitleString);
            jsonObject.put(KEY_SUB_CONTENT, secondaryContentString);
            jsonObject.put("color", bgColor);
            updateSpanStringNoTag(jsonObject.toString());
        } catch (JSONException e) {
            LogUtils2.d(TAG, "updateSpannableString", e);
        }
    }

    @Override
    public List<String> filterAllTagList() {
        // Uses the same order as filterAllTag with one entry per field, so the list always has
        // five entries; the date falls back to the original date when empty.
        List<String> strings = new ArrayList<>();
        strings.add(titleString);
        strings.add(contentString);
        strings.add(secondaryTitleString);
        strings.add(secondaryContentString);
        if (!TextUtils.isEmpty(dateString)) {
            strings.add(dateString);
        } else {
            strings.add(originalDateString);
        }
        return strings;
    }

    public String getContentString() {
        return contentString;
    }

    public String getDateString() {
        return dateString;
    }

    @Override
    public int getLayoutId() {
        return 2131493709;
    }

    public String getOriginalDateString() {
        return originalDateString;
    }

    public String getSecondaryContentString() {
        return secondaryContentString;
    }

    public String getSecondaryTitleString() {
        return secondaryTitleString;
    }

    public String getTitleString() {
        return titleString;
    }

    @Override
    public void parseData(String spanStringNoTag) {
        try {
            // Missing keys become empty strings, and a missing colour becomes 0 through optInt. If
            // the string is not valid JSON, the exception is logged and every field keeps its
            // previous value.
            JSONObject jsonObject = new JSONObject(spanStringNoTag);
            titleString = jsonObject.optString(KEY_TITLE, "");
            originalDateString = jsonObject.optString(KEY_ORIGINAL_DATE, "");
            dateString = jsonObject.optString(KEY_DATE, "");
            contentString = jsonObject.optString(KEY_CONTENT, "");
            secondaryTitleString = jsonObject.optString(KEY_SUB_TITLE, "");
            secondaryContentString = jsonObject.optString(KEY_SUB_CONTENT, "");
            bgColor = jsonObject.optInt("color");
        } catch (JSONException e) {
            LogUtils2.d(TAG, "parseData ", e);
        }
    }

    /**
     * Each setter writes one field and then reserialises the whole JSON, so several edits cost one
     * parse and one serialise each.
     */
    public void setContentString(String contentString) {
        this.contentString = contentString;
        updateSpannableString();
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
        updateSpannableString();
    }

    public void setOriginalDateString(String originalDateString) {
        this.originalDateString = originalDateString;
        updateSpannableString();
    }

    public void setSecondaryContentString(String secondaryContentString) {
        this.secondaryContentString = secondaryContentString;
        updateSpannableString();
    }

    public void setSecondaryTitleString(String secondaryTitleString) {
        this.secondaryTitleString = secondaryTitleString;
        updateSpannableString();
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
        updateSpannableString();
    }

    public static String filterAllTag(JSONObject body) {
        // Works on a raw JSON body without an instance. optString without a default yields an
        // empty string for missing keys, so the output has the same shape as the instance method.
        // For example, a body holding only layout-title "A" and originalDate "D" gives "A    D".
        String title = body.optString(KEY_TITLE);
        String content = body.optString(KEY_SUB_TITLE);
        String content2 = body.optString(KEY_SUB_CONTENT);
        String text = title + " " + body.optString(KEY_CONTENT) + " " + content + " " + content2 + " ";
        if (!TextUtils.isEmpty(body.optString(KEY_DATE))) {
            text = text + body.optString(KEY_DATE);
        } else {
            text = text + body.optString(KEY_ORIGINAL_DATE);
        }
        return text;
    }
}
