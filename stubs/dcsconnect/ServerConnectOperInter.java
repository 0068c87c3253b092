package dcsconnect;

import android.content.Context;

import dcsinter.DataOperCallback;
import dcsinter.SystemDataListenInter;

/**
 * Stand-in for the data service SDK's connection to the system data service: it connects, carries
 * queries and their answers, and is released.
 */
public interface ServerConnectOperInter {

    void init(Context context);

    void setDataListener(SystemDataListenInter dataListener);

    void setConnectListener(ServerConnectListener connectListener);

    /** Sends a query; the answers come back to the callback. */
    void request(int routeCode, String pkgName, String bundleName, String params, DataOperCallback callback);

    void release();
}
