/*
 * Preference row with a red-dot indicator; the visibility is stored in redDotVisible and applied
 * each time the row view is bound.
 */
package com.android.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.notes.R;

public class RedDotPreference extends Preference {
    private ImageView redDotImage;
    private boolean redDotVisible = false;

    public RedDotPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The row layout must contain red_dot_img for this lookup to find the image.
        redDotImage = (ImageView) view.findViewById(R.id.red_dot_img);
        redDotImage.setVisibility(redDotVisible ? View.VISIBLE : View.GONE);
    }

    public void setRedDotVisible(boolean visible) {
        redDotVisible = visible;
        // notifyChanged causes the row to be rebound, which applies the new visibility.
        notifyChanged();
    }
}
