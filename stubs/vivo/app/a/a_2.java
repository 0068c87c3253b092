package vivo.app.a;

import android.util.Log;

/**
 * Stand-in for the vendor framework's error-event report (its short internal name): a builder
 * of an event (id, app version, type, module) with details; a() reports it, which here only
 * logs it on the device.
 */
public class a_2 {

    private static final String TAG = "EventReport";
    private final StringBuilder event = new StringBuilder();

    public a_2(int eventId, String appVersion, int type, int module) {
        event.append("event=").append(eventId).append(" version=").append(appVersion)
                .append(" type=").append(type).append(" module=").append(module);
    }

    /** The event name or property. */
    public a_2 a(String name) {
        event.append(" name=").append(name);
        return this;
    }

    public a_2 b(String detail) {
        event.append(" b=").append(detail);
        return this;
    }

    public a_2 c(String detail) {
        event.append(" c=").append(detail);
        return this;
    }

    /** A code with its message. */
    public a_2 a(int code, String message) {
        event.append(" code=").append(code).append(" msg=").append(message);
        return this;
    }

    public void a() {
        Log.i(TAG, event.toString());
    }
}
