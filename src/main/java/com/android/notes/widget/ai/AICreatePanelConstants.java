package com.android.notes.widget.ai;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.android.notes.AiCreationOwner;
import com.android.notes.gptkit.bean.ConfigBean;

import java.util.List;
import java.util.Map;

/**
 * What the editor and its toolbar know of an AI creation panel (the phone panel, the pad panel
 * and the pad root view): its sizes in pixels and the calls they make on it.
 */
public interface AICreatePanelConstants {

    float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Height of the collapsed command panel. */
    int DEFAULT_HEIGHT = (int) (254 * DENSITY);

    /** Height of the command panel with the command list expanded. */
    int EXPANDED_HEIGHT = (int) (404 * DENSITY);

    /** Space the panel keeps above its content (shadow and grab bar). */
    int PANEL_PADDING_HEIGHT = (int) (24 * DENSITY);

    /** Height the toolbar sheet slides the panel in from. */
    int PANEL_HEIGHT = DEFAULT_HEIGHT + PANEL_PADDING_HEIGHT;

    int PANEL_MARGIN_BOTTOM = (int) (12 * DENSITY);

    boolean isShowing();

    int getPanelState();

    void onStateChanged(int state);

    View getVisibleChild();

    EditText getInstructionEditText();

    String getGeneratedViewBtn();

    ConfigBean getChooseCommand();

    ConfigBean getChatTypeConfigBean();

    BarAnchorHelper getCacheData();

    String getUserPrompt();

    void setSendBtnToProgress(Runnable stopProgressTask);

    /** Whether the instruction box takes input now; the editor passes taps through when not. */
    default boolean isInputEnabled() {
        return true;
    }

    /** The height the panel's visible part takes in the note's content. */
    default int getHeightAsContent() {
        return 0;
    }

    /** The commands the panel offers, by name. */
    default Map<String, ConfigBean> getAICommands() {
        return null;
    }

    default void setPromptParams(String scene, String style, String tone, String length, String format) {
    }

    /** Whether the instruction may be sent with the chosen command; false after telling why. */
    default boolean verifyUserSelection(String prompt) {
        return true;
    }

    /** Whether the note's text is long enough for the command; false after telling why. */
    default boolean checkMinLength(String content) {
        return true;
    }

    default boolean isSendBlocked() {
        return false;
    }

    default void focusInput() {
    }

    default void setCurNoteFragment(AiCreationOwner owner) {
    }

    default void clearCurNoteFragment() {
    }

    default void onPanelHidden() {
    }

    /** The follow-up suggestions that came with the answer. */
    default void onRecommendReceived(List beans) {
    }

    default void resetViewsAfterAnimation() {
    }

    default void slideIn(boolean bottom) {
    }

    default void slideOut() {
    }

    default void initInputHelper() {
    }
}
