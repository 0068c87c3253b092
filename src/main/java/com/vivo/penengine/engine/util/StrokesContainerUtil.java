/*
 * Saves a StrokesContainer by writing it into an Android Parcel and storing the marshalled bytes
 * as the whole file, and loads it by reading those bytes back into a Parcel and rebuilding it
 * through the container's CREATOR. Neither method throws on I/O or runtime errors: both log and
 * return false or null.
 */
package com.vivo.penengine.engine.util;

import android.os.Parcel;

import com.vivo.doodle.engine.entity.StrokesContainer;
import com.vivo.penengine.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes a page's strokes (a StrokesContainer) as a file: the container's parcel bytes.
 */
public class StrokesContainerUtil {
    private static final String TAG = "StrokesContainerUtil";

    /**
     * @return true when the whole container was written to path
     */
    public static boolean saveData(String path, StrokesContainer container) {
        if (path == null || container == null) {
            return false;
        }
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(path)) {
            container.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
            out.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "saveData error: " + path, e);
            return false;
        } finally {
            // Runs on every path, after try-with-resources has closed the stream, so the pooled
            // parcel is returned even when writing fails.
            parcel.recycle();
        }
    }

    /**
     * @return the container stored at path, or null when the file is missing or unreadable
     */
    public static StrokesContainer loadData(String path) {
        File file = path == null ? null : new File(path);
        // A zero-length file counts as no data, so unmarshall is never handed an empty array.
        if (file == null || !file.isFile() || file.length() == 0) {
            LogUtil.d(TAG, "loadData: no data at " + path);
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read() may return fewer bytes than asked; the loop goes on until the array is full
            // or the stream ends, and only the bytes actually read are unmarshalled.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(bytes, 0, read);
            // unmarshall leaves the position at the end of the data; rewinding lets
            // createFromParcel read from the start.
            parcel.setDataPosition(0);
            return StrokesContainer.CREATOR.createFromParcel(parcel);
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "loadData error: " + path, e);
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
