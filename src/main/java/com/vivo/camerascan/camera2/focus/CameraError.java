/*
 * Holds a numeric error code and its message in public, mutable fields.
 */
package com.vivo.camerascan.camera2.focus;

public class CameraError {
    public int code;
    public String message;

    public CameraError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
