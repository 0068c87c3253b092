package com.android.notes.widget;

import android.view.View;

/**
 * The tablet editor's title bar as its page drives it (PadNotesEditTitleView): the doodle, undo,
 * redo and screenshot buttons, the edit and normal modes.
 */
public interface TitleViewCallback {
    void updateTuyaIcons(boolean isDarkMode);

    View getTuyaView();

    void setEditAllBtnVisibility(int visibility);

    void setGraffitiGuidelineBtnVisible(boolean visible);

    void setUpdateIsParagraphEdit(boolean isParagraphEdit);

    void setRedoBtnEnabled(boolean isEnable);

    void setScreenShotBtnSelected(boolean isSelect);

    void setTitleBtnEnable(boolean enable);

    void setTitleNormalMode(Boolean isNormal);

    void setTuYaBtnEnabled(boolean isEnable);

    void setTuyaBtnSelected(boolean isSelect);

    void setUndoBtnEnabled(boolean isEnable);
}
