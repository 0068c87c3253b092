/*
 * Singleton manager for divider spans: it supplies the start and end tags and regex that mark
 * divider data in note text, the span class and the builder. parseData reads a JSON payload with
 * keys t, c and l, plus x for type 4, and builds the matching span, while the default color
 * methods pick either one shared color or a per-size color from the style mapping.
 */
package com.android.notes.span.divider;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.adjust.AdjustableSpanManager;
import com.android.notes.utils.LogUtils2;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分割线管理类
 */
public final class DividerSpanManager extends AdjustableSpanManager {

    private static final String TAG = "DividerSpanManager";

    @Override
    protected NotesDividerSpan.Builder getBuilder() {
        return new NotesDividerSpan.Builder();
    }

    /**
     * The holder class loads only when getInstance is first called, so the manager is created
     * lazily and only once.
     */
    private static class SingleTonHolder {
        private static DividerSpanManager INSTANCE = new DividerSpanManager();
    }

    @Override
    protected CharSequence getStartTag() {
        return "#_DVDST";
    }

    @Override
    protected CharSequence getEndTag() {
        return "DVDEN_#";
    }

    @Override
    protected Pattern getRegexPattern() {
        return NoteInfo.DIVIDER_PATTERN;
    }

    @Override
    protected Class<NotesDividerSpan> getSpanClass() {
        return NotesDividerSpan.class;
    }

    /**
     * Private, so getInstance is the only way to obtain a manager; defaults are per-size colors,
     * red as the shared color and size M.
     */
    private DividerSpanManager() {
        mApplyToAll = false;
        mDefaultColor = DividerColor.RED.getKeyInt();
        mDefaultLevel = DividerSize.M;
    }

    @Override
    protected NotesDividerSpan parseData(final String data) {
        return parseData(data, false);
    }

    /**
     * Missing keys fall back to type -1, the default key color and size M; for example
     * {"t":4,"c":5,"l":2,"x":"abc"} calls createSpan with the source text "abc", while type -1
     * returns a DefaultDividerSpan with no origin attribute.
     */
    @Override
    protected NotesDividerSpan parseData(final String data, final boolean preResampling) {
        LogUtils2.debug(TAG, "span str = " + data);
        int type = -1;
        int level = DividerSize.M;
        int color = DividerColor.DEFAULT.getKeyInt();
        try {
            JSONObject jsonObject = new JSONObject(data);
            type = jsonObject.optInt("t", -1);
            color = jsonObject.optInt("c", DividerColor.DEFAULT.getKeyInt());
            level = jsonObject.optInt("l", DividerSize.M);
            String sourceText = jsonObject.optString("x", "");
            LogUtils2.debug(TAG, "span type = " + type + ", color = " + color + ", level = " + level + " text = " + sourceText);
            if (type == -1) {
                return new DefaultDividerSpan(null);
            }
            if (type == 4) {
                return (NotesDividerSpan) createSpan(type, color, level, sourceText, preResampling);
            }
            return (NotesDividerSpan) createSpan(type, color, level, preResampling);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parseData ", e);
        }
        // Reached only when the JSON cannot be parsed, since the opt calls do not throw; type is
        // then still -1, but createSpan is used instead of the DefaultDividerSpan branch.
        return (NotesDividerSpan) createSpan(type, color, level, preResampling);
    }

    public static DividerSpanManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    @Override
    public int getDefaultColor(int size) {
        // When one color applies to all sizes, mDefaultColor wins; otherwise the style mapping
        // chooses the color for this size.
        if (mApplyToAll) {
            return mDefaultColor;
        }

        return DividerStyleMapping.getDefaultColor(size).getKeyInt();
    }

    @Override
    public int getDefaultSeconaryColor(int size) {
        LogUtils2.debug(TAG, "getDefaultSeconaryColor " + getDefaultColor(size));
        // The secondary color is derived from the default key color for the size, so it follows
        // the apply-to-all setting too; getDefaultColor is called once for the log and again here.
        return DividerStyleMapping.getSecondaryColor(getDefaultColor(size), size).getColorInt();
    }
}
