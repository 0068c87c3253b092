package pcsuitecore;

/** What the screen showing the note tells the PC-suite link about it. */
public interface PcSuiteNotifyMsgHelper {
    /** On a fold device, whether the note has the focus of the screen the PC mirrors. */
    boolean isFocusOnFoldDevice();

    String getContent();

    String getHtmlContent();

    String getTitle();

    long getNoteId();
}
