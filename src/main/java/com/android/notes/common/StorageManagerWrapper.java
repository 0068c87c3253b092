/*
 * Looks up StorageManager methods by reflection once, inside a lazily created singleton. It also
 * sorts volume paths into internal, external card or USB storage by matching their text. The
 * application instance must exist before the first getInstance call, because the constructor
 * fetches the storage service from it.
 */
package com.android.notes.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import com.android.notes.NotesApplication;

import java.lang.reflect.Method;

public final class StorageManagerWrapper {

    private Object storageManager;
    private Method getVolumePathsMethod, getVolumeStateMethod;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final StorageManagerWrapper INSTANCE = new StorageManagerWrapper();
    }

    public static StorageManagerWrapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * to avoid instant creation
     */
    private StorageManagerWrapper() {
        StorageManager storageManager = (StorageManager) NotesApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageManagerClass = storageManager.getClass();

        try {
            this.storageManager = storageManager;
            getVolumePathsMethod = storageManagerClass.getDeclaredMethod("getVolumePaths");
            getVolumeStateMethod = storageManagerClass.getDeclaredMethod("getVolumeState", String.class);
        } catch (Exception e) {
            // If a method is missing, creating the holder's INSTANCE fails, so getInstance throws
            // an error rather than returning a half-built wrapper.
            throw new RuntimeException(e);
        }
    }

    public String[] getVolumePaths() {
        try {
            return (String[]) getVolumePathsMethod.invoke(storageManager);
        } catch (Exception e) {
            // Any reflection failure yields an empty array instead of an exception.
            return new String[] {};
        }
    }

    @SuppressLint("SdCardPath")
    public StorageType getStorageType(String volumePath) {
        // Checks run in order, so "/sdcard1" is caught here before the broader "/sdcard" test
        // below. A path that matches nothing falls through to internal storage.
        if (volumePath.contains("/external_sd") || volumePath.contains("/sdcard1")) {//sdcard1
            return StorageType.ExternalStorage;
        } else if (volumePath.contains("/sdcard0") || volumePath.contains("/sdcard")) {
            return StorageType.InternalStorage;
        } else if (volumePath.contains("/otg") || volumePath.contains("/usbotg") || volumePath.matches("/storage/sd[a-z]")) {
            return StorageType.UsbStorage;
        }
        return StorageType.InternalStorage;
    }

    public enum StorageType {
        InternalStorage, ExternalStorage, UsbStorage
    }
}
