package com.android.notes.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Shared storage access: whether the app may write shared storage, and whether it keeps its files
 * in its scoped (app-specific) folders.
 */
public class StoragePermissionUtils {

    public static boolean hasStoragePermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isScopedStorageEnabled(Context context) {
        return ScopedStorageUtils.isUseScopedStorage(context);
    }
}
