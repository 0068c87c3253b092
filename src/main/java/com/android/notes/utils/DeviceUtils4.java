package com.android.notes.utils;

/**
 * Device, locale and character facts under the names these callers use; see {@link DeviceUtils}
 * and {@link DeviceUtils3}.
 */
public class DeviceUtils4 {

    public static boolean isChineseLanguage() {
        return DeviceUtils.isChineseLanguage();
    }

    public static boolean isRtl() {
        return DeviceUtils.isRtl();
    }

    public static boolean isRtlLayout() {
        return DeviceUtils.isRtl();
    }

    /** Whether TalkBack is on (as last read by {@link AccessibilityUtils#updateTalkBackStatus}). */
    public static boolean isAccessibilityEnabled() {
        return AccessibilityUtils.isTalkBackOn;
    }

    public static boolean isLargeDisplay() {
        return DeviceUtils3.isLargeScreenDevice();
    }

    public static boolean isSpecialDevice() {
        return DeviceUtils3.isSpecialDevice();
    }

    /** Large displays give list items a fixed height. */
    public static boolean needFixedItemHeight() {
        return DeviceUtils3.isLargeScreenDevice();
    }

    /**
     * A character that takes a full cell: CJK ideographs, kana, hangul, CJK punctuation and the
     * full-width forms.
     */
    public static boolean isFullWidthChar(char c) {
        return (c >= '\u1100' && c <= '\u115F')
                || (c >= '\u2E80' && c <= '\uA4CF')
                || (c >= '\uAC00' && c <= '\uD7A3')
                || (c >= '\uF900' && c <= '\uFAFF')
                || (c >= '\uFE30' && c <= '\uFE4F')
                || (c >= '\uFF00' && c <= '\uFF60')
                || (c >= '\uFFE0' && c <= '\uFFE6');
    }
}
