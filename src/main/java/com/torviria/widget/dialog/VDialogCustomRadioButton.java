/*
 * Radio button for dialog lists that can override its text color with a global theme color. The
 * color resource id is looked up once at construction and applied again after a uiMode change and
 * after setTextAppearance, both of which would otherwise leave the appearance's own color in
 * place.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.selection.VRadioButton;

public class VDialogCustomRadioButton extends VRadioButton {
    private int uiMode = 0;
    /**
     * 0 means no override color, and every apply site checks for it.
     */
    private int textColorResId = 0;

    public VDialogCustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Baseline uiMode, so onConfigurationChanged reacts only to real changes.
        uiMode = context.getResources().getConfiguration().uiMode;
        if (DialogEnvUtils.isGlobalThemeEnabled(context)) {
            // Looks up the global color resource named dialog_text_color; a failed lookup leaves
            // the id at 0 and the theme's color stays.
            textColorResId = VGlobalThemeUtils.getGlobalIdentifier(context, "dialog_text_color", "color", "vivo");
            if (textColorResId != 0) {
                setTextColor(context.getResources().getColor(textColorResId));
            }
        }
    }

    public VDialogCustomRadioButton(Context context, int id) {
        super(context, id);
        uiMode = context.getResources().getConfiguration().uiMode;
        if (DialogEnvUtils.isGlobalThemeEnabled(context)) {
            textColorResId = VGlobalThemeUtils.getGlobalIdentifier(context, "dialog_text_color", "color", "vivo");
            if (textColorResId != 0) {
                setTextColor(context.getResources().getColor(textColorResId));
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DialogEnvUtils.isUiModeAdaptEnabled()) {
            int newUIMode = newConfig.uiMode;
            // Runs only when UI-mode adaptation is enabled and the mode actually differs, so
            // repeated configuration events with the same uiMode cost nothing.
            if (uiMode != newUIMode) {
                uiMode = newUIMode;
                t(getContext(), true, true, true);

                if (textColorResId != 0) {
                    // The override is applied after t(...), so it is the last color set.
                    setTextColor(getResources().getColor(textColorResId));
                }
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // setTextAppearance replaces the text color, so the override is put back straight after
        // it.
        if (textColorResId != 0) {
            setTextColor(context.getResources().getColor(textColorResId));
        }
    }

    public void setTextColorResId(int textColorResId) {
        // Only stores the id; it is applied at the next setTextAppearance call or uiMode change,
        // not immediately.
        this.textColorResId = textColorResId;
    }
}
