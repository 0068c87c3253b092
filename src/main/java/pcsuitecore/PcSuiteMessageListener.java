package pcsuitecore;

/** Hears a message the PC sends to the notes business. */
public interface PcSuiteMessageListener {
    void onMessage(String message);
}
