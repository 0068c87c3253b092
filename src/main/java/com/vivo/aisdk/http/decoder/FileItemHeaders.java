package com.vivo.aisdk.http.decoder;

import java.util.Iterator;

/**
 * Read access to headers where one name can carry several values; getHeader gives only the first
 * of them.
 */
public interface FileItemHeaders {
    /**
     * Method to get the first value of a header.
     *
     * @param name Name of the header value is requested for.
     * @return the value to the requested header.
     */
    String getHeader(String name);

    /**
     * Method to get all header names
     *
     * @return an iterator of all  header names.
     */
    Iterator<String> getHeaderNames();

    /**
     * Method to get all values of the specified header.
     *
     * @param name Name of the header value is requested for.
     * @return if available an iterator of values for the supplied name.
     */
    Iterator<String> getHeaders(String name);
}
