package com.vivo.markable.spanvisitor;

/**
 * Unlike ReplaceStyleVisitor, the result may depend on the style value the span applies to.
 */
public interface ToggleStyleVisitor {
    /**
     * Replace a span to new style.
     *
     * @param span  original span
     * @param style style where span applies
     * @return original or new style span
     */
    Object replace(Object span, int style);
}
