/*
 * Provides a bottom sheet drag handle that accessibility services see as a scrollable seek bar, so
 * screen reader users can step the sheet between collapsed, half-expanded and expanded. The owner
 * supplies the sheet behavior through setBehavior and reports state changes through setState,
 * which stores the latest settled state in currentState and announces changes.
 * onInitializeAccessibilityNodeInfo reads currentState to describe the handle, and
 * performAccessibilityAction turns scroll backward and forward into a move to a lower or higher
 * state on the behavior. The background setters act on the handle icon once it has been inflated.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.torviria.core.utils.VReflectionUtils;

/**
 * 唤醒抽屉的按钮
 *  
 * */
public class VSheetHandleBar extends RelativeLayout {
    private Context context;
    /**
     * Stays null until setBehavior is called.
     */
    private VBottomSheetBehavior behavior;
    // 5 = hidden
    private int currentState = BottomSheetBehavior.STATE_HIDDEN;
    private ImageView handleBarIcon;

    public VSheetHandleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VSheetHandleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView ()  {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.torviria_sheet_handle_bar_rom14_0, this);
        handleBarIcon = layoutView.findViewById(R.id.sheet_bar_icon);
        // Keeps the icon's own colours, as the hotspot button does; setForceDarkAllowed needs API
        // 29.
        VReflectionUtils.setNightMode(handleBarIcon, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            handleBarIcon.setForceDarkAllowed(false);
        }
    }

    public ImageView getHandleBarIcon() {
        return handleBarIcon;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // The AndroidX role description extras key, so the spoken role comes from this string
        // rather than the generic seek bar role.
        Bundle bundle = info.getExtras();
        bundle.putCharSequence(
                "AccessibilityNodeInfo.roleDescription",
                getResources().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
        // Marking the node scrollable and adding both scroll actions lets screen reader scroll
        // gestures reach performAccessibilityAction.
        info.setScrollable(true);
        info.setClassName(SeekBar.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        // setStateDescription needs API 30; hidden, dragging and settling get no description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            switch (currentState) {
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    info.setStateDescription(getResources().getString(R.string.torviria_sheet_half_expand_state_rom14_0));
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    info.setStateDescription(getResources().getString(R.string.torviria_sheet_expand_state_rom14_0));
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    info.setStateDescription(getResources().getString(R.string.torviria_sheet_collapse_state_rom14_0));
                    break;
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        Resources resources = getResources();
        // Backward moves one step down: half to collapsed, and expanded to collapsed when
        // fitToContents is set (no half state), otherwise to half. Collapsed only announces,
        // because no lower state exists. currentState is not updated here; it changes only through
        // setState.
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            switch (currentState) {
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    if (behavior != null) {
                        if (behavior.isFitToContents()) {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                        }
                    }
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    String stateChanged = resources.getString(R.string.torviria_sheet_state_change_to_collapse_rom14_0);
                    announceForAccessibility(stateChanged);
                    break;
            }
            // Returning true reports the action as handled even when nothing moved.
            return true;
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            switch (currentState) {
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    String stateChanged = resources.getString(R.string.torviria_sheet_state_change_to_expan_rom14_0);
                    announceForAccessibility(stateChanged);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (behavior != null) {
                        if (behavior.isFitToContents()) {
                            behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                        } else {
                            behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                        }
                    }
                    break;
            }
            return true;
        } else {
            // Any other action gets the default View handling.
            return super.performAccessibilityAction(action, args);
        }
    }


    @Override
    public void setBackground(Drawable background) {
        // A background set during the superclass constructor arrives before the icon exists, so
        // the container keeps it.
        if (handleBarIcon == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        handleBarIcon.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        handleBarIcon.setBackgroundDrawable(background);
    }


    @Override
    public void setBackgroundResource(int resid) {
        handleBarIcon.setBackgroundResource(resid);
    }

    /**
     * Must be called before scroll actions from a half-expanded state are used, since those
     * branches call the behavior directly.
     */
    public void setBehavior(VBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Records only settled states and announces a real change. Example: hidden then collapsed
     * stores collapsed silently; a later expanded announces the expanded string; a repeated
     * expanded is stored without speaking.
     */
    public void setState(int state) {
        // While the handle is not visible, the state is not stored at all, so currentState can
        // fall behind the sheet.
        if (getVisibility() != View.VISIBLE) {
            return ;
        }
        // Dragging and settling are in-between states and are neither stored nor announced.
        if (state == BottomSheetBehavior.STATE_DRAGGING || state == BottomSheetBehavior.STATE_SETTLING) {
            return ;
        }
        if (currentState == BottomSheetBehavior.STATE_HIDDEN || currentState == state) {
            currentState = state;
            return ;
        }

        currentState = state;
        Resources resources = getResources();
        // Other states, such as hidden, are stored here but not announced.
        switch (currentState) {
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                announceForAccessibility(resources.getString(R.string.torviria_sheet_state_change_to_half_expan_rom14_0));
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                announceForAccessibility(resources.getString(R.string.torviria_sheet_state_change_to_expan_rom14_0));
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                announceForAccessibility(resources.getString(R.string.torviria_sheet_state_change_to_collapse_rom14_0));
                break;
        }
    }
}
