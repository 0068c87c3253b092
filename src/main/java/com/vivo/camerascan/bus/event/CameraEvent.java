/*
 * Event carrying an integer code plus a variable argument list; toString shows only the code.
 */
package com.vivo.camerascan.bus.event;

public class CameraEvent {

    public Object[] args;
    public int code;

    /**
     * @param code code
     * @param args args
     */
    public CameraEvent(int code, Object... args) {
        this.code = code;
        this.args = args;
    }

    @Override
    public String toString() {
        return "[CameraEvent.event = " + code + "]";
    }
}
