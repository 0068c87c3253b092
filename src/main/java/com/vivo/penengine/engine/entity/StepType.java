package com.vivo.penengine.engine.entity;

/**
 * The kind of change reported by DrawStatusListener.onStepChanged.
 */
public enum StepType {
    NEW,
    UNDO,
    REDO,
    CLEAR_UNDO,
    CLEAR_REDO
}
