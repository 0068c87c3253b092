/*
 * Describes one image layer by its file path, a multi-page flag and a size bucket, and builds the
 * keys used to cache or identify it. Constructors either take a RequireSize directly or compute
 * one from a pixel area through computeSize, and two of them also carry an extra key/value pair.
 * getCacheKey depends only on the path and the bucket. getFileSignature adds the file's
 * modification time and the multi-page flag, so it changes when the file is rewritten. sized
 * records which constructor built the object.
 */
package com.android.notes.handwritten.ui.adapter.mulitpage.ui;

import java.io.File;

public class OverlayLayer {
    public String path;
    public RequireSize requireSize;
    private String extraValue;
    private String extraKey;
    public String tag;
    public boolean multiPage;
    private boolean sized;

    public OverlayLayer(String path, boolean multiPage, int width, int height) {
        this.path = path;
        this.multiPage = multiPage;
        sized = true;
        computeSize(width, height);
    }

    private void computeSize(int width, int height) {
        // The long cast keeps large dimensions from overflowing int; 50000 by 50000 would not fit.
        long area = (long) width * height;
        // Strict comparisons, so 1080x1920 (2,073,600) gives MEDIUM and exactly 2000x2000 also
        // gives MEDIUM; computeSize never picks EXTRA_SMALL.
        if (area > RequireSize.LARGE.size) {
            requireSize = RequireSize.LARGE;
        } else if (area > RequireSize.MEDIUM.size) {
            requireSize = RequireSize.MEDIUM;
        } else {
            requireSize = RequireSize.SMALL;
        }
    }

    public String getCacheKey() {
        // Uses the enum name, so a path "a.png" in the MEDIUM bucket gives "a.png_MEDIUM".
        return path + "_" + requireSize;
    }

    public OverlayLayer(String path, boolean multi, RequireSize requireSize,String extraKey,String extraValue) {
        this.path = path;
        multiPage = multi;
        this.requireSize = requireSize;
        this.extraKey = extraKey;
        this.extraValue = extraValue;
        sized = false;
    }

    public OverlayLayer(String path, boolean multi, int w, int h, String key, String value) {
        sized = false;
        this.path = path;
        multiPage = multi;
        computeSize(w, h);
        extraKey = key;
        extraValue = value;
        sized = false;
    }
    public OverlayLayer(String path, boolean multi, RequireSize requireSize) {
        this.path = path;
        multiPage = multi;
        this.requireSize = requireSize;
        sized = true;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getExtraValue() {
        return extraValue;
    }
    public String getFileSignature() {
        File file = new File(path);
        // File.lastModified returns 0 for a missing file, so the signature still builds when the
        // path does not exist.
        return "File:" + path + "@" + requireSize + "@" + file.lastModified() + "@" + multiPage;
    }

    public boolean isSized() {
        return sized;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The pixel-area limit of each bucket; EXTRA_SMALL is only reached through the constructors
     * that take a RequireSize.
     */
    public static enum RequireSize {
        EXTRA_SMALL(62500L),
        SMALL(250000L),
        MEDIUM(1000000L),
        LARGE(4000000L);

        private final long size;

        private RequireSize(long size) {
            this.size = size;
        }

        public long getSize() {
            return this.size;
        }
    }
}
