package com.android.notes.widget.ai;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.android.notes.gptkit.bean.ConfigBean;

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
}
