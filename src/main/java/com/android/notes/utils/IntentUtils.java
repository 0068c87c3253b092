package com.android.notes.utils;

/**
 * Safe reads of intent extras under this name; see {@link BundleUtils}.
 */
public class IntentUtils extends BundleUtils {
}
