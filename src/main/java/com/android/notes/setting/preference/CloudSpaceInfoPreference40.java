/*
 * Preference row for cloud-space info with a small type label placed after the title. Each bind
 * restyles the row background with a drawable that is created once and reused, using cardStyle and
 * a radius from VThemeIconUtils, then looks up the label and moves it beside the title.
 * setSpaceType has an effect only after a bind, because until then the label is unknown.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.torviria.core.utils.VThemeIconUtils;

public class CloudSpaceInfoPreference40 extends Preference {
    private Context context;

    /**
     * Null until the first bind; setSpaceType and alignLabel return without effect until then.
     */
    private TextView typeLabel;

    private com.torviria.widget.vclickdrawable.c_2 clickDrawable;

    /** The row's place in its card group: the first row (top corners rounded). */
    private int cardStyle;

    public CloudSpaceInfoPreference40(Context context) {
        this(context, null);
    }

    public CloudSpaceInfoPreference40(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(2131493060);
        cardStyle = 2;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (clickDrawable == null) {
            clickDrawable = new com.torviria.widget.vclickdrawable.c_2(context, cardStyle, true);
        }
        clickDrawable.W(cardStyle);
        int bgRadius = VThemeIconUtils.getFilletByStyle(getContext(), 100, true);
        clickDrawable.R(bgRadius);
        clickDrawable.X(true);
        clickDrawable.c0(context);

        clickDrawable.W(cardStyle);
        holder.itemView.setBackground(clickDrawable);
        typeLabel = (TextView) holder.findViewById(2131299525);
        alignLabel();
    }

    /**
     * Type 0 hides the label; 1 and 2 each get their own text and background color, and any other
     * value gets a third pair. Each visible call reports an event with type "1", "2" or "3", so
     * type 5 reports "3".
     */
    public void setSpaceType(int type) {
        if (typeLabel == null) {
            return;
        }
        if (type == 0) {
            typeLabel.setVisibility(View.GONE);
            return;
        }
        typeLabel.setVisibility(View.VISIBLE);
        typeLabel.setText(type == 1 ? 2131755382 : type == 2
                ? 2131755386 : 2131756622);

        int bgColorId = type == 1 ? 2131099925 : type == 2
                ? 2131099926 : 2131100533;
        // The label's background must be a GradientDrawable, or this cast fails.
        GradientDrawable gradientDrawable = (GradientDrawable) typeLabel.getBackground();
        gradientDrawable.setColor(context.getColor(bgColorId));

        BuriedPointReporter.reportEvent("040|87|3|7", true,
                "type", type == 1 ? "1" : type == 2 ? "2" : "3");
    }

    /**
     * Moves the label from below the title to the title's end, with an 8 dp left margin and no top
     * margin; it runs on every bind, so recycled views get the same placement.
     */
    public void alignLabel() {
        if (typeLabel == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) typeLabel.getLayoutParams();
        params.removeRule(RelativeLayout.BELOW);
        params.addRule(RelativeLayout.END_OF, android.R.id.title);
        params.leftMargin = AppSettingsUtils.dpToPx(8.0F);
        params.topMargin = 0;
        typeLabel.setLayoutParams(params);
    }
}
