package aicreation;

import android.animation.AnimatorSet;

import com.android.notes.widget.ai.AICreatePanel;

/**
 * The note screen's side of the AI creation panel: it hears the panel open, move and close, and
 * the heights of the parts the panel shows, so the note's content can make room.
 */
public interface OnAICreatePanelStateListener {
    void onPanelPreOpen(AICreatePanel panel);

    void onPanelOpened(AICreatePanel panel);

    void onPanelTranslationUpdate(AICreatePanel panel);

    /** With isForAIReplaceText the panel closed to lay its answer into the note. */
    void onPanelClosed(AICreatePanel panel, boolean showFullPanel, boolean isForAIReplaceText, int closeType);

    /** The screen's animation that runs with the panel's opening (true) or closing. */
    AnimatorSet getSwitchAnimator(boolean open);

    void onResultState(boolean userTriggered);

    /** The result part starts growing to this height (the tablet's panel). */
    void onResultShowStart(int height);

    void onResultPanelShown(int height);

    /** The input part starts growing to this height (the tablet's panel). */
    void onInputShowStart(int height);

    void onInputPanelShown(int height);

    void onSlideInFinished();
}
