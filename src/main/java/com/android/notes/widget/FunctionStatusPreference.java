/*
 * A Preference whose row comes from a custom layout and whose summary reads as on or off text from
 * resources.
 */
package com.android.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.NotesApplication;
import com.android.notes.R;

public class FunctionStatusPreference extends Preference {
    /**
     * Loaded once when the class initializes, so the text keeps the locale in effect at that
     * moment.
     */
    public static final String switchOnSummary = NotesApplication.getInstance().getApplicationContext().getResources().getString(R.string.switch_on);
    public static final String switchOffSummary = NotesApplication.getInstance().getApplicationContext().getResources().getString(R.string.switch_off);
    private Context context;

    public FunctionStatusPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public FunctionStatusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is built but not returned; the row shown is the custom layout inflated
        // below.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot false, because the preference framework adds the returned row itself.
        return inflater.inflate(R.layout.preference_summary_bottom_value_right, parent, false);
    }

    /** Shows whether the function is on as the summary. */
    public void setFunctionEnabled(boolean enabled) {
        setSummary(enabled ? switchOnSummary : switchOffSummary);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
