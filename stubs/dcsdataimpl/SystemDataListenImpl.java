package dcsdataimpl;

import dcsconnect.ServerConnectOperInter;
import dcsinter.SystemDataListenInter;

/**
 * Stand-in for the data service SDK's listener side of a connection; it holds the connection
 * until released.
 */
public class SystemDataListenImpl implements SystemDataListenInter {
    private ServerConnectOperInter connection;

    public SystemDataListenImpl(ServerConnectOperInter connection) {
        this.connection = connection;
    }

    @Override
    public void release() {
        connection = null;
    }
}
