package logging;

/**
 * Log of the scroll-shot helpers: the app's log (see {@link com.android.notes.utils.Logger}).
 */
public class SmartShotLogger extends com.android.notes.utils.Logger {
}
