package pcsuiteapi;

/** State of the app's connection to the PC suite service. */
public interface PcSuiteServiceCallback {
    void onSuccess();

    void onFail();

    void onDisconnect();

    void onLinkToDeath();
}
