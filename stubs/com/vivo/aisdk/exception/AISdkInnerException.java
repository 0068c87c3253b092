package com.vivo.aisdk.exception;

/**
 * Stand-in for the AI SDK's AISdkInnerException.
 */
public class AISdkInnerException extends Exception {
    public AISdkInnerException() {
    }

    public AISdkInnerException(String message) {
        super(message);
    }
}
