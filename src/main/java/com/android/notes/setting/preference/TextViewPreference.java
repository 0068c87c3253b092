/*
 * Binds its title into a TextView of its own layout after the standard preference binding.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class TextViewPreference extends Preference {

    public TextViewPreference(Context context) {
        this(context, null);
    }

    public TextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is set in the constructor so it is in place before the row is first inflated;
        // it must contain the TextView that is looked up at bind time.
        setLayoutResource(2131493726);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        TextView textView = (TextView) view.findViewById(2131298710);
        // The title is copied on every bind, so a later setTitle shows up once the row is rebound.
        textView.setText(getTitle());
    }
}
