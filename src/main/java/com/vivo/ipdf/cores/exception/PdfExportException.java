/*
 * Checked exception that wraps a cause and keeps a path string alongside it.
 */
package com.vivo.ipdf.cores.exception;

public class PdfExportException extends Exception {

    private final String path;

    public PdfExportException(String path, Throwable cause) {
        super(cause);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
