package com.vivo.penengine.classic.entity;

/** Stand-in for the classic pen engine's kinds of canvas step. */
public enum StepTypeInternal {
    NEW, UNDO, REDO, CLEAR
}
