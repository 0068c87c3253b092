/*
 * Shows a settings category header whose title is a fixed tip sentence with one colored, clickable
 * link phrase. onCreateView inflates the preference_category layout and widens its side padding
 * when StaticUtils.getRomVersion() is 9 or more. Every onBindView looks up the title TextView and
 * rebuilds the styled text through applyLinkSpans. The link is a URLSpan with a custom-scheme URI,
 * made clickable by LinkMovementMethod, while clicks on the category row itself are consumed by
 * onPreferenceClick.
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
import com.android.notes.utils.StaticUtils;

public class NotePreferenceCategory extends PreferenceCategory implements Preference.OnPreferenceClickListener {

    private Context mContext;
    private TextView titleView;

    public NotePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public NotePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public NotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NotePreferenceCategory(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created but thrown away; only the inflated preference_category
        // layout is returned.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.preference_category, parent, false);
        // From version 9 on, start and end padding both become 22dp, and the top and bottom
        // padding stay as inflated.
        if (StaticUtils.getRomVersion() >= 9) {
            view.setPadding(StaticUtils.dipToPx(mContext, 22), view.getPaddingTop(), StaticUtils.dipToPx(mContext, 22), view.getPaddingBottom());
        }
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Looked up on every bind because the row view can be recycled; applyLinkSpans writes into
        // it.
        titleView = (TextView) view.findViewById(R.id.title);
        applyLinkSpans();
    }


    private void applyLinkSpans() {
        String headerContent = mContext.getString(R.string.settings_auto_account_tips_streamline);
        String contentPaymentList = mContext.getString(R.string.service_agreement_and_privacy_policy);
        SpannableStringBuilder smsPrivateSsb = new SpannableStringBuilder(headerContent);
        URLSpan urlSpan = new URLSpan("notes_user_instructions://com.android.notes");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getColor(R.color.content_color_disable));
        // Only the last occurrence of the phrase is linked. A missing phrase gives start -1, and a
        // phrase at index 0 is rejected by start > 0, so both cases go to the fallback branch.
        int start = headerContent.lastIndexOf(contentPaymentList);
        int end = start + contentPaymentList.length();
        if ((start > 0) && (end > start) && headerContent.contains(contentPaymentList)) {
            smsPrivateSsb.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smsPrivateSsb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Fallback: a hard-coded Chinese sentence with the link phrase appended. lastIndexOf
            // then returns the prefix length, which is above zero, so the span covers exactly the
            // appended phrase.
            contentPaymentList = "服务协议及隐私政策";
            headerContent = "智能识别短信、支付宝通知等来源的收支信息并自动为您生成账单。" + contentPaymentList;
            smsPrivateSsb = new SpannableStringBuilder(headerContent);
            start = headerContent.lastIndexOf(contentPaymentList);
            end = start + contentPaymentList.length();
            if ((start > 0) && (end > start)) {
                smsPrivateSsb.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                smsPrivateSsb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod the TextView does not pass touches to the URLSpan, so the
        // link could not be clicked.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(smsPrivateSsb);
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
