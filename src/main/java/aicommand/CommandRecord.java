package aicommand;

/**
 * One instruction sent from the AI creation panel, kept in the command history: the command it
 * was sent with and the text typed. As a history entry its text is the typed text.
 */
public class CommandRecord extends AIHistoryBean {
    public String commandName;
    public int configId;
    public String inputText;
    /** 2: the record's command is no longer offered. */
    public int recordType;
    public int chatConfigId;
    public String chatConfigName;
}
