package com.android.notes.utils;

import android.content.Context;
import android.os.UserManager;
import android.os.storage.StorageManager;

/**
 * File-based encryption: whether the device uses it, and whether the user has unlocked it since
 * boot (before that only device storage can be read).
 */
public class FbeUtils {

    public static boolean isFbeEnabled() {
        return StorageManager.isFileEncrypted();
    }

    public static boolean isUserUnlocked() {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            return true;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager == null || userManager.isUserUnlocked();
    }
}
