package com.vivo.aisdk.http.convert;

import java.util.Map;

/**
 * Stand-in for the AI SDK's converter of a multipart answer (its parts by name) into the result
 * handed to the caller.
 */
public abstract class MultiPartConverter {
    protected abstract Object doConvert(Map map) throws Exception;
}
