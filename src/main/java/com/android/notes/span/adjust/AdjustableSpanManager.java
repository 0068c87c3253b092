package com.android.notes.span.adjust;

import java.util.regex.Pattern;

/**
 * Manages one family of adjustable spans (dividers, symbols): the tags that wrap a span in the
 * saved text, parsing a span back from its data, building spans and the defaults new spans take
 * (one color for all when apply-to-all is set).
 */
public abstract class AdjustableSpanManager {

    protected boolean mApplyToAll;

    protected int mDefaultColor;

    protected int mDefaultLevel;

    protected abstract AdjustableSpanBuilder getBuilder();

    protected abstract CharSequence getStartTag();

    protected abstract CharSequence getEndTag();

    /** Matches a whole tagged span in the saved text; group 1 is its data. */
    protected abstract Pattern getRegexPattern();

    protected abstract Class getSpanClass();

    protected abstract AdjustableSpan parseData(String data);

    protected AdjustableSpan parseData(String data, boolean preResampling) {
        return parseData(data);
    }

    public boolean getApplyToAll() {
        return mApplyToAll;
    }

    public void setApplyToAll(boolean applyToAll, int color, int level) {
        mApplyToAll = applyToAll;
        mDefaultColor = color;
        mDefaultLevel = level;
    }

    public int getDefaultColor(int size) {
        return mDefaultColor;
    }

    public int getDefaultSeconaryColor(int size) {
        return getDefaultColor(size);
    }

    public int getDefaultLevel() {
        return mDefaultLevel;
    }

    public AdjustableSpan createSpan(int type, int color, int level, boolean preResampling) {
        return createSpan(type, color, level, null, preResampling);
    }

    public AdjustableSpan createSpan(int type, int color, int level, String text, boolean preResampling) {
        return getBuilder().setType(type).setColor(color).setSize(level).setText(text)
                .setPreResampling(preResampling).build();
    }

    /** The tagged form of a span's data: start tag, data, end tag. */
    public String wrap(String data) {
        return new StringBuilder().append(getStartTag()).append(data).append(getEndTag()).toString();
    }
}
