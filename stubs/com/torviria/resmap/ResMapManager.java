package com.torviria.resmap;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Stand-in for the widget SDK's resource mapper, which picks resource variants by ROM version or
 * device type. This stand-in keeps the app's own resources: the mapped context reads the same
 * resources and a mapped id is the id itself.
 */
public class ResMapManager {

    /** A context whose resource lookups go through the mapping. */
    public static class ResMapContext extends ContextWrapper {

        ResMapContext(Context base) {
            super(base);
        }

        /** Adds the mapping rules of an XML resource; this stand-in has no rules to add. */
        public ResMapContext loadIsolateResourceXml(int xmlResId) {
            return this;
        }

        /** Whether the configuration follows the device; the mapped context already does. */
        public ResMapContext fitConfig(boolean fit) {
            return this;
        }

        public int getResMapId(int resId) {
            return resId;
        }
    }

    public static ResMapContext byRomVer(Context context) {
        return context instanceof ResMapContext ? (ResMapContext) context : new ResMapContext(context);
    }

    public static ResMapContext byDeviceType(Context context) {
        return byRomVer(context);
    }

    public static TypedArray obtainTypedArray(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr,
            int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
