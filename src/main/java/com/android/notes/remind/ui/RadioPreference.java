/*
 * Single-choice row in a framework Preference list, showing a radio button with a title and a
 * background that depends on its ReminderItemType. The checked field is the source of truth.
 * setChecked updates it first, so the button change it triggers matches the field and the change
 * listener stays silent. Only changes where the button differs from the field reach
 * OnPreferenceChangeListener. The position is fixed at construction and exposed by getPosition.
 */
package com.android.notes.remind.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.notes.remind.ReminderItemType;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.selection.VRadioButton;
import com.vivo.connect.R;

import theme.ThemeColorManager;

public class RadioPreference extends Preference {

    private static final String TAG = "RadioPreference";

    private VRadioButton radioButton;
    private boolean checked;
    private final int position;
    private TextView titleView;
    private ReminderItemType itemType;
    private View itemView;

    /**
     * Notifies the listener only when the new state differs from the field, then syncs the field.
     * Example: with the field false, a user tap passes true to the listener; after
     * setChecked(true), the same callback makes no call.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        OnPreferenceChangeListener onPreferenceChangeListener = getOnPreferenceChangeListener();
        if (onPreferenceChangeListener != null && isChecked != checked) {
            LogUtils.i(TAG, hashCode() + " <onBindView> onPreferenceChange : " + isChecked);
            onPreferenceChangeListener.onPreferenceChange(this, isChecked);
        }
        checked = isChecked;
    }


    public int getPosition() {
        return position;
    }

    /**
     * The field is set before the button, so the resulting callback sees no difference. Before
     * binding only the field changes, and onBindView applies it later.
     */
    public void setChecked(boolean checked) {
        LogUtils.i(TAG, hashCode() + " <setChecked> " + checked);
        this.checked = checked;
        if (radioButton != null) {
            radioButton.setChecked(checked);
        }

    }

    public RadioPreference(Context context, CharSequence title, int position, boolean checked, ReminderItemType itemType, OnPreferenceChangeListener
            onPreferenceChangeListener) {
        super(context, null);
        setLayoutResource(2131493615);
        setTitle(title);
        this.checked = checked;
        this.position = position;
        this.itemType = itemType;
        setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        itemView = view;

        radioButton = view.findViewById(R.id.radio_button);
        titleView = view.findViewById(R.id.title);

        FontUtils.applyWeightRangeToTextView(titleView, FontUtils.FontWeight.LEGACY_W500, FontUtils.FontWeight.LEGACY_W400);
        // The state is applied before the listener is attached, so binding does not report a
        // change.
        radioButton.setChecked(checked);
        radioButton.setOnCheckedChangeListener((v, flag) -> onCheckChanged(v, flag));
        // A tap on the row only ever checks it; this class never unchecks its own row on a tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButton != null) {
                    radioButton.setChecked(true);
                }
            }
        });
        View divider = view.findViewById(R.id.divider);
        // TOP shows the divider and rounds the top corners of the nested layout. BOTTOM hides both
        // dividers and rounds the bottom corners of the whole row. MIDDLE uses a drawable
        // resource. Each background is tinted with the theme accent through SRC_IN, which keeps
        // the drawable's alpha and replaces its colour.
        if (itemType == ReminderItemType.TOP) {
            divider.setVisibility(View.VISIBLE);

            float roundRadius = ThemeColorManager.getInstance().getCornerRadius(4);
            VRoundedCornerDrawable roundColorDraw = new VRoundedCornerDrawable((roundRadius),
                    getContext().getColor(2131100552));
            roundColorDraw.setCornerRadii(roundRadius, true, true, false, false);
            roundColorDraw.setColorFilter(ThemeColorManager.getInstance().getAccentColor(getContext()), PorterDuff.Mode.SRC_IN);
            roundColorDraw.setDrawG2RoundRectRadii(true);
            view.findViewById(R.id.nestedRadioLayout).setBackground(roundColorDraw);
        } else if (itemType == ReminderItemType.BOTTOM) {
            divider.setVisibility(View.GONE);
            view.findViewById(R.id.divider_end).setVisibility(View.GONE);

            float roundRadius = ThemeColorManager.getInstance().getCornerRadius(4);
            VRoundedCornerDrawable roundColorDraw = new VRoundedCornerDrawable((roundRadius),
                    getContext().getColor(2131100552));
            roundColorDraw.setCornerRadii(roundRadius, false, false, true, true);
            roundColorDraw.setColorFilter(ThemeColorManager.getInstance().getAccentColor(getContext()), PorterDuff.Mode.SRC_IN);
            roundColorDraw.setDrawG2RoundRectRadii(true);
            view.setBackground(roundColorDraw);
        } else if (itemType == ReminderItemType.MIDDLE) {
            divider.setVisibility(View.GONE);
            Drawable roundColorDrawable = ContextCompat.getDrawable(getContext(), 2131232733);
            // If the drawable cannot be loaded, the resource is set directly and left untinted.
            if (roundColorDrawable != null) {
                roundColorDrawable.setColorFilter(ThemeColorManager.getInstance().getAccentColor(getContext()), PorterDuff.Mode.SRC_IN);
                view.setBackground(roundColorDrawable);
            } else {
                view.setBackgroundResource(2131232733);
            }
        }

        // Announces the row as a checkable RadioButton, reading the current checked field on each
        // query. A checked row drops the click action, because tapping it changes nothing.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(RadioButton.class.getName());
                info.setCheckable(true);
                info.setChecked(checked);
                if (checked) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else {
                    info.setClickable(true);
                }
            }
        });
    }
}
