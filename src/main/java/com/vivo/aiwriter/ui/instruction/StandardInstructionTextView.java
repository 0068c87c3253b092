/*
 * A TextView that colours matched ranges of its text and trims the start so the first match stays
 * visible. setText(String) stores the plain text. setHitKeys supplies the ranges. onMeasure then
 * lays out the text, finds where the first line ends, builds the coloured and possibly trimmed
 * span text, and sets it.
 */
package com.vivo.aiwriter.ui.instruction;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.aiwriter.R;

import java.util.Set;
import java.util.TreeSet;

/**
 * @brief 匹配高亮指令view
 */
public class StandardInstructionTextView extends AppCompatTextView {

    /**
     * The last plain string given to setText(String). onMeasure always rebuilds its output from
     * this, not from the text on screen.
     */
    public String text = "";

    /**
     * The character offset where the first line ends at the current content width.
     */
    public int lineEnd;

    /**
     * Ordered by start. Two ranges with the same start compare equal, so only the first of them is
     * kept.
     */
    public Set<InstructionItem.MatchRange> hitKeys =
        new TreeSet<>((o1, o2) -> Integer.compare(o1.start, o2.start));

    public StandardInstructionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardInstructionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInputKey(String inputKey) {

    }

    public void setHitKeys(Set<InstructionItem.MatchRange> hitKeys) {
        this.hitKeys.clear();
        this.hitKeys.addAll(hitKeys);
    }

    /**
     * The StaticLayout uses the measured width minus the horizontal padding, so lineEnd matches
     * the space the text actually gets.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        StaticLayout layout = new StaticLayout(text, getPaint(),
            getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        int line = 0;
        lineEnd = layout.getLineEnd(line);
        // With no ranges the displayed text stays as it is, and only lineEnd is updated.
        if (this.hitKeys == null || this.hitKeys.size() <= 0) {
            return;
        }

        CharSequence result = this.text;
        SpannableStringBuilder spb = new SpannableStringBuilder(result);
        spb.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.ai_cmd_item_text_color)),
            0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexStart = 0;
        // The TreeSet is ordered, so this is the range with the smallest start.
        if (this.hitKeys.iterator().hasNext()) {
            InstructionItem.MatchRange hitKey = this.hitKeys.iterator().next();
            indexStart = hitKey.start;
        }
        int cutIndex = indexStart;
        for (InstructionItem.MatchRange matchRange : this.hitKeys) {
            int index = matchRange.start;
            int length = matchRange.length;
            if (index < 0) {
                continue;
            }
            spb.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.ai_history_match_text_color)),
                index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Example: with text length 30 and lineEnd 10, a first match at 25 gives cutIndex 21,
        // which leaves 9 characters plus the ellipsis. A match at 3 keeps cutIndex 3. A match at
        // 15 satisfies neither test, so cutIndex stays 15.
        if (indexStart < lineEnd || result.length() - indexStart < lineEnd) {
            if (indexStart > lineEnd && result.length() - indexStart < lineEnd) {
                cutIndex = result.length() - lineEnd + 1;
            } else if (indexStart >= lineEnd || spb.length() - indexStart <= lineEnd) {
                cutIndex = 0;
            }
        }
        spb.delete(0, cutIndex);
        if (cutIndex != 0) {
            spb.insert(0, "…");
        }
        // A SpannableStringBuilder is not a String, so this call goes to TextView's CharSequence
        // overload and leaves this.text unchanged.
        setText(spb);
    }

    /**
     * Skips the update when the string is unchanged. A null is stored as an empty string.
     */
    public void setText(String text) {
        if (text == null || !text.equals(this.text)) {
            this.text = text == null ? "" : text;
            super.setText(text);
        }
    }
}
