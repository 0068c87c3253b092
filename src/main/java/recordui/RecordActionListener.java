package recordui;

/**
 * Listens to a record card's actions; while it is active (the card's recording is being recorded
 * or played in the editor) the card is drawn from the start of its range.
 */
public interface RecordActionListener {

    boolean isActive();
}
