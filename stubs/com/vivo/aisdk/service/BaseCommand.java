package com.vivo.aisdk.service;

/**
 * Stand-in for the AI SDK's queued command: a request kept until its connection is ready, then
 * sent through the connection's operation.
 */
public class BaseCommand<T> {
    private final IOperation operation;
    private final T request;
    private final String action;

    public BaseCommand(IOperation operation, T request, String action) {
        this.operation = operation;
        this.request = request;
        this.action = action;
    }

    public int execute() {
        return operation.ipcOperation(request, action);
    }
}
