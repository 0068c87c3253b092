package com.vivo.vsync.sdk.data;

/**
 * Payload object of a message. Its fields travel as JSON and getObjectName names the class the
 * receiver rebuilds.
 */
public interface IParcelData {
    String getObjectName();
}
