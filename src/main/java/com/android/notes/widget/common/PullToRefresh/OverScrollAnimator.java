/*
 * Runs a time-based animation that scales a starting offset by an eased factor. PathEaser samples
 * a Path into ordered x and y tables and maps a time fraction to y by binary search and linear
 * interpolation. start records the offset, duration, easer and start time; each later update
 * computes elapsed/duration, passes it through the easer and stores round(from * y), which
 * getValue returns. start must be called before update.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AnimationUtils;

public class OverScrollAnimator {
    private int duration;
    private PathEaser easer;
    private float from;
    private boolean finished;
    private long startTime;
    private int value;

    public static class PathEaser {
        private float[] xs;
        private float[] ys;

        // Samples the path into x/y lookup tables for interpolation
        public PathEaser(Path path) {
            AnimationUtils.currentAnimationTimeMillis();
            PathMeasure pathMeasure = new PathMeasure(path, false);
            float len = pathMeasure.getLength();
            // Samples are spaced 0.002 apart along the path, plus one for the end; a path of
            // length 1.0 gives 501 samples.
            int count = ((int) (len / 0.002f)) + 1;
            this.xs = new float[count];
            this.ys = new float[count];
            float[] pos = new float[2];
            for (int i = 0; i < count; i++) {
                float x = (((float) i) * len) / ((float) (count - 1));
                pathMeasure.getPosTan(x, pos, null);
                this.xs[i] = pos[0];
                this.ys[i] = pos[1];
            }
            AnimationUtils.currentAnimationTimeMillis();
        }

        /**
         * Assumes xs rises along the path; fractions outside 0..1 clamp to the first or last
         * sampled y.
         */
        float interpolate(float x) {
            if (x <= 0.0f) {
                return this.ys[0];
            }
            if (x >= 1.0f) {
                return this.ys[this.ys.length - 1];
            }
            int high = this.xs.length - 1;
            int low = 0;
            int middle = 0;
            // Narrows to two neighbouring samples with xs[low] <= x < xs[high]; with 501 samples
            // this takes about nine steps.
            while (high - low > 1) {
                middle = (high + low) / 2;
                if (x < this.xs[middle]) {
                    high = middle;
                } else {
                    low = middle;
                }
            }
            float dividend = this.xs[high] - this.xs[low];
            // Two samples at the same x would divide by zero, so the lower sample's y is returned.
            if (dividend == 0.0f) {
                return this.ys[low];
            }
            float fraction = (x - this.xs[low]) / dividend;
            return this.ys[low] + (this.ys[high] - this.ys[low]) * fraction;
        }
    }

    public void start(float from, int duration, PathEaser easer) {
        this.from = from;
        this.duration = duration;
        this.finished = false;
        this.easer = easer;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public boolean update() {
        if (this.finished) {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        // Example: duration 300 and elapsed 150 give x = 0.5; with from = 200 and an eased 0.25
        // the value is 50.
        float x = (((float) elapsed) * 1.0f) / ((float) this.duration);
        // Once the duration has passed, x is pinned to 1 and the next update returns false; a
        // duration of 0 finishes on the first update with the final eased value.
        if (elapsed >= this.duration) {
            this.finished = true;
            x = 1.0f;
        }
        this.value = Math.round(this.from * this.easer.interpolate(x));
        return true;
    }

    public int getValue() {
        return this.value;
    }
}
