package com.vivo.aiwriter.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vivo.aiwriter.ui.AICreationInputBox;

/**
 * Puts a newly chosen command tag into the input box as its animation starts (in place of the tag
 * there before) and makes its command the selected one; at the end the tag shows fully.
 */
class CommandSpanAnimatorListener extends AnimatorListenerAdapter {
    private final BasePanel panel;
    private final AICreationInputBox.AICommandSpan span;
    private final AICreationInputBox.AICommandSpan[] previousSpans;

    CommandSpanAnimatorListener(BasePanel panel, AICreationInputBox.AICommandSpan span,
            AICreationInputBox.AICommandSpan[] previousSpans) {
        this.panel = panel;
        this.span = span;
        this.previousSpans = previousSpans;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        panel.setEdittextSpan(span);
        panel.selectedConfigBean = span.config;
        panel.setSendBtnEnable(true);
        if (previousSpans.length == 0 && !panel.cmdTagSelected) {
            BasePanel.animateNestedScrollStatic(panel, Boolean.FALSE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (span.commandTagView != null) {
            span.commandTagView.setAlpha(1f);
        }
        panel.inputBox.invalidate();
    }
}
