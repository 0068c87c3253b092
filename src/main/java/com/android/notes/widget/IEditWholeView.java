package com.android.notes.widget;

import android.view.View;

/**
 * The editor's title bar as its page drives it (NotesEditWholeView): the doodle and history
 * buttons, the graffiti setting button, the edit and normal modes.
 */
public interface IEditWholeView {
    View getTuyaView();

    void setTuYaBtnEnabled(boolean isEnabled);

    void setTuyaBtnSelected(boolean selected);

    void setUndoBtnEnabled(boolean isEnabled);

    void setRedoBtnEnabled(boolean isEnabled);

    void setIsPhoneSummarizing(boolean isPhoneSummarizing);

    void setGraffitiGuidelineBtnVisible(boolean visible);

    void setTitleBtnEnable(boolean enable);

    void setTitleNormalMode(Boolean isNormal);

    void setGftSetBtnVisible(boolean visible);

    void setUpdateIsParagraphEdit(boolean isParagraphEdit);

    /** Back to the bar's first look: every button enabled, the normal mode. */
    default void applyDefaultState(boolean updateAnimatePresses) {
        setTitleBtnEnable(true);
        setTitleNormalMode(true);
    }
}
