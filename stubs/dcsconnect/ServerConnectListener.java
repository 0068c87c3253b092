package dcsconnect;

/**
 * Stand-in for the data service SDK's connection listener: told whether the service is connected.
 */
public interface ServerConnectListener {
    void onConnected(boolean connectResult);
}
