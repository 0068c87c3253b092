/*
 * Image view that holds a light and a dark image resource and shows one of them according to its
 * dark mode flag; its active state is expressed as the view's pressed state.
 */
package com.android.notes.widget.bottomtool;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;

import com.android.notes.R;
import com.android.notes.widget.NotesNightImageView;

public class TuyaButton extends NotesNightImageView implements DarkModeListener {
    private int lightImageRes;
    private int darkImageRes;
    private boolean darkMode;
    public TuyaButton(Context context) {
        super(context);
    }

    public TuyaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public TuyaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TuyaButton);
        // Both resources default to 0, and neither is shown until setIsDarkMode or
        // setImageResources runs.
        lightImageRes = typedArray.getResourceId(0, 0);
        darkImageRes = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    public void setImageResources(@DrawableRes int lightImageRes, @DrawableRes int darkImageRes) {
        this.lightImageRes = lightImageRes;
        this.darkImageRes = darkImageRes;
        // Reapplies the current mode so the new pair takes effect at once.
        setIsDarkMode(darkMode);
    }

    public void setActiveState(boolean activeState) {
        // Mapped to the pressed state, so any pressed styling of the image or background marks the
        // button active.
        setPressed(activeState);
    }

    @Override
    public void setIsDarkMode(boolean isDarkMode) {
        darkMode = isDarkMode;
        setImageResource(isDarkMode ? darkImageRes : lightImageRes);
    }

    public boolean isDarkMode() {
        return darkMode;
    }

}
