/*
 * Stores multipart item headers as a map from lower-cased header name to that name's values, in
 * the order they were added. addHeader fills the map. The three lookups lower-case the requested
 * name the same way, so matching ignores case.
 */
package com.vivo.aisdk.http.decoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 按小写头名保存多值头信息
 */
public class FileItemHeadersImpl implements FileItemHeaders, Serializable {
    private static final long serialVersionUID = -4455695752627032559L;

    /**
     * A LinkedHashMap keeps header names in the order each name was first added, and
     * getHeaderNames yields these lower-cased keys.
     */
    private final Map<String, List<String>> headerNameToValueListMap =
        new LinkedHashMap<>();

    @Override
    public String getHeader(String name) {
        // Locale.ENGLISH keeps the lower-casing the same whatever the device locale is.
        name = name.toLowerCase(Locale.ENGLISH);
        final List<String> headerValueList = headerNameToValueListMap.get(name);
        if (headerValueList == null) {
            return null;
        }
        // Only the first value comes back: after adding Content-Type=a and then content-type=b,
        // getHeader("CONTENT-TYPE") gives a.
        return headerValueList.get(0);
    }

    @Override
    public Iterator<String> getHeaderNames() {
        return headerNameToValueListMap.keySet().iterator();
    }

    @Override
    public Iterator<String> getHeaders(String name) {
        name = name.toLowerCase(Locale.ENGLISH);
        final List<String> headerValueList =
            headerNameToValueListMap.get(name);
        if (headerValueList == null) {
            // An unknown name yields an empty iterator rather than null, unlike getHeader.
            return Collections.<String>emptyList().iterator();
        }
        return headerValueList.iterator();
    }

    public synchronized void addHeader(String name, String value) {
        name = name.toLowerCase(Locale.ENGLISH);
        List<String> headerValueList = headerNameToValueListMap.get(name);
        if (headerValueList == null) {
            headerValueList = new ArrayList<>();
            headerNameToValueListMap.put(name, headerValueList);
        }
        headerValueList.add(value);
    }
}
