/*
 * Listens to the animator that slides the AI creation panel up;
 * RichEditorSheet.startAICreatePanelOpenAnimation attaches it. At start it sets the panel's bottom
 * margin to the sheet's last keyboard height. At end it brings the keyboard back if it is hidden,
 * tells the state listener the panel opened and moves focus. The sheet's panel must already exist,
 * because both callbacks read it.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.android.notes.R;
import com.android.notes.utils.AccessibilityUtils;

/**
 * 展开AI创作面板的动画监听
 */
class PanelCloseAnimatorListener extends AnimatorListenerAdapter {
    final RichEditorSheet sheet;

    PanelCloseAnimatorListener(RichEditorSheet richEditorSheet) {
        super();
        this.sheet = richEditorSheet;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (sheet.mInputSoftCallback != null && !sheet.mInputSoftCallback.isShowing()) {
            sheet.mInputSoftCallback.restoreInputSoft();
        }
        // Focus moves only when a state listener is set; without one, neither the follow button
        // nor the edit field gets focus.
        if (sheet.mOnStateChangeListener != null) {
            sheet.mOnStateChangeListener.onPanelOpened(sheet.mAICreatePanel);
            if (AccessibilityUtils.sAccessibilityEnabled) { // 开启无障碍模式后会聚焦在follow button
                AccessibilityUtils.requestAccessibilityFocus(sheet.mAICreatePanel.findViewById(R.id.btn_follow));
            } else {
                sheet.mAICreatePanel.requestEditFocus();
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) sheet.mAICreatePanel.getLayoutParams();
        panelParams.bottomMargin = sheet.mLastKeyboardHeight;
        sheet.mAICreatePanel.setLayoutParams(panelParams);
    }
}
