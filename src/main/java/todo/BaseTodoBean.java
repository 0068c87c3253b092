package todo;

/**
 * The to-do fields a widget shows and sends back (the columns of the to-do table by the names of
 * ToDoBean).
 */
public class BaseTodoBean {
    public long modifiedTime;
    public int type;
    public String colorKey;
    public String content;
    public long reminderTime;
    public long reminderType;
    public double order;
    public String todoGuid;
    public int symbolInfo;
    public long updateSequenceNum;
    public int repeatMode;
    public int alarmPendingId;
}
