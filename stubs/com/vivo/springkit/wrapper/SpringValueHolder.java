package com.vivo.springkit.wrapper;

/** Stand-in for the spring SDK's float holder: the value an animation drives. */
public class SpringValueHolder {

    private float value;

    public SpringValueHolder() {
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
