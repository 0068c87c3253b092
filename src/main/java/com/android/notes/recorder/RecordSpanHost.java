/*
 * Lists what an editor hosting record spans provides: state resets, record mode, playback
 * preparation, the span render helper, the current span, spans keyed by string, and recorder
 * callbacks.
 */
package com.android.notes.recorder;

import com.android.notes.span.render.SpanRender;

import java.util.HashMap;

public interface RecordSpanHost extends AudioRecorder2.RecorderCallback {
    void resetRecordSpans();
    void resetRecorderState();
    int getRecordMode();
    void prepareForPlayback();

    SpanRender getSpanStyleHelper();
    RecordSpan getCurrentRecordSpan();
    HashMap<String, RecordSpan> getRecordSpanMap();
    RecorderListener getRecorderListener();
}
