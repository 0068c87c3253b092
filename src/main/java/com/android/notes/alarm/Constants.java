/*
 * Names the two alert presentations an alarm can use: float and full screen.
 */
package com.android.notes.alarm;

public class Constants {
    public enum AlertView {
        FLOAT_VIEW,
        FULL_VIEW,
    }
}
