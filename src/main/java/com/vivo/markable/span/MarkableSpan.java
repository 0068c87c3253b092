package com.vivo.markable.span;

/**
 * Marks the spans the Markdown renderer puts into rendered text, so style visitors can find and
 * toggle them apart from other spans.
 */
public interface MarkableSpan {
}
