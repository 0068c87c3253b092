package logging;

/**
 * The app's log under the name the widget views use; see {@link com.android.notes.utils.LogUtils2}.
 */
public class AppLogger extends com.android.notes.utils.LogUtils2 {
}
