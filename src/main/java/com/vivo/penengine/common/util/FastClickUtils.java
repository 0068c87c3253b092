/*
 * Debounce helpers that report whether a click falls within a time window of the last accepted
 * click. Each check keeps its own timestamp: one for the fixed 1000 ms check, one shared by every
 * caller of the custom-delay check, and one per tag in a map. A timestamp is only updated when a
 * click is accepted, so a burst of rapid clicks does not keep extending the window. All state is
 * static and unsynchronized.
 */
package com.vivo.penengine.common.util;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 防止快速点击工具类
 */
public class FastClickUtils {
    /**
     * Because this starts at 0, the first call's difference is the whole current epoch time, so
     * the first click is always accepted.
     */
    private static long mLastClickTime = 0;
    private static long mLastClickTimeCustom = 0;

    private static HashMap<String, Long> tagMaps = new HashMap<>();
    public static final int MIN_DELAY_TIME = 1000;
    public static final int EDIT_DELAY_TIME = 400;

    public static final int GAP_MILLS_200 = 200;

    public static final long GAP_TIME = 100;
    public static final long DEFULT_GAP_TIME = 500;
    public static final long WEBVIEW_LOADING_TIME = 500;
    public static final long EDIT_DELETE_TIME = 800;
    public static final int GAP_MILLS_250 = 250;

    public static boolean isFastClick() {
        boolean isFastClick = false;
        long currentTime = System.currentTimeMillis();
        // For example, if the last click was accepted at 10000, a call at 10800 is fast and leaves
        // 10000 stored, while a call at 11001 is accepted and stores 11001. Math.abs means a clock
        // set back by 1000 ms or less also counts as fast.
        if (Math.abs(currentTime - mLastClickTime) <= MIN_DELAY_TIME) {
            isFastClick = true;
        }
        if (!isFastClick) {
            mLastClickTime = currentTime;
        }
        return isFastClick;
    }


    /**
     * 自定义时间间隔快速点击判断
     *
     * @param delayTime 时间间隔
     */
    public static boolean isFastClick(long delayTime) {
        boolean isFastClick = false;
        long currentTime = System.currentTimeMillis();
        // A single timestamp serves every delay value, so a click accepted with a 300 ms window
        // also starts the window for a caller passing 1000.
        if (Math.abs(currentTime - mLastClickTimeCustom) <= delayTime) {
            isFastClick = true;
        }
        if (!isFastClick) {
            mLastClickTimeCustom = currentTime;
        }
        return isFastClick;
    }

    public static boolean isFastClickWithTag(long timeLimit, String keyTag) {
        // A null or empty tag is never reported as fast, and nothing is recorded for it.
        if (TextUtils.isEmpty(keyTag) || tagMaps == null) {
            return false;
        } else {
            long currentClickTime = System.currentTimeMillis();
            long lastTime = 0;
            if (tagMaps.containsKey(keyTag) && tagMaps.get(keyTag) != null) {
                lastTime = (currentClickTime - tagMaps.get(keyTag));
            }
            // With a limit of 500, a stored time of 1000 and a click at 1300 give 300, which is
            // fast, and the stored time stays. A click at 1600 gives 600, which is accepted. A
            // difference equal to the limit is not fast here, unlike the inclusive checks above,
            // and a zero or negative difference also counts as accepted.
            if (lastTime > 0 && lastTime < timeLimit) {
                return true;
            }
            // An entry is added for each distinct tag, and this class never removes entries.
            tagMaps.put(keyTag, currentClickTime);
            return false;
        }
    }

}
