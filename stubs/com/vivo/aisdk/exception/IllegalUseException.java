package com.vivo.aisdk.exception;

/**
 * Stand-in for the AI SDK's IllegalUseException.
 */
public class IllegalUseException extends Exception {
    public IllegalUseException() {
    }

    public IllegalUseException(String message) {
        super(message);
    }
}
