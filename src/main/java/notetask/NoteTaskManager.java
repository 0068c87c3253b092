package notetask;

/**
 * The note transfer manager under the name the push receiver and the slide menu use: the same as
 * {@link tasks.NoteTaskManager}.
 */
public class NoteTaskManager extends tasks.NoteTaskManager {

    private NoteTaskManager() {
    }
}
