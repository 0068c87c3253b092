package com.android.notes.paintingkit.utils;

/** Fling velocities kept inside the allowed range. */
public final class VelocityUtils {
    private VelocityUtils() {
    }

    /**
     * Clamps the velocity's size into [min, max] keeping its sign; below min it is 0 (no fling).
     */
    public static float clampVelocity(float velocity, float min, float max) {
        float abs = Math.abs(velocity);
        if (abs < min) {
            return 0f;
        }
        return abs > max ? Math.signum(velocity) * max : velocity;
    }
}
