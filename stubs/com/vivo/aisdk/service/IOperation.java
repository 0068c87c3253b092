package com.vivo.aisdk.service;

/**
 * Stand-in for the AI SDK's connection operation: the service a connection binds and how it sends
 * a request to it.
 */
public interface IOperation {
    String getDefaultPackage();

    String getDefaultAction();

    int ipcOperation(Object request, String operation);
}
