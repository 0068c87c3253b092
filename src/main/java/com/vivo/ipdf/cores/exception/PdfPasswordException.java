package com.vivo.ipdf.cores.exception;

/**
 * @Description : (This pdf need password to open.)
 */
public class PdfPasswordException extends Exception {

    /**
     * The no-argument form leaves the message null, so callers cannot rely on it.
     */
    public PdfPasswordException() {
    }

    public PdfPasswordException(String message) {
        super(message);
    }
}
