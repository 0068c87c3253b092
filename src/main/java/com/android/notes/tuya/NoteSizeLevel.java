/*
 * Five size levels whose nativeInt holds the matching number, from 0 for NOTES_LEVEL_0 up to 4.
 */
package com.android.notes.tuya;

public enum NoteSizeLevel {
    NOTES_LEVEL_0(0),
    NOTES_LEVEL_1(1),
    NOTES_LEVEL_2(2),
    NOTES_LEVEL_3(3),
    NOTES_LEVEL_4(4);
    final int nativeInt;

    NoteSizeLevel(int levelInt) {
        nativeInt = levelInt;
    }

}
