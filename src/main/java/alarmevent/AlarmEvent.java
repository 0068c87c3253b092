package alarmevent;

/**
 * A change of a note's reminder, dispatched after the note is saved: type 1 added, 2 changed,
 * 3 cancelled (title and time are then not given).
 */
public class AlarmEvent {
    private final int type;
    private final long noteId;
    private final String title;
    private final long alarmTime;

    public AlarmEvent(int type, long noteId, String title, long alarmTime) {
        this.type = type;
        this.noteId = noteId;
        this.title = title;
        this.alarmTime = alarmTime;
    }

    public AlarmEvent(int type, long noteId) {
        this(type, noteId, null, 0L);
    }

    public int getType() {
        return type;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getTitle() {
        return title;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    @Override
    public String toString() {
        return "AlarmEvent{type=" + type + ", noteId=" + noteId + ", alarmTime=" + alarmTime + "}";
    }
}
