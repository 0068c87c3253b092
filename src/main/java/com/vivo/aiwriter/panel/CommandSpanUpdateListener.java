package com.vivo.aiwriter.panel;

import android.animation.ValueAnimator;

import com.vivo.aiwriter.ui.AICreationInputBox;

/** Fades a newly chosen command tag in while its animation runs, redrawing the input box. */
class CommandSpanUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final BasePanel panel;
    private final AICreationInputBox.AICommandSpan span;

    CommandSpanUpdateListener(BasePanel panel, AICreationInputBox.AICommandSpan span) {
        this.panel = panel;
        this.span = span;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (span.commandTagView != null) {
            span.commandTagView.setAlpha((Float) animation.getAnimatedValue());
        }
        panel.inputBox.invalidate();
    }
}
