package com.android.notes.utils;

import android.content.Context;

import java.io.File;

/**
 * A video attachment's stored file, by its name (see {@link VideoPathUtils}).
 */
public class FileExtensionUtils {

    public static String getPath(Context context, String name) {
        return VideoPathUtils.getVideoPath(context, name);
    }

    public static File getFile(Context context, String name) {
        return new File(getPath(context, name));
    }

    public static File getVideoFile(Context context, String name) {
        return getFile(context, name);
    }
}
