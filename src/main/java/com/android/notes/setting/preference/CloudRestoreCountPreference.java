/*
 * Preference row that shows a restore count in a text view which exists only after the row is
 * bound. setCount may arrive before binding, so it defers through DelayedRunner: with no view it
 * waits 200 ms, checks again, and if the view is still missing it waits another 200 ms once more
 * before dropping the update.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.utils.DelayedRunner;
import com.android.notes.utils.FontUtils;

public class CloudRestoreCountPreference extends Preference {

    private TextView countView;

    public CloudRestoreCountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(2131493196);
    }

    public CloudRestoreCountPreference(Context context) {
        this(context, null);
    }

    private void applyCountNow(int count) {
        setCountText(count);
    }

    private void applyCountDelayed(int count) {
        if (countView != null) {
            setCountText(count);
        } else {
            // Last attempt: if the row is still unbound after this delay, setCountText quietly
            // does nothing.
            DelayedRunner.postDelayed(() -> applyCountNow(count), 200);
        }
    }

    private void setCountText(int count) {
        if (countView != null) {
            countView.setText(getContext().getString(2131757261, count));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        countView = (TextView) view.findViewById(2131298884);
        FontUtils.applyDefaultFontToPaint(countView.getPaint(), FontUtils.FontWeight.LEGACY_W400);
    }

    public void setCount(int count) {
        int delay = 0;
        if (countView == null) {
            delay = 200;
        }
        DelayedRunner.postDelayed(() -> applyCountDelayed(count), delay);
    }
}
