/*
 * Gives process-wide access to the platform storage service. One lazily built instance holds the
 * service and the volume methods looked up by reflection. It sorts mount paths into storage kinds
 * by substring tests and lists volume paths, returning an empty array when the reflective call
 * fails.
 */
package com.android.notes.handwritten.common;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public final class StorageManagerWrapper {

    public static enum StorageType {
        InternalStorage,
        ExternalStorage,
        UsbStorage
    }

    private volatile static StorageManagerWrapper instance;

    /**
     * Double-checked locking on the volatile field builds at most one instance. Only the
     * application context is kept, so no caller's Activity is held. If the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static StorageManagerWrapper getInstance(Context context) {
        if(instance == null) {
            synchronized(StorageManagerWrapper.class) {
                if(instance == null) {
                    instance = new StorageManagerWrapper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Object storageManager;
    private Method volumePathsMethod;
    private Method volumeStateMethod;

    private StorageManagerWrapper(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageManagerClass = storageManager.getClass();

        try {
            this.storageManager = storageManager;
            this.volumePathsMethod = storageManagerClass.getDeclaredMethod("getVolumePaths");
            this.volumeStateMethod = storageManagerClass.getDeclaredMethod("getVolumeState", String.class);
        } catch(Exception exception) {
            // A method missing on this platform fails construction here rather than at first use.
            throw new RuntimeException(exception);
        }
    }

    public StorageType getStorageType(String storagePath) {
        // The order of these tests matters: "/sdcard1" also contains "/sdcard", so it must be
        // tested before the internal case. For example, "/storage/sdcard1" gives ExternalStorage.
        if(storagePath.contains("/external_sd") || storagePath.contains("/sdcard1")) {
            return StorageType.ExternalStorage;
        }
        if(storagePath.contains("/sdcard0") || storagePath.contains("/sdcard")) {
            return StorageType.InternalStorage;
        }
        // matches needs the whole path to fit the pattern, so "/storage/sdb" is USB but
        // "/storage/sdb1" is not and falls through to InternalStorage.
        if(storagePath.contains("/otg") || storagePath.contains("/usbotg") || storagePath.matches("/storage/sd[a-z]")) {
            return StorageType.UsbStorage;
        }
        // Any path that matches none of the tests, including an empty one, counts as internal.
        return StorageType.InternalStorage;
    }

    public String[] getVolumePaths() {
        try {
            return (String[]) this.volumePathsMethod.invoke(this.storageManager);
        } catch(Exception exception) {
            // Any failure of the reflective call, including a result that fails the String[] cast,
            // yields an empty array instead of an exception.
            return new String[0];
        }
    }
}
