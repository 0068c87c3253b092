package com.vivo.security;

/** Stand-in for the vendor security SDK's error. */
public class JVQException extends Exception {

    public JVQException(String message) {
        super(message);
    }

    public JVQException(String message, Throwable cause) {
        super(message, cause);
    }
}
