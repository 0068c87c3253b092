/*
 * Header preference whose body text can end in a tappable tips icon that opens a bubble beside the
 * text's last character. setContent builds the spanned text and shows it at once if the row is
 * bound; onBindViewHolder re-applies the stored text, so content set before binding appears on
 * bind. Domestic projects get plain text with no icon.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.widget.BubbleManager;

public class CloudSecondPageHeadPreference extends Preference {
    private Context context;

    private TextView contentView;
    private SpannableStringBuilder contentText;

    public CloudSecondPageHeadPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(2131493175);
    }

    public CloudSecondPageHeadPreference(Context context) {
        this(context, null);
    }

    /**
     * The icon is added as the placeholder word "tips", whose whole range carries an ImageSpan
     * that draws the icon in place of the letters and a ClickableSpan for taps.
     */
    private SpannableStringBuilder buildContent(String content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        if (AppSettingsUtils.isDomesticProject()) {
            return spannableStringBuilder;
        }
        String contentDescription = ResourceUtils2.getFormattedString(context, 2131757591, 2131757548);
        int tipsDpSize = (int) context.getResources().getDimension(2131165421);
        Drawable tipsIcon = ResourceUtils2.createIconDrawable(tipsDpSize - 4, 600, 2131099931,
                contentDescription, 2131231535);
        int iconSize = (int) context.getResources().getDimension(2131165421);
        // The ImageSpan measures the drawable by its bounds, so they are set here to the full tips
        // dimension on both sides.
        tipsIcon.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(tipsIcon, ImageSpan.ALIGN_CENTER);
        SpannableString tips = new SpannableString("tips");
        tips.setSpan(imageSpan, 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showTipsPopup();
            }
        };
        tips.setSpan(clickableSpan, 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(tips);
        return spannableStringBuilder;
    }

    /**
     * X position of the last character's edge, using the secondary horizontal for a right-to-left
     * character; returns 0 before layout or for empty text. For 10 characters it measures index 9.
     */
    private float computeTailOffset(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return 0;
        }
        int endSelection = textView.getText().length() - 1;
        if (endSelection < 0) {
            return 0;
        }

        boolean isRtlCharAt = layout.isRtlCharAt(endSelection);
        return isRtlCharAt ? layout.getSecondaryHorizontal(endSelection) : layout.getPrimaryHorizontal(endSelection);
    }

    /**
     * Offset of the icon's center from the text view's center: tail x minus half the view width
     * minus half the icon width. With tail 300, width 400 and icon 40 that gives 300 - 200 - 20 =
     * 80.
     */
    private float computeTipsOffset() {
        if (contentView != null) {
            float endSelectionPrimaryHorizontal = computeTailOffset(contentView);
            // Integer division, so an odd width of 401 gives 200.
            int fromStickViewWidth = contentView.getWidth() / 2;
            float tipsWidth = context.getResources().getDimension(2131165421);
            return endSelectionPrimaryHorizontal - fromStickViewWidth - tipsWidth / 2f;
        }
        return 0f;
    }

    /**
     * The bubble is anchored on the content view inside its root view and shifted by the offset,
     * truncated to int.
     */
    private void showTipsPopup() {
        if (contentView != null) {
            BubbleManager.getInstance().showBubble(contentView.getRootView(), contentView, (int) computeTipsOffset());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        contentView = (TextView) view.findViewById(2131299307);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(contentText);
        TextView header = (TextView) view.findViewById(2131296565);
        FontUtils.applyDefaultFontToTextView(header, FontUtils.FontWeight.LEGACY_W700);
    }

    /**
     * The text is kept even when the row is unbound, so the next bind can show it.
     */
    public void setContent(String content) {
        contentText = buildContent(content);
        if (contentView != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(contentText);
        }
    }
}
