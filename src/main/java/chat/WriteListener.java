package chat;

/** The host that takes a panel's finished answer into its text (BasePanel.setOnWriteListener). */
public interface WriteListener {
}
