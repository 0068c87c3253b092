/*
 * Image button for text-style tools whose icon and background follow an integer type and an on/off
 * state. setActiveState swaps the background, except for type 9, and then redraws the icon;
 * updateIcon maps types 1 to 5, 7 and 8 to a normal, active and white vector icon, and other types
 * keep their current icon. In dark-mode callbacks the button shows the add-check icon instead,
 * whatever its type.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.android.notes.R;
import com.android.notes.widget.bottomtool.DarkModeListener;

public class StyleButton extends ImageButton implements DarkModeListener {
    /**
     * Chooses the icon set in updateIcon; setType alone does not redraw, so call updateIcon or
     * setActiveState afterwards.
     */
    private int type;
    private boolean activeState = false;
    private boolean useVectorIcon = false;

    public StyleButton(Context context) {
        super(context);
    }

    public StyleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置按钮的类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取按钮的类型
     *
     * @return 按钮的类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置按钮的激活状态
     *
     * @param activeState
     */
    public void setActiveState(boolean activeState) {
        // Type 9 keeps its current background and, having no case in updateIcon, its current icon
        // too.
        if (type != 9) {//更改富文本按钮背景
            if (activeState) {
                setBackground(getResources().getDrawable(R.drawable.shape_style_button_background, null));
            } else {
                setBackground(getResources().getDrawable(R.drawable.shape_style_button_background_default, null));
            }
        }
        // Stored before updateIcon because setIconByState reads this field to pick the icon.
        this.activeState = activeState;
        updateIcon();
    }

    /**
     * 获得按钮的激活状态
     *
     * @return 按钮的激活状态
     */
    public boolean getActiveState() {
        return activeState;
    }

    public void updateIcon() {
        switch (type) {
            case 1: // B
                setIconByState(
                        R.drawable.style_bold,
                        R.drawable.style_bold_active,
                        R.drawable.vd_style_bold_white
                );
                break;

            case 2: // I
                setIconByState(
                        R.drawable.style_italic,
                        R.drawable.style_italic_active,
                        R.drawable.vd_style_italic_white
                );
                break;

            case 3: // U
                setIconByState(
                        R.drawable.style_underline,
                        R.drawable.style_underline_active,
                        R.drawable.vd_style_underline_white
                );
                break;

            case 4:
                setIconByState(
                        R.drawable.style_strikethrough,
                        R.drawable.style_strikethrough_active,
                        R.drawable.vd_style_strikethrough_white
                );
                break;

            case 5:
                setIconByState(
                        R.drawable.style_highlight,
                        R.drawable.style_highlight_active,
                        R.drawable.vd_style_highlight_white
                );
                break;

            case 7: // bulleted list
                setIconByState(
                        R.drawable.style_bullet,
                        R.drawable.style_bullet_active,
                        R.drawable.vd_style_bullet_white
                );
                break;

            case 8: // numbered list
                setIconByState(
                        R.drawable.style_number,
                        R.drawable.style_number_active,
                        R.drawable.vd_style_number_white
                );
                break;

            default:
                break;
        }
    }

    private void setIconByState(int normalRes, int activeRes, int vectorRes) {
        // Active wins over the vector flag: with useVectorIcon true, an active bold button shows
        // style_bold_active and an inactive one vd_style_bold_white.
        if (activeState) {
            setImageResource(activeRes);
        } else {
            if (useVectorIcon) {
                setImageResource(vectorRes);
            } else {
                setImageResource(normalRes);
            }
        }
    }

    public void setUseVectorIcon(boolean useVectorIcon) {
        // Does not redraw; the choice takes effect at the next updateIcon or setActiveState.
        this.useVectorIcon = useVectorIcon;
    }

    @Override
    public void setIsDarkMode(boolean isDark) {
        // Replaces the icon whatever the type or active state, so a later updateIcon for a type
        // with an icon case overwrites it.
        if (isDark) {
            setImageResource(R.drawable.vd_add_check_btn_white);
        } else {
            setImageResource(R.drawable.vd_add_check_btn);
        }

    }
}
