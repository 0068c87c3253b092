package callback;

/** The host that is told when a panel sends an instruction (BasePanel.setSendCmdCallback). */
public interface SendCmdCallback {
}
