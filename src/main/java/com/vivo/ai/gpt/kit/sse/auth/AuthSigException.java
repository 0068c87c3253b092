package com.vivo.ai.gpt.kit.sse.auth;

/**
 * A request could not be signed (no app id or key, or no HMAC on this runtime).
 */
public class AuthSigException extends Exception {
    public AuthSigException(String message) {
        super(message);
    }

    public AuthSigException(String message, Throwable cause) {
        super(message, cause);
    }
}
