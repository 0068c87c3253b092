package com.android.notes.handwritten.utils;

import androidx.exifinterface.media.ExifInterface;

import com.android.notes.utils.LogUtils2;

import java.io.IOException;

/** The sizes and turns of the image files put on handwritten pages. */
public class PictureScaleUtils {

    private PictureScaleUtils() {
    }

    /** The turn in degrees that the image's EXIF orientation asks for; 0 when it has none. */
    public static int getImageRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            LogUtils2.error("PictureScaleUtils", "getImageRotation " + path + ": " + e);
            return 0;
        }
    }
}
