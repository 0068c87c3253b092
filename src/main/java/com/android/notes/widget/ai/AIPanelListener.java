package com.android.notes.widget.ai;

/**
 * What the AI creation panel's host asks an editor: whether the panel shows or is generating, and
 * to show, refresh or close it (saving the result or not, with the close type and whether the
 * cursor goes to the result).
 */
public interface AIPanelListener {

    boolean isShowingAIPanel();

    boolean isAIGenerating();

    void closeAICreatePanel(boolean isSave, int closeType, boolean cursorPos);

    void refreshAIPanel();

    void showAICreatePanel();
}
