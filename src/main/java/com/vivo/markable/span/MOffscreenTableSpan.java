package com.vivo.markable.span;

/**
 * MOffscreenTable Span will keep parsed table contents
 *
 */
public class MOffscreenTableSpan implements MarkableSpan {

    private String[][] mTableContents;

    /**
     * The array is stored as given, so later changes to it show through getTableContents.
     */
    public MOffscreenTableSpan(String[][] contents) {
        this.mTableContents = contents;
    }

    public String[][] getTableContents() {
        return mTableContents;
    }
}
