/*
 * Singleton span manager for symbol spans. It gives the shared AdjustableSpanManager its tag
 * strings, the regex that matches a whole tag, the builder and the span class. parseData turns the
 * JSON inside a tag back into a span. The defaults set in the constructor are used both by parsing
 * and by getDefaultColor.
 */
package com.android.notes.symbol;

import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.AdjustableSpanManager;
import com.android.notes.utils.LogUtils2;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 符号管理类: the symbol spans' tags in the saved text (#_SYMST{json}SYMEN_#), parsing them back
 * and the defaults new symbols take.
 */
public final class SymbolManagers extends AdjustableSpanManager {

    private static final String TAG = "SymbolManagers";

    /**
     * The lazy group with DOTALL runs from the first brace to the first "}SYMEN_#", even across
     * line breaks; for example #_SYMST{"t":2}SYMEN_# gives group 1 {"t":2}.
     */
    private static final Pattern SYMBOL_PATTERN = Pattern.compile("#_SYMST(\\{.*?\\})SYMEN_#", Pattern.DOTALL);

    private static class SingleTonHolder {
        private static final SymbolManagers INSTANCE = new SymbolManagers();
    }

    private SymbolManagers() {
        mApplyToAll = false;
        // Stores the key 0xFFF0B14A rather than the drawn color 0xFFE6A23C, matching the "c" value
        // that parseData reads.
        mDefaultColor = FeatureConfig.DEFAULT.getKeyInt();
        mDefaultLevel = 1;
    }

    public static SymbolManagers getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    @Override
    protected NotesSymbolSpan.Builder getBuilder() {
        return new NotesSymbolSpan.Builder();
    }

    @Override
    protected CharSequence getStartTag() {
        return "#_SYMST";
    }

    @Override
    protected CharSequence getEndTag() {
        return "SYMEN_#";
    }

    @Override
    protected Pattern getRegexPattern() {
        return SYMBOL_PATTERN;
    }

    @Override
    protected Class<NotesSymbolSpan> getSpanClass() {
        return NotesSymbolSpan.class;
    }

    /**
     * Keys t, c and l hold type, color and level, as NotesSymbolSpan.getSpanJsonString writes
     * them. Malformed JSON gives the default symbol.
     */
    @Override
    protected AdjustableSpan parseData(String data) {
        int type = 0;
        int color = mDefaultColor;
        int level = mDefaultLevel;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only the JSONObject constructor throws, and a missing key keeps its start value, so
            // malformed JSON yields type 0 with the default color and level.
            type = jsonObject.optInt("t", 0);
            color = jsonObject.optInt("c", mDefaultColor);
            level = jsonObject.optInt("l", mDefaultLevel);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "parseData ", e);
        }
        // Type -1 never reaches createSpan.
        if (type == -1) {
            return new DefaultSymbolSpan(null);
        }
        return createSpan(type, color, level, false);
    }

    @Override
    public int getDefaultColor(int size) {
        return mDefaultColor;
    }
}
