/*
 * Drives one spring per view property, made on first use and kept in insertion order. The setters
 * configure a property's spring, start launches every spring made so far, and isRunning and cancel
 * act on all of them. Values are read and written through the given Property, so any float
 * property of the view can be sprung.
 */
package viewanimation;

import android.util.Property;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import animation.AnimationCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Springs properties of one view, each from its start value to its target; the listeners of a
 * property hear it once it has settled (or was cancelled).
 */
public class AnimationHandle implements AnimationCallback {
    private final View view;
    private final Map<Property<View, Float>, SpringAnimation> springs = new LinkedHashMap<>();

    public AnimationHandle(View view) {
        this.view = view;
    }

    /**
     * Every setter comes through here, so calls for one property share one spring. setTarget has
     * to reach each such property before start, since a fresh SpringForce has no final position.
     */
    private SpringAnimation spring(Property<View, Float> property) {
        SpringAnimation spring = springs.get(property);
        if (spring == null) {
            spring = new SpringAnimation(view, new FloatPropertyCompat<View>(property.getName()) {
                @Override
                public float getValue(View object) {
                    return property.get(object);
                }

                @Override
                public void setValue(View object, float value) {
                    property.set(object, value);
                }
            });
            spring.setSpring(new SpringForce());
            if (property == View.ALPHA || property == View.SCALE_X || property == View.SCALE_Y) {
                // Alpha and scale change in small fractions, so they get the finer minimum visible
                // change instead of the pixel default, which would let them settle visibly short
                // of the target.
                spring.setMinimumVisibleChange(DynamicAnimation.MIN_VISIBLE_CHANGE_ALPHA);
            }
            springs.put(property, spring);
        }
        return spring;
    }

    /**
     * The property's target; response is the spring's period in seconds and bounce its overshoot
     * (0 none, towards 1 more).
     */
    public AnimationHandle setTarget(Property<View, Float> property, float target, float response, float bounce) {
        // Stiffness is (2π/response)², so a response of 0.5 s gives (4π)² ≈ 158. Damping is 1 −
        // bounce, floored at 0.01, so bounce 0 is critically damped and bounce 0.3 gives 0.7.
        double stiffness = Math.pow(2 * Math.PI / Math.max(response, 0.01f), 2);
        spring(property).getSpring().setFinalPosition(target)
                .setStiffness((float) stiffness).setDampingRatio(Math.max(0.01f, 1f - bounce));
        return this;
    }

    public AnimationHandle setStartValue(Property<View, Float> property, float value) {
        spring(property).setStartValue(value);
        return this;
    }

    /** The velocity the property has when the spring takes it over (at the end of its last motion). */
    public AnimationHandle setEndValue(Property<View, Float> property, float velocity) {
        spring(property).setStartVelocity(velocity);
        return this;
    }

    public AnimationHandle addUpdateListener(Property<View, Float> property, EndListener listener) {
        // The listener hears this handle instead of the spring, and hears every later end of that
        // spring, cancelled ones included.
        spring(property).addEndListener((animation, canceled, value, velocity) ->
                listener.onAnimationEnd(this, canceled, value, velocity));
        return this;
    }

    public void start() {
        for (SpringAnimation spring : springs.values()) {
            spring.start();
        }
    }

    public boolean isRunning() {
        for (SpringAnimation spring : springs.values()) {
            if (spring.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public void cancel() {
        for (SpringAnimation spring : springs.values()) {
            spring.cancel();
        }
    }
}
