/*
 * An image button whose icon, taken from the normalIconRes attribute, is re-tinted with a colour
 * state list chosen by light or dark mode. Construction reads the icon id and both tint ids from
 * the TuyaButton styleable, then applies light mode. setIsDarkMode reloads the icon and picks the
 * matching tint. Both tint methods build a mutated copy of the icon, so the tint does not reach
 * other users of the same drawable. The tint setters only store ids, which take effect on the next
 * setIsDarkMode call.
 */
package com.android.notes.tuya.editnote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import stylus.StylusTouchUtils;

import com.android.notes.R;

import theme.ThemeAdaptable;

@SuppressLint("AppCompatCustomView")
public class PadStateButton extends ImageButton implements ThemeAdaptable {

    /**
     * Drawable id of the untinted icon; 0 when the attribute is absent.
     */
    private int normalIconRes;
    /**
     * Colour state list ids: the white one is used in dark mode and the dark one in light mode; 0
     * leaves the icon untinted.
     */
    protected int whiteColorTint;
    protected int darkColorTint;
    private boolean stylusTouching;

    public PadStateButton(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PadStateButton(
            Context context,
            AttributeSet attrs,
            int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TuyaButton);
        normalIconRes = typedArray.getResourceId(R.styleable.TuyaButton_normalIconRes, 0);
        whiteColorTint = typedArray.getResourceId(R.styleable.TuyaButton_whiteColorTint, 0);
        darkColorTint = typedArray.getResourceId(R.styleable.TuyaButton_darkColorTint, 0);
        typedArray.recycle();
        setIsDarkMode(false);
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        // Records whether the current event comes from a stylus before normal dispatch runs.
        stylusTouching = StylusTouchUtils.isStylusEvent( event );
        return super.dispatchTouchEvent( event );
    }

    public int getDarkColorTint() {
        return darkColorTint;
    }

    public int getWhiteColorTint() {
        return whiteColorTint;
    }

    /**
     * Active is shown through the pressed state, which a state-list tint or drawable can react to.
     */
    public void setActiveState(boolean isActive) {
        setPressed(isActive);
    }

    public void setDarkColorTint(int darkColorTint) {
        this.darkColorTint = darkColorTint;
    }

    /**
     * Resets to the plain icon first, so a zero tint id leaves the icon untinted rather than
     * keeping the previous tint. Example: dark mode with whiteColorTint 0 shows the raw icon.
     */
    public void setIsDarkMode(boolean isDarkMode) {
        setImageResource(normalIconRes);
        if (isDarkMode) {
            if (whiteColorTint != 0) {
                setTintColorList(whiteColorTint);
            }
        } else {
            if (darkColorTint != 0) {
                setTintColorList(darkColorTint);
            }
        }
    }

    /**
     * 设置icon颜色
     * @param color [int]备选颜色
     */
    public void setTintColor(int color) {
        Drawable icon = ContextCompat.getDrawable(getContext(), normalIconRes);
        Drawable.ConstantState state = icon.getConstantState();
        // Making a new drawable from the constant state and mutating it keeps the tint off
        // drawables that share state with this icon; when there is no constant state, the loaded
        // drawable itself is used.
        Drawable iconSwitch = DrawableCompat.wrap(state == null ? icon : state.newDrawable()).mutate();
        iconSwitch.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        DrawableCompat.setTint(iconSwitch, color);
        setImageDrawable(iconSwitch);
    }

    /**
     * 设置icon颜色
     * @param color [ColorStateList]备选颜色
     */
    public void setTintColorList(@ColorRes int color) {
        // Loaded with a null theme, so theme attributes inside the list are not resolved.
        ColorStateList colorStateList = getResources().getColorStateList(color, null);
        Drawable icon = ContextCompat.getDrawable(getContext(), normalIconRes);
        Drawable.ConstantState state = icon.getConstantState();
        Drawable iconSwitch = DrawableCompat.wrap(state == null ? icon : state.newDrawable()).mutate();
        iconSwitch.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        DrawableCompat.setTintList(iconSwitch, colorStateList);
        setImageDrawable(iconSwitch);
    }

    public void setWhiteColorTint(int whiteColorTint) {
        this.whiteColorTint = whiteColorTint;
    }
}
