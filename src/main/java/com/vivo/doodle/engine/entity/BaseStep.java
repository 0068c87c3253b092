package com.vivo.doodle.engine.entity;

/**
 * Abstract base class for step, it has multiple implementations, mainly:
 * Input strokes, drag strokes, paste strokes, delete strokes, etc.
 */
public abstract class BaseStep {
    /**
     * Step type codes returned by getStepType. Each subclass returns exactly one of them, so the
     * values must stay distinct.
     */
    public static final int STEP_DRAW = 1;

    public static final int STEP_MOVE = 2;

    public static final int STEP_PASTE = 3;

    public static final int STEP_DELETE = 4;

    public static final int STEP_POINT_ERASE = 5;

    /**
     * for all sub classes to get the step type
     *
     * @return the step type, can be {@link #STEP_DRAW}, {@link #STEP_MOVE}, {@link #STEP_PASTE},
     * {@link #STEP_DELETE} or {@link #STEP_POINT_ERASE}
     */
    public abstract int getStepType();
}
