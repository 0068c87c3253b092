package com.vivo.springkit.wrapper;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Stand-in for the spring SDK's animatable float property of an object: the served
 * dynamic-animation property does the work; subclasses read and write the value.
 */
public abstract class AnimViewBean<T> extends FloatPropertyCompat<T> {

    public AnimViewBean(String name) {
        super(name);
    }
}
