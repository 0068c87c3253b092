/*
 * Shows a suggestion with its matched key ranges highlighted and trims the start so the first
 * match is visible. setText(String) keeps the source text and setHitKeys keeps the ranges.
 * onMeasure lays out the source at the available width to find where its first line ends. When
 * that end differs from the last applied value, it rebuilds a spanned, trimmed copy and measures
 * again. Both setters reset the applied value, so the next measure rebuilds.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import aicommand.AICommand;
import theme.ThemeColorManager;

public class SuggestHistoryCommandTextView extends AppCompatTextView {

    private String fullText = ""; // 完整文本
    /**
     * Ordered by start, so iteration yields the earliest match first; two ranges with the same
     * start count as duplicates, and only the first one added is kept.
     */
    public Set hitKeys = new TreeSet<>(new Comparator<AICommand.SuggestKeyRange>() {
        private int compareByStart(AICommand.SuggestKeyRange o1, AICommand.SuggestKeyRange o2) {
            return Integer.compare(o1.start, o2.start);
        }

        @Override
        public int compare(AICommand.SuggestKeyRange o1, AICommand.SuggestKeyRange o2) {
            return compareByStart(o1, o2);
        }
    });
    private StaticLayout layout;
    private int highlightColor = ThemeColorManager.getInstance().getColor(false);
    private String inputKey;
    public SuggestHistoryCommandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestHistoryCommandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SpannableStringBuilder buildHighlightedText(String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // 使用ForegroundColorSpan为整个文本设置默认颜色
        spannable.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.colorOnSurfaceVariant)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int firstIndex = 0;
        Iterator<AICommand.SuggestKeyRange> iterator = hitKeys.iterator();
        if(iterator.hasNext()){
            AICommand.SuggestKeyRange next = iterator.next();
            firstIndex = next.start;
        }
        LogUtils2.d("SuggestHistoryCommandTe","firstIndex = " +firstIndex);
        for (AICommand.SuggestKeyRange hitKey : (Set<AICommand.SuggestKeyRange>) hitKeys) {
            int start = hitKey.start;
            // The range covers start to start + length; ranges with a negative start are skipped.
            int end = hitKey.length;
            if (start < 0) {
                continue;
            }
            spannable.setSpan(new ForegroundColorSpan(highlightColor), start, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int subIndex = 0;
        // Chooses where to cut so the first match leads the line. E.g. with 100 characters and a
        // first line ending at 20: a first match at 30 cuts 30; one at 90 cuts 100 - 20 + 1 = 81
        // to keep the tail in view; one at 5 cuts 5. Other cases cut nothing.
        if(firstIndex >= firstEnd && text.length() - firstIndex >= firstEnd){
            subIndex = firstIndex;
        }else if( firstIndex > firstEnd && text.length() - firstIndex < firstEnd){
            subIndex = text.length() - firstEnd + 1 ;
        } else if(firstIndex < firstEnd && spannable.length() - firstIndex > firstEnd){
            subIndex = firstIndex;
        } else {
            subIndex = 0;
        }
        // Deleting shifts the highlight spans along with the text; a leading ellipsis marks any
        // cut.
        spannable.delete(0,subIndex);
        LogUtils2.d("SuggestHistoryCommandTe","subIndex  = " + subIndex +" , firstIndex = " + firstIndex);
        if(subIndex  != 0){
            spannable.insert(0,"…");
        }
        return spannable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils2.d("SuggestHistoryCommandTe", " onDraw ··· " + " firstEnd = " + firstEnd + " ,text =" + getText());

    }

    private int firstEnd;
    private int appliedFirstEnd = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layout = new StaticLayout(fullText, getPaint(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        // Index in fullText where the first centered line ends at this width; the cut logic in
        // buildHighlightedText works against this limit.
        firstEnd = layout.getLineEnd(0);
        int firstStart = layout.getLineStart(0);
        if(hitKeys != null && hitKeys.size() > 0 && firstEnd != appliedFirstEnd){
            // A SpannableStringBuilder goes to TextView.setText(CharSequence), not the String
            // overload below. fullText therefore keeps the untrimmed source, and the text is
            // rebuilt only when the first line end, the hits or the source text change.
            appliedFirstEnd = firstEnd;
            setText(buildHighlightedText(fullText));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setHitKeys(Set<AICommand.SuggestKeyRange> hitKeys) {
        this.hitKeys.clear();
        this.hitKeys.addAll(hitKeys);
        appliedFirstEnd = -1;
    }

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
    }

    public void setText(String text){
        this.fullText = text;
        appliedFirstEnd = -1;
        super.setText(text);
    }

}
