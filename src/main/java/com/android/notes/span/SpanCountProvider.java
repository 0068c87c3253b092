/*
 * Single-method interface for a source that reports a span count.
 */
package com.android.notes.span;

public interface SpanCountProvider {
    int count();
}
