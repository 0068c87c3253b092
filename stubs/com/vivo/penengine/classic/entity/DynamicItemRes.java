package com.vivo.penengine.classic.entity;

/** Stand-in for the classic pen engine's icons of a picker slot (day and night, normal and pressed). */
public class DynamicItemRes {
    private int normalResId;
    private int normalPressResId;
    private int nightResId;
    private int nightPressResId;

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }

    public void setNormalPressResId(int normalPressResId) {
        this.normalPressResId = normalPressResId;
    }

    public void setNightResId(int nightResId) {
        this.nightResId = nightResId;
    }

    public void setNightPressResId(int nightPressResId) {
        this.nightPressResId = nightPressResId;
    }
}
