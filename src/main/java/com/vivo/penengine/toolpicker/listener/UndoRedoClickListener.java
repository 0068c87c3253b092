package com.vivo.penengine.toolpicker.listener;

/**
 * Undo and redo buttons of the tool picker.
 */
public interface UndoRedoClickListener {

    void onUndoClick();

    void onRedoClick();
}
