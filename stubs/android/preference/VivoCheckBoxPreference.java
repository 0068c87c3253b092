package android.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the vendor framework's check-box preference: the platform check-box preference. */
public class VivoCheckBoxPreference extends CheckBoxPreference {

    public VivoCheckBoxPreference(Context context) {
        super(context);
    }

    public VivoCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
