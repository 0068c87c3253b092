/*
 * Copies a file, or a content uri's stream, to a path through one buffered loop. The loop makes
 * the target folder first and deletes the target when writing fails. Each entry point checks its
 * arguments, opens the input and closes it when the copy ends. Every failure is logged and
 * reported as false.
 */
package com.android.notes.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies attachment files: from one path to another, or from a content uri to a path. The target's
 * folder is made when missing; a failed copy leaves no partial target behind.
 */
public class TextMatchUtils {
    private static final String TAG = "TextMatchUtils";

    public static boolean copyFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        File source = new File(oldPath);
        // Rejects a missing path and a directory.
        if (!source.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source)) {
            return copy(in, newPath);
        } catch (IOException e) {
            LogUtils2.e(TAG, "copyFile failed: " + e);
            return false;
        }
    }

    public static boolean copyFromUri(Context context, Uri uri, String newPath) {
        if (context == null || uri == null || TextUtils.isEmpty(newPath)) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The resolver may give no stream, which is reported as false; a RuntimeException such
            // as SecurityException is also caught.
            return in != null && copy(in, newPath);
        } catch (IOException | RuntimeException e) {
            LogUtils2.e(TAG, "copyFromUri failed: " + e);
            return false;
        }
    }

    private static boolean copy(InputStream in, String newPath) {
        File target = new File(newPath);
        File parent = target.getParentFile();
        // An existing folder is left alone; the copy returns false when the folder is missing and
        // cannot be made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // An existing target is overwritten.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils2.e(TAG, "copy failed: " + e);
            // Removes the partly written file; the output stream is already closed by then.
            target.delete();
            return false;
        }
    }
}
