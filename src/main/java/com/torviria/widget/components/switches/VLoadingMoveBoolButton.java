package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A VMoveBoolButton that can wait: when a wait listener is set and "not wait" is off, a tap
 * shows a small loading spinner over the switch until the owner confirms the new state with
 * setChecked(). Without waiting, a tap switches at once and reports the change.
 */
public class VLoadingMoveBoolButton extends FrameLayout {

    /** Reports changes of the switch; the click variant fires as soon as the user taps. */
    public interface ComptCheckedChangedListener {
        void onCheckedChanged(View buttonView, boolean isChecked);

        default void onPerformClickCheckedChanged(boolean isChecked) {
        }
    }

    private static boolean compatible;

    private final VMoveBoolButton moveBoolButton;
    private final ProgressBar loading;
    private ComptCheckedChangedListener comptListener;
    private VMoveBoolButton.OnBBKCheckedChangeListener bbkListener;
    private Object waitListener;
    private boolean notWait = true;
    private boolean checkedCallBack;
    private int callbackType;
    private boolean followSystemColor;
    private int nightMode = -1;

    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        moveBoolButton = new VMoveBoolButton(context) {
            @Override
            public boolean performClick() {
                if (onSwitchClicked()) {
                    return performClickNoToggle();
                }
                return super.performClick();
            }
        };
        addView(moveBoolButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        moveBoolButton.setOnBBKCheckedChangeListener((button, isChecked) -> dispatchChanged(isChecked));
    }

    private boolean onSwitchClicked() {
        boolean target = !moveBoolButton.isChecked();
        if (comptListener != null) {
            comptListener.onPerformClickCheckedChanged(target);
        }
        if (!notWait && waitListener != null) {
            loading.setVisibility(VISIBLE);
            moveBoolButton.setAlpha(0.3f);
            return true;
        }
        return false;
    }

    private void dispatchChanged(boolean isChecked) {
        loading.setVisibility(GONE);
        moveBoolButton.setAlpha(1f);
        if (bbkListener != null) {
            bbkListener.onCheckedChanged(moveBoolButton, isChecked);
        }
        if (comptListener != null) {
            comptListener.onCheckedChanged(this, isChecked);
        }
    }

    public static void setCompatible(boolean value) {
        compatible = value;
    }

    public static boolean isCompatible() {
        return compatible;
    }

    public VMoveBoolButton getMoveBoolButton() {
        return moveBoolButton;
    }

    public void setCompatCheckedChangedListener(ComptCheckedChangedListener listener) {
        this.comptListener = listener;
    }

    public void setOnBBKCheckedChangeListener(VMoveBoolButton.OnBBKCheckedChangeListener listener) {
        this.bbkListener = listener;
    }

    public boolean isChecked() {
        return moveBoolButton.isChecked();
    }

    /** Sets the state; a pending wait ends and the change is reported. */
    public void setChecked(boolean checked) {
        loading.setVisibility(GONE);
        moveBoolButton.setAlpha(1f);
        moveBoolButton.setChecked(checked);
    }

    /** Sets the state without animation and without reporting it. */
    public void setCheckedDirectly(boolean checked) {
        moveBoolButton.setCheckedDirectly(checked);
    }

    /** Whether a tap reports the change only once the owner confirms it. */
    public void setCheckedCallBack(boolean checkedCallBack) {
        this.checkedCallBack = checkedCallBack;
    }

    public void setNotWait(boolean notWait) {
        this.notWait = notWait;
        if (notWait) {
            loading.setVisibility(GONE);
            moveBoolButton.setAlpha(1f);
        }
    }

    public void setOnWaitListener(Object listener) {
        this.waitListener = listener;
    }

    public void setCallbackType(int type) {
        this.callbackType = type;
    }

    public void setFollowSystemColor(boolean follow) {
        this.followSystemColor = follow;
        refreshState();
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
        refreshState();
    }

    /** Redraws the switch for the current enabled, checked and colour state. */
    public void refreshState() {
        moveBoolButton.setEnabled(isEnabled());
        moveBoolButton.invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        moveBoolButton.setEnabled(enabled);
    }

    public void release() {
        moveBoolButton.release();
        comptListener = null;
        bbkListener = null;
        waitListener = null;
    }
}
