/*
 * Inflates a layout into this RelativeLayout around one icon ImageView, can resize that icon, and
 * tells accessibility services the whole view is a button. Both constructors call initView, which
 * inflates the layout, finds the icon, resizes it when SpeedDefaults.shouldAdjustIconSize allows,
 * adds a touch click animation and keeps the icon out of forced dark mode. Once the icon exists,
 * the background setters act on the icon rather than on the container.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VViewUtils;

import deviceconfig.SpeedDefaults;

/**
 * 热区
 *
 */
public class VHotspotButton extends RelativeLayout {
    private Context context;
    /**
     * Stays null until initView has run, which setBackground checks for.
     */
    private ImageView buttonIcon;

    public VHotspotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VHotspotButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView ()  {
        // Because a root is passed, the layout's children are attached to this view and the
        // returned view is this view itself.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.torviria_sheet_hotspot_button_rom14_0, this);
        buttonIcon = layoutView.findViewById(R.id.button_icon);

        if (SpeedDefaults.shouldAdjustIconSize(context)) {
            int iconSize;
            // The icon is 22 dp only when compact style and pad are both true, and 30 dp
            // otherwise.
            if (SpeedDefaults.isCompactIconStyle() && VDeviceUtils.isPad()) {
                iconSize = 22;
            } else {
                iconSize = 30;
            }

            // Converts dp to pixels for the current density, e.g. 30 dp at density 3.0 gives 90
            // px; the cast drops any fraction.
            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, getResources().getDisplayMetrics());
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, getResources().getDisplayMetrics());
            // Reuses the inflated params so only the size changes and the layout rules from the
            // XML stay in place.
            ViewGroup.LayoutParams params = buttonIcon.getLayoutParams();
            params.width = width;
            params.height = height;
            buttonIcon.setLayoutParams(params);
        }

        // layoutView is this container, so the click animation covers the whole hotspot, not just
        // the icon.
        VViewUtils.setClickAnimByTouchListener(layoutView);

        VReflectionUtils.setNightMode(buttonIcon, 0);
        // setForceDarkAllowed exists only from API 29, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            buttonIcon.setForceDarkAllowed(false);
        }
    }

    public ImageView getButtonIcon() {
        return buttonIcon;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Screen readers announce this layout as a button.
        info.setClassName(Button.class.getName());
    }

    @Override
    public void setBackground(Drawable background) {
        if (buttonIcon == null) {
            // Called from the base constructor before initView, so the container keeps it.
            super.setBackgroundDrawable(background);
            return;
        }
        buttonIcon.setBackground(background);
    }

    /**
     * Always forwards to the icon; the early branch in setBackground calls the superclass method
     * directly, so it never reaches this override.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        buttonIcon.setBackgroundDrawable(background);
    }


    @Override
    public void setBackgroundResource(int resid) {
        // Resource backgrounds also land on the icon instead of the container.
        buttonIcon.setBackgroundResource(resid);
    }
}
