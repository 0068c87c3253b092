package linkable;

/**
 * A span of note text linked to moments of recordings: its links are kept as association info
 * and read back from it.
 */
public interface RecordLinkable {

    void parseInfo(String info);

    void serializeInfo();

    int getTimeStampCount();
}
