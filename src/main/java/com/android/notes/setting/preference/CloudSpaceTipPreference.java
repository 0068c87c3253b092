/*
 * A preference row with a fixed layout whose text view and icon both forward clicks to one
 * caller-supplied listener, attached each time the row is bound.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.R;

/*
 * Provides a preference item showing a cloud space tip with clickable text and icon.
 */
public class CloudSpaceTipPreference extends Preference {

    private View.OnClickListener clickListener;

    public CloudSpaceTipPreference(Context context) {
        super(context);
        setLayoutResource(2131492986);
    }

    /**
     * Read only in onBindView, so a listener set after binding takes effect at the next bind.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView rechargeText = (TextView) view.findViewById(R.id.no_space_text);
        ImageView financeIcon = (ImageView) view.findViewById(R.id.finance_icon);
        // Both views get the same listener, and if none was set, null is passed and clears any
        // click handler.
        rechargeText.setOnClickListener(clickListener);
        financeIcon.setOnClickListener(clickListener);
    }
}
