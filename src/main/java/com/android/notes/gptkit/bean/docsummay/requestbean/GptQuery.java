/*
 * Immutable wrapper whose only state is the GptQueryData it is constructed with.
 */
package com.android.notes.gptkit.bean.docsummay.requestbean;

public final class GptQuery {

    private final GptQueryData data;

    public GptQuery(GptQueryData data) {
        this.data = data;
    }

}
