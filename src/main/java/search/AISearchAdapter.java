/*
 * Builds a highlighted copy of a search hit. It scans the text for case-insensitive,
 * non-overlapping occurrences of the keyword and colours each one with the accent colour.
 */
package search;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.android.notes.utils.AppContextHolder;

import theme.ThemeColorManager;

/**
 * Search results: the text of a hit with every occurrence of the keyword (case ignored) drawn in
 * the accent colour.
 */
public class AISearchAdapter {
    public static CharSequence highlight(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            // Null or empty input returns the text itself, unstyled.
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int color = ThemeColorManager.getInstance().getAccentColor(AppContextHolder.getContext());
        int length = keyword.length();
        int start = 0;
        while (start + length <= text.length()) {
            if (text.regionMatches(true, start, keyword, 0, length)) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skipping past the whole match keeps matches from overlapping: in "aaa" the
                // keyword "aa" highlights only positions 0 to 2.
                start += length;
            } else {
                start++;
            }
        }
        return spannable;
    }
}
