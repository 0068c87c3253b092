package fullmode;

/**
 * Work to do once the screen has left full mode (the editor spread over the whole split view).
 */
public interface ExitRunnable extends Runnable {
}
