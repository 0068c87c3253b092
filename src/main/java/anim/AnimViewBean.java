package anim;

import android.animation.TimeInterpolator;

import androidx.dynamicanimation.animation.SpringForce;

/**
 * A spring from a start to an end value, as the interpolator of a value animator (with the
 * spring's own duration) or as the force of a spring animation. Type 0 takes the spring as
 * stiffness and damping ratio; type 1 as response (the period in seconds) and bounce (0 none).
 * The spring starts at rest; it counts as settled once it stays within the value threshold (a
 * fraction of the distance, 0.001 unless set) of its end.
 */
public class AnimViewBean implements TimeInterpolator {
    private static final float DEFAULT_THRESHOLD = 0.001f;
    private static final long MAX_DURATION_MS = 10000L;

    private final float startValue;
    private final float endValue;
    private final float stiffness;
    private final float dampingRatio;
    private float valueThreshold = DEFAULT_THRESHOLD;
    private float startVelocity;
    private float[] samples;

    public AnimViewBean(float startValue, float endValue, float stiffnessOrResponse, float dampingOrBounce, int type) {
        this.startValue = startValue;
        this.endValue = endValue;
        if (type == 1) {
            float response = stiffnessOrResponse > 0 ? stiffnessOrResponse : 0.5f;
            double omega = 2 * Math.PI / response;
            this.stiffness = (float) (omega * omega);
            this.dampingRatio = Math.max(0.01f, 1f - dampingOrBounce);
        } else {
            this.stiffness = stiffnessOrResponse > 0 ? stiffnessOrResponse : SpringForce.STIFFNESS_MEDIUM;
            this.dampingRatio = Math.max(0.01f, dampingOrBounce);
        }
    }

    public void setValueThreshold(float threshold) {
        if (threshold > 0 && threshold != valueThreshold) {
            valueThreshold = threshold;
            samples = null;
        }
    }

    public float getStartVelocity() {
        return startVelocity;
    }

    /** The force of this spring; the caller sets its final position. */
    public SpringForce getSpring() {
        return new SpringForce(endValue).setStiffness(stiffness).setDampingRatio(dampingRatio);
    }

    /** The time in milliseconds the spring takes to settle. */
    public long getDuration() {
        return Math.max(1, samples().length - 1);
    }

    /** The spring's progress from start (0) to end (1) at the fraction of its duration. */
    @Override
    public float getInterpolation(float input) {
        float[] s = samples();
        if (input <= 0f) {
            return s[0];
        }
        if (input >= 1f) {
            return 1f;
        }
        float pos = input * (s.length - 1);
        int i = (int) pos;
        float fraction = pos - i;
        return i + 1 < s.length ? s[i] + (s[i + 1] - s[i]) * fraction : s[i];
    }

    /** The spring's progress sampled each millisecond (unit mass, from rest at 0 to 1). */
    private float[] samples() {
        if (samples != null) {
            return samples;
        }
        double k = stiffness;
        double c = 2 * dampingRatio * Math.sqrt(k);
        double x = 0;
        double v = startValue != endValue ? startVelocity / (endValue - startValue) : 0;
        double dt = 0.001;
        float[] buffer = new float[(int) MAX_DURATION_MS + 1];
        int n = 0;
        int settledFor = 0;
        buffer[n++] = 0f;
        while (n <= MAX_DURATION_MS) {
            for (int step = 0; step < 4; step++) {
                double a = -k * (x - 1) - c * v;
                v += a * dt / 4;
                x += v * dt / 4;
            }
            buffer[n++] = (float) x;
            if (Math.abs(x - 1) < valueThreshold && Math.abs(v) * 0.016 < valueThreshold) {
                if (++settledFor >= 16) {
                    break;
                }
            } else {
                settledFor = 0;
            }
        }
        float[] result = new float[n];
        System.arraycopy(buffer, 0, result, 0, n);
        result[n - 1] = 1f;
        samples = result;
        return samples;
    }
}
