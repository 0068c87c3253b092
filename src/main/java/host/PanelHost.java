package host;

/** What a writing panel reports its state changes to: the panel manager. */
public interface PanelHost {
}
