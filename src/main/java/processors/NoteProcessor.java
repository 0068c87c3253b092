package processors;

/**
 * Stores one note file received from the other space. The file at path belongs to the note item
 * named by key; extra tells where it goes (the table of a text item, the file name of an
 * attachment); version is the sender's data version.
 */
public interface NoteProcessor {
    /** Error code: the received file could not be read or parsed. */
    int ERROR_READ = 10008;
    /** Error code: the item could not be stored. */
    int ERROR_STORE = 10009;

    void process(String key, String path, String extra, int version, TransferResultListener listener);
}
