package com.vivo.rxui.view.sideview;

/**
 * A request to the side view: show or hide the side (msgCode) and how.
 */
public class SideMessage {
    public int msgCode;
    public boolean animate;
    public boolean enableSlide;
    public boolean springAnimate;
}
