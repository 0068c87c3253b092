package com.vivo.markable.span;

/**
 * Marker span for tables
 *
 */
public class MTableSpan implements MarkableSpan {
}
