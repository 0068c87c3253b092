/*
 * Result models implement this to render themselves as JSON text.
 */
package com.vivo.aisdk.model;

public interface IBeanResult {
    String toJsonString();
}
