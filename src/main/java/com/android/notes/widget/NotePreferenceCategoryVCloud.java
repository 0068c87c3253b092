/*
 * Shows a settings category header with the data-sync tip sentence and a "learn more" phrase made
 * into a colored URLSpan link. The link uses its own custom-scheme URI. The view is inflated from
 * preference_category with no padding change, and the styled title is rebuilt on every onBindView.
 * Clicks on the category row itself are consumed.
 */
package com.android.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;

public class NotePreferenceCategoryVCloud extends PreferenceCategory implements Preference.OnPreferenceClickListener {

    private Context mContext;
    private TextView titleView;

    public NotePreferenceCategoryVCloud(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public NotePreferenceCategoryVCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public NotePreferenceCategoryVCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NotePreferenceCategoryVCloud(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded; the custom layout is what the list shows.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.preference_category, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Found again on each bind, since the row view may be recycled, and then filled by
        // applyLinkSpans.
        titleView = (TextView) view.findViewById(R.id.title);
        applyLinkSpans();
    }


    private void applyLinkSpans() {
        String headerContent = mContext.getString(R.string.settings_vcloud_tips_streamline);
        String contentPaymentList = mContext.getString(R.string.learn_more);
        SpannableStringBuilder smsPrivateSsb = new SpannableStringBuilder(headerContent);
        URLSpan urlSpan = new URLSpan("notes_vcloud_learn_more://com.android.notes");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getColor(R.color.rom_5_note_remind_date_picker_color));
        // Links the last occurrence of the phrase. A missing phrase (-1) or one at index 0 fails
        // start > 0 and falls through to the hard-coded text below.
        int start = headerContent.lastIndexOf(contentPaymentList);
        int end = start + contentPaymentList.length();
        if ((start > 0) && (end > start) && headerContent.contains(contentPaymentList)) {
            smsPrivateSsb.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smsPrivateSsb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Hard-coded Chinese fallback with the link text appended at the end, so start is the
            // prefix length and is always positive.
            contentPaymentList = "了解更多";
            headerContent = "开启便签数据同步后，将在云端保存相同数据，以防丢失。" + contentPaymentList;
            smsPrivateSsb = new SpannableStringBuilder(headerContent);
            start = headerContent.lastIndexOf(contentPaymentList);
            // 4 is the character count of the fallback link text, so the span runs exactly to the
            // end of the string.
            end = start + 4;
            if ((start > 0) && (end > start)) {
                smsPrivateSsb.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                smsPrivateSsb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod routes taps on the text to the URLSpan; without it the link is inert.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(smsPrivateSsb);
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
