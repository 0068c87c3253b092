/*
 * Draws the line between dialog buttons as a plain View whose only content is its background
 * color. The constructor turns off night-mode and force-dark inversion so the colors set here are
 * drawn as given. Configuration changes record uiMode and, when the app follows the system color,
 * hand this view to VThemeIconUtils, which calls back into the three color setters; those setters
 * record which uiMode they last applied.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VThemeIconUtils;

public class VDialogButtonDivider extends View implements VThemeIconUtils.ISystemColorRom14 {
    // region 颜色适配
    private int uiMode;
    /**
     * The uiMode the current color was applied for; setViewDefaultColor compares it with uiMode to
     * skip repeat work.
     */
    private int lastUiMode;
    // endregion

    public VDialogButtonDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDialogButtonDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VDialogButtonDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //通过反射关闭反向色模式
        VReflectionUtils.setNightMode(this, 0);
        // setForceDarkAllowed exists only from API 29 (Q), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    private int withAlpha(int color, int alpha) {
        // Rejects any alpha outside 0 to 255 before the shift, so it can never spill past the top
        // byte.
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the RGB bits and replaces the alpha: 0xFF808080 with alpha 0x33 becomes
        // 0x33808080.
        return color & 0x00FFFFFF | (alpha << 24);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLogUtils.d("VDialogButtonDivider","onConfigurationChanged newConfig = " + newConfig);
        // Recorded before the color refresh, so the callbacks below see the new mode.
        this.uiMode = newConfig.uiMode;
        // region 颜色适配
        if (VThemeIconUtils.getFollowSystemColor()) {
            VThemeIconUtils.setSystemColorOS4(getContext(), VThemeIconUtils.getFollowSystemColor(), this);
        }
        // endregion
    }

    // region 颜色适配
    @Override
    public void setMyDynamicColor() {
        lastUiMode = uiMode;
        this.setBackgroundColor(VThemeIconUtils.getMyDynamicColorByType(getContext(), VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_95));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        lastUiMode = uiMode;
        // Night mode uses neutral index 90 at alpha 0x33 (51 of 255), while day mode uses index 95
        // at full opacity.
        this.setBackgroundColor(withAlpha(VThemeIconUtils.getMyDynamicColorByType(getContext(), VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90), 0x33));
    }

    @Override
    public void setViewDefaultColor() {
        VLogUtils.d("VDialogButtonDivider","setViewDefaultColor uiMode = " + lastUiMode + ", newUiMode = " + uiMode);
        // Both fields start at 0, so a call made before any configuration change does nothing;
        // after a change to a new uiMode the first call resets to the resource color and later
        // calls skip it.
        if (DialogEnvUtils.isUiModeAdaptEnabled() && lastUiMode != uiMode) {
            lastUiMode = uiMode;
            this.setBackgroundColor(getResources().getColor(R.color.torviria_dialog_button_divider));
        }
    }
    // endregion
}
