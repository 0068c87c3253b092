/*
 * Builds the first-run agreement sentence from three string resources. The agreement and policy
 * titles are formatted into the sentence template, then each title is made bold where it occurs in
 * the result.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.android.notes.R;

/**
 * The first-run agreement sentence without links: the two document titles stand out in bold.
 */
public class PrivacyTextUtils {

    public static SpannableStringBuilder build(Context context) {
        String agreement = context.getString(R.string.user_service_agreement);
        String policy = context.getString(R.string.user_privacy_policy_title);
        // The template's two format placeholders receive the agreement title first and the policy
        // title second.
        String content = context.getString(R.string.splash_agree_privacy_content, agreement, policy);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        bold(builder, content, agreement);
        bold(builder, content, policy);
        return builder;
    }

    private static void bold(SpannableStringBuilder builder, String content, String part) {
        // indexOf marks only the first occurrence of the title. It gives -1 when the template has
        // no slot for this title, and then nothing is bolded instead of setSpan throwing.
        int start = content.indexOf(part);
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
