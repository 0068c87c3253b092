package com.vivo.common.widget;

/**
 * Stand-in for the vendor launcher's animated-widget contract: the launcher tells a widget view
 * when its page becomes active or inactive, and may drive its entry animation.
 */
public interface BBKAnimWidgetBase {

    void onActive(int first, int second);

    void onInactive(int value);

    default void setAnimateValue(float value) {
    }
}
