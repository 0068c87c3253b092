package com.vivo.penengine.engine.listener;

/**
 * Reports each change of the undo and redo stacks, with the id of the step concerned.
 */
public interface UndoRedoStackChangedListener {

    void onUndoStackAdded(long stepId);

    void onUndoStackPopped(long stepId);

    void onUndoStackCleared();

    void onRedoStackAdded(long stepId);

    void onRedoStackPopped(long stepId);

    void onRedoStackCleared();

    /**
     * 清空画布，作为一步加入撤销栈
     */
    void onClearCanvas(long stepId);
}
