/*
 * Every method has a default, so an implementer need override none; setMax and setMin are empty,
 * so unless they are overridden getMax and getMin stay at 100 and 0 whatever is set.
 */
package com.torviria.widget.vgearseekbar;

import java.util.List;

/**
 * Stand-in for the vendor seek bar library's compat interface: the settings a compat bar passes
 * on to its inner bar; without an inner bar they do nothing and the range is 0 to 100.
 */
public interface SeekbarInterface {
    default int getMax() {
        return 100;
    }

    default int getMin() {
        return 0;
    }

    default void setMax(int max) {
    }

    default void setMin(int min) {
    }

    default void setProgressWithAnimation(int progress, boolean animate) {
    }

    default void setSeekbarEnabledFlag(boolean enabled) {
    }

    default int getCurrentTickLevel() {
        return 0;
    }

    default void setCurrentTickLevel(int level) {
    }

    default void setAllowRefreshColorWhenAttach(boolean allow) {
    }

    default void setAnimDistance(int distance) {
    }

    default void setEnableStick(boolean enable) {
    }

    default void setProgressChangeImmediately(boolean immediately) {
    }

    default void setTickContentDes(List contentDesList) {
    }

    default void setTickCount(int count) {
    }

    default void setToastColor(int color) {
    }

    default void setToastTextColor(int color) {
    }

    default void setToastListener(ToastListener listener) {
    }

    default void setToastListener(ToastChangeListener listener) {
    }

    default void setToastListener(VProgressSeekbarCompat.TextFormatter formatter) {
    }

    default void setCalculateMode(int calculateMode) {
    }

    default void setMinSlidingValue(int minSlidingValue) {
    }

    default void setNeedMinSlidingValue(boolean need) {
    }

    default void setTickProgress(int[] tickProgresses) {
    }

    default void setUseAllCallbackForAccessibility(boolean useAll) {
    }
}
