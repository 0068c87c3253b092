/*
 * Image button for a toolbar that shows one icon tinted and backed according to two flags, active
 * and dark mode, with active taking precedence over dark for both tint and background. Each state
 * setter funnels into refreshAppearance, which rebuilds the tinted icon drawable and swaps the
 * background, while setIconRes rebuilds only the tint. Touches are also forwarded to a lazily
 * created click animation helper.
 */
package com.android.notes.widget.bottomtool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.notes.R;
import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

public class StateButton extends ImageButton implements DarkModeListener, ClickAnimatable {
    private int type;
    private boolean activeState = false;
    private int iconResId = 0;
    private boolean darkMode = false;
    private ClickAnimationHelper clickAnimation;

    /**
     * Skips attribute loading, so iconResId stays 0 and an icon must be set with setIconRes before
     * a refresh tints it.
     */
    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public StateButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StateButton);
        // Reads styleable entries by index: entry 2 is the type (default 20), entry 0 the initial
        // active flag, entry 1 the icon (default vd_style_button); the appearance is applied right
        // after.
        type = typedArray.getInt(2, 20);
        activeState = typedArray.getBoolean(0, false);
        iconResId = typedArray.getResourceId(1, R.drawable.vd_style_button);
        typedArray.recycle();
        refreshAppearance();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void setIsDarkMode(boolean isDarkMode) {
        this.darkMode = isDarkMode;
        refreshAppearance();
    }

    /** Shows another icon, tinted for the current state. */
    public void setIconRes(int iconResId) {
        this.iconResId = iconResId;
        refreshTint();
    }

    @Override
    public ClickAnimationHelper getClickAnimation() {
        // Created on first use and reused for every later touch.
        if (clickAnimation == null) {
            clickAnimation = new ClickAnimationHelper(this);
        }
        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The animation sees each event first, while the result still comes from normal
        // ImageButton handling, so clicks keep working.
        getClickAnimation().handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
        refreshAppearance();
    }

    public boolean getActiveState() {
        return activeState;
    }

    private void refreshAppearance() {
        refreshTint();
        updateBackground();
    }

    private void updateBackground() {
        if (activeState) {
            setBackgroundResource(R.drawable.edit_toolbar_background_selected);
        } else {
            if (darkMode) {
                setBackgroundResource(R.drawable.edit_toolbar_background_dark);
            } else {
                setBackgroundResource(R.drawable.edit_toolbar_background_unselected);
            }
        }
    }

    public void refreshTint() {
        if (activeState) {
            setTintColorList(R.color.bottom_toolbar_icon_yellow_color);
        } else {
            if (darkMode) {
                setTintColorList(R.color.bottom_toolbar_icon_light_color);
            } else {
                setTintColorList(R.color.bottom_toolbar_icon_color);
            }
        }
    }

    private void setTintColorList(int colorStateListRes) {
        ColorStateList colorStateList = getResources().getColorStateList(colorStateListRes, null);
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconResId);
        // A fresh drawable from the constant state, then mutated, keeps the tint on this instance
        // instead of on drawables shared by other users of the same resource.
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable wrap = DrawableCompat.wrap(constantState == null ? drawable : constantState.newDrawable())
                .mutate();
        // Bounds come from the source drawable's intrinsic size; the colour list above resolves
        // with a null theme.
        wrap.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTintList(wrap, colorStateList);
        setImageDrawable(wrap);
    }
}
