package com.android.notes.utils;

import android.util.Size;

/**
 * Page sizes for imported documents.
 */
public class ImageSizeUtils {

    /**
     * The page size fitted inside width x height (keeping its aspect ratio), then multiplied by
     * zoom; at least 1 x 1. A missing or empty page size gives width x height times zoom.
     */
    public static Size d(int width, int height, Size pageSize, float zoom) {
        if (pageSize == null || pageSize.getWidth() <= 0 || pageSize.getHeight() <= 0) {
            return new Size(Math.max(1, Math.round(width * zoom)), Math.max(1, Math.round(height * zoom)));
        }
        float scale = Math.min((float) width / pageSize.getWidth(), (float) height / pageSize.getHeight()) * zoom;
        return new Size(Math.max(1, Math.round(pageSize.getWidth() * scale)),
                Math.max(1, Math.round(pageSize.getHeight() * scale)));
    }
}
