package com.android.notes.handwritten.utils;

import android.graphics.Rect;

/**
 * Where the pages of a notebook lie in their list: each page's created size, the scale the list
 * draws it at (the list's width over the page's), and the extent of a PDF page's background.
 */
public class ScaleLocationUtils {
    private final int listWidth;
    private final int listHeight;
    private final int pageWidth;
    private final int pageHeight;
    private final String pageGuid;

    public ScaleLocationUtils(int listWidth, int listHeight, int pageWidth, int pageHeight, String pageGuid) {
        this.listWidth = listWidth;
        this.listHeight = listHeight;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageGuid = pageGuid;
    }

    public boolean isReady() {
        return listWidth > 0 && pageWidth > 0 && pageHeight > 0;
    }

    public int getPageWidth(int position) {
        return pageWidth;
    }

    public int getPageHeight(int position) {
        return pageHeight;
    }

    public float getScale(int position) {
        return pageWidth > 0 ? (float) listWidth / pageWidth : 1f;
    }

    /** The padding around a PDF page's background, x and y; pages here have none. */
    public int[] getPdfPadding(int position) {
        return new int[]{0, 0};
    }

    /** The offset the PDF padding is counted from, x and y. */
    public int[] getBaseOffset() {
        return new int[]{0, 0};
    }

    /** The PDF background's extent on the page drawn in its list. */
    public Rect getPdfRect() {
        return new Rect(0, 0, Math.round(pageWidth * getScale(0)), Math.round(pageHeight * getScale(0)));
    }

    public String getPageGuid() {
        return pageGuid;
    }
}
