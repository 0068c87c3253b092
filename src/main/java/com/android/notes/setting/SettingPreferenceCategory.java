/*
 * Preference category that sets a fixed background resource on one child view of its row, found by
 * id, on every bind.
 */
package com.android.notes.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class SettingPreferenceCategory extends PreferenceCategory {
    private View itemContainer;

    public SettingPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row view is kept in itemContainer and replaced on each bind.
        itemContainer = holder.itemView;
        View titleView = itemContainer.findViewById(2131298708);
        titleView.setBackgroundResource(2131099867);
    }
}
