package com.vivo.rxui.view.sideview;

/**
 * The toolbar that the side view's coordinate layout moves with its side.
 */
public class SpeedDefaults {
}
