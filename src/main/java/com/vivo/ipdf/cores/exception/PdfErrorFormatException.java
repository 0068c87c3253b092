/*
 * Checked exception with an optional message and no other state.
 */
package com.vivo.ipdf.cores.exception;

public class PdfErrorFormatException extends Exception {

    public PdfErrorFormatException() {
    }

    public PdfErrorFormatException(String message) {
        super(message);
    }
}
