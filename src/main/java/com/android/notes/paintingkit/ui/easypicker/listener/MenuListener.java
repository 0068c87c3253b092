package com.android.notes.paintingkit.ui.easypicker.listener;

import android.graphics.Path;

import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;

/** What the easy picker's menus ask of the picker. */
public interface MenuListener {
    void showColorMenu();

    void showFavoriteMenu();

    void showPropertyMenu();

    /** Back to the brush menu. */
    void backHome();

    /** Back to the brush menu after a pick of the given tool type in a sub-menu. */
    void backHomeAfterSelect(int type);

    void switchPen(int pen);

    void undo();

    void redo();

    void showToolPopup(BaseToolView toolView);

    void updateFavoriteMenu();

    void onBrushVisibleAreaChange(Path visibleArea);
}
