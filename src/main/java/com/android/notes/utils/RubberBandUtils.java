package com.android.notes.utils;

/**
 * The resistance of a drag past its end: the farther past, the less it moves.
 */
public class RubberBandUtils {
    private static final float RESISTANCE = 0.55f;

    /**
     * How far the view follows a drag to dx beyond limit (a signed offset past limit, growing
     * ever more slowly and never reaching |limit|). current is the view's present translation.
     */
    public static float computeRubberBand(float current, float dx, float limit) {
        float range = Math.abs(limit);
        if (range == 0f) {
            return 0f;
        }
        float over = dx - limit;
        float distance = (1f - 1f / (Math.abs(over) * RESISTANCE / range + 1f)) * range;
        return Math.signum(over) * distance;
    }
}
