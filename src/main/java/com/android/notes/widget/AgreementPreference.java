/*
 * Settings preference whose row shows an agreement sentence in which the agreement phrase is
 * coloured and tappable. onCreateView supplies a custom layout, and onBindView finds its title
 * TextView. applyAgreementLink then rebuilds the spanned text on every bind, so the link follows
 * the current string resources.
 */
package com.android.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;

public class AgreementPreference extends Preference {

    private TextView titleView;
    private Context context;

    public AgreementPreference(Context ctx, AttributeSet a, int defStyle) {
        super(ctx, a, defStyle);
        context = ctx;
    }

    public AgreementPreference(Context ctx, AttributeSet a) {
        super(ctx, a);
        context = ctx;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the preference framework adds the returned view to the
        // parent itself.
        View layout = inflater.inflate(R.layout.preference_clickable_text,
                parent, false);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // titleView must be set here before applyAgreementLink, which writes to it.
        titleView = (TextView) view
                .findViewById(R.id.title);
        applyAgreementLink();
    }

    private void applyAgreementLink() {
        String serviceAggrement = context.getString(R.string.service_agreement_and_privacy_statement);
        String content = String.format(context.getString(R.string.agree_to_the_service_agreement_and_privacy_statement), serviceAggrement);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        String url = "notes_user_instructions://com.android.notes";
        MoreClickableSpan clickableSpan = new MoreClickableSpan(url);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getColor(R.color.rom_5_note_remind_date_picker_color));//设置链接颜色
        // Uses the last occurrence of the phrase. start > 0 rejects both -1 (phrase absent) and a
        // phrase at offset 0, which then stays plain text. For example, a phrase of length 8 found
        // at offset 10 gets spans covering 10 to 18.
        int start = content.lastIndexOf(serviceAggrement);
        int end = start + serviceAggrement.length();
        if (start > 0 && end > start && content.contains(serviceAggrement)) {
            style.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps on the TextView.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());//使链接可点击
        titleView.setText(style);
    }
}
