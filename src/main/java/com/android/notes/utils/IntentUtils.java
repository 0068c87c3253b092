package com.android.notes.utils;

/**
 * Safe reads of intent extras under this name; see {@link BundleUtils}.
 */
public class IntentUtils extends BundleUtils {

    /** The cloud app's page where the notes are backed up; null when that app is missing. */
    public static android.content.Intent getBackupSettingsIntent(android.content.Context context) {
        android.content.Intent intent = new android.content.Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        intent.putExtra("source_id", 8);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
