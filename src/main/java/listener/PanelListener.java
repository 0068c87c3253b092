package listener;

/** The host that listens to a panel (BasePanel.setPanelListener / getPanelListener). */
public interface PanelListener {
}
