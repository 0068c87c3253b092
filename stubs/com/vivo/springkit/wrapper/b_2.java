package com.vivo.springkit.wrapper;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Stand-in for the spring SDK's animatable float property (its short internal name): the served
 * dynamic-animation property does the work; subclasses read and write the value.
 */
public abstract class b_2<T> extends FloatPropertyCompat<T> {

    public b_2(String name) {
        super(name);
    }
}
