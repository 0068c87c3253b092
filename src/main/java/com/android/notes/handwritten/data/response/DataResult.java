package com.android.notes.handwritten.data.response;

/** A repository's answer: its data and where the data came from. */
public class DataResult<T> {
    private final T data;
    private final ResponseSource source;

    public DataResult(T data, ResponseSource source) {
        this.data = data;
        this.source = source;
    }

    public T getData() {
        return data;
    }

    public ResponseSource getSource() {
        return source;
    }
}
