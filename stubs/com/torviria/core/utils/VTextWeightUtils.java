package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/** Stand-in for the widget SDK's text-weight helper: weights 55..75 are font weights 550..750. */
public class VTextWeightUtils {

    public static Typeface getRobotoTypeface(int weight) {
        return Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), clamp(weight), false);
    }

    public static Typeface getTextWeight55() {
        return getRobotoTypeface(550);
    }

    public static void setTextWeightCustom(TextView textView, int weight) {
        if (textView != null) {
            textView.setTypeface(getRobotoTypeface(weight));
        }
    }

    public static void setTextWeightRom14(TextView textView, int weight) {
        setTextWeightCustom(textView, weight * 10);
    }

    public static void setTextWeight55(TextView textView) {
        setTextWeightCustom(textView, 550);
    }

    public static void setTextWeight60(TextView textView) {
        setTextWeightCustom(textView, 600);
    }

    public static void setTextWeight65(TextView textView) {
        setTextWeightCustom(textView, 650);
    }

    public static void setTextWeight70(TextView textView) {
        setTextWeightCustom(textView, 700);
    }

    public static void setTextWeight75(TextView textView) {
        setTextWeightCustom(textView, 750);
    }

    private static int clamp(int weight) {
        return Math.max(1, Math.min(1000, weight));
    }
}
