package com.vivo.penengine.easypicker.listener;

import android.graphics.Path;

/**
 * Operations the easy picker's menus and popups ask the picker to carry out.
 */
public interface ToolOperateCallback {
    void backHome();

    void backHomeAfterSelect(int type);

    void clearAll();

    void onBrushVisibleAreaChange(Path path);

    void onDrawLineSwitchCheckedChanged(boolean isChecked);

    void onLassoColorChange(String pageItemInPage, int color);

    void previewBrushAlphaChange(int alpha);

    void redo();

    void showColorMenu();

    void showFavoriteMenu();

    void switchPen(int targetBrushType);

    void undo();

    void updateFavoriteMenu();
}
