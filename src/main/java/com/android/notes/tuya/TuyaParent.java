package com.android.notes.tuya;

/**
 * The screen that hosts a {@link TuyaView}: the view tells it when a stroke begins and whether
 * undo, redo and save are possible. getMode() gives "edit" when an existing drawing is edited.
 */
public interface TuyaParent {
    void prepareForDrawing();

    void onStrokeStart();

    String getMode();

    void setSaveEnabled(boolean enabled);

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);
}
