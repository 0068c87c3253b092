package com.android.notes.utils;

/**
 * Dimension conversions under the name the editor calls: the same as {@link DensityUtils}.
 */
public class DimensUtils extends DensityUtils {
}
