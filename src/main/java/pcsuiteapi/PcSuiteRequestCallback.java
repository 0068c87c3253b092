package pcsuiteapi;

/** What the PC session sends the app: status changes, request results and the PC link state. */
public interface PcSuiteRequestCallback {
    void onStatusChanged(int status, String message);

    void onRequestResult(String resultMessage);

    void onConnectPcStateChanged(int connectPCState);
}
