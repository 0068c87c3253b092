/*
 * Turns file paths into content URIs under one authority, chosen once by
 * DisplayUtils.isExportProject(). The lenient path falls back to a plain file URI and logs the
 * provider's configured roots, so a failed mapping can be diagnosed from the log. The strict path
 * lets the provider's exception reach the caller.
 */
package com.android.notes.handwritten.data;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.notes.NotesFileProvider;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class HandwrittenFileProvider extends FileProvider {
    private static final String TAG = "HandwrittenFileProvider";
    /**
     * Computed once when the class loads. getUriForFile only accepts an authority that a provider
     * is registered under.
     */
    public static final String AUTHORITY = DisplayUtils.isExportProject() ? "com.vivo.notes.hdw.fileprovider" : "com.android.notes.hdw.fileprovider";


    public static Uri getFileUri(String path) {
        Uri fromFile = Uri.fromFile(new File(path));
        try {
            // This throws when, for example, the file lies outside every root configured for
            // AUTHORITY. The catch then logs the roots and hands back the file URI.
            return FileProvider.getUriForFile(AppContextHolder.getContext().getApplicationContext(), AUTHORITY, new File(path));
        } catch (Exception e) {
            LogUtils2.logException(TAG, "getFileUri Exception --- ", e);
            dumpProviderRoots();
            return fromFile;
        }
    }

    /**
     * Unlike getFileUri, this has no fallback: any exception from the provider reaches the caller.
     */
    public static Uri createProviderUri(File file){
        return FileProvider.getUriForFile(AppContextHolder.getContext().getApplicationContext(), AUTHORITY, file);
    }

    /**
     * Logs every root name and directory cached for AUTHORITY by reading
     * NotesFileProvider internals through reflection. Any Throwable is only logged, so getFileUri
     * still returns its fallback.
     */
    private static void dumpProviderRoots() {
        try {
            Object cache = ReflectUtils.onClass(NotesFileProvider.class)
                    .field("sCache")
                    .get();
            // A cache with no entry for AUTHORITY leaves strategy null, and the getClass call
            // below then throws into the catch.
            Object strategy = ReflectUtils.onObject(cache)
                    .call("get", AUTHORITY)
                    .get();
            // getDeclaredField does not search superclasses, so this only works if the strategy's
            // own class declares mRoots.
            Field field = strategy.getClass().getDeclaredField("mRoots");
            field.setAccessible(true);
            Map<String, File> roots = (Map<String, File>) field.get(strategy);
            LogUtils2.logInfo(TAG, "dumpProviderRoots: strategy = " + strategy + ",mRoots = " + roots);
            for (String key : roots.keySet()) {
                LogUtils2.logInfo(TAG, "dumpProviderRoots mRoot key = " + key + ",value = " + roots.get(key));
            }
        } catch (Throwable t) {
            LogUtils2.logException(TAG, "dumpProviderRoots: ", t);
        }
    }
}
