package attachcore;

/**
 * A span that stands for an attachment in a note and is drawn differently while an AI command
 * runs on the text it is in.
 */
public interface NoteSpanBase {
    void setAIExecuteState(boolean isExecute);
}
