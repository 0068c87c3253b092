package anim;

import android.animation.TimeInterpolator;

/**
 * Stand-in for the spring interpolator of the vendor's animation kit. The interpolated value runs
 * from {@code from} to {@code to}. Mode 0 is a damped spring of mass 1 (stiffness and damping
 * ratio, as in a SpringForce) that ends once it stays within the value threshold of the end; any
 * other mode eases out over {@code stiffness} seconds (the damping is not used).
 */
public class AnimViewBean implements TimeInterpolator {
    private static final float STEP_SECONDS = 0.001f;
    private static final int MAX_STEPS = 10000;

    private final float mFrom;
    private final float mTo;
    private final float mStiffness;
    private final float mDamping;
    private final int mMode;
    private float mValueThreshold = 0.001f;
    private float[] mSamples;

    public AnimViewBean(float from, float to, float stiffness, float damping, int mode) {
        mFrom = from;
        mTo = to;
        mStiffness = stiffness;
        mDamping = damping;
        mMode = mode;
        mSamples = sample();
    }

    public void setValueThreshold(float threshold) {
        mValueThreshold = threshold;
        mSamples = sample();
    }

    /**
     * Milliseconds until the value settles at the end.
     */
    public float getDuration() {
        return mSamples.length * STEP_SECONDS * 1000f;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return mFrom;
        }
        if (input >= 1f) {
            return mTo;
        }
        int index = Math.min(mSamples.length - 1, (int) (input * mSamples.length));
        return mSamples[index];
    }

    private float[] sample() {
        if (mMode != 0) {
            int steps = Math.max(1, Math.min(MAX_STEPS, (int) (mStiffness / STEP_SECONDS)));
            float[] samples = new float[steps];
            for (int i = 0; i < steps; i++) {
                float t = (i + 1) / (float) steps;
                float eased = 1f - (1f - t) * (1f - t);
                samples[i] = mFrom + (mTo - mFrom) * eased;
            }
            return samples;
        }
        float omega = (float) Math.sqrt(Math.max(mStiffness, 0.0001f));
        float range = Math.max(Math.abs(mTo - mFrom), 0.0001f);
        float x = mFrom;
        float v = 0f;
        float[] buffer = new float[MAX_STEPS];
        int count = 0;
        int settled = 0;
        while (count < MAX_STEPS) {
            float acceleration = -mStiffness * (x - mTo) - 2f * mDamping * omega * v;
            v += acceleration * STEP_SECONDS;
            x += v * STEP_SECONDS;
            buffer[count++] = x;
            boolean still = Math.abs(x - mTo) / range < mValueThreshold
                    && Math.abs(v) * STEP_SECONDS / range < mValueThreshold;
            settled = still ? settled + 1 : 0;
            if (settled > 10) {
                break;
            }
        }
        buffer[count - 1] = mTo;
        float[] samples = new float[count];
        System.arraycopy(buffer, 0, samples, 0, count);
        return samples;
    }
}
