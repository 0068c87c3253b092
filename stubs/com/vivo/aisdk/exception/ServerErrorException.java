package com.vivo.aisdk.exception;

/**
 * Stand-in for the AI SDK's ServerErrorException: the service's answer lacks what the result needs.
 */
public class ServerErrorException extends RuntimeException {
    public ServerErrorException(String message) {
        super(message);
    }
}
