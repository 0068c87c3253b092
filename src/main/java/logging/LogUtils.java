package logging;

/**
 * The app's log under this package's name; see {@link com.android.notes.utils.LogUtils2}.
 */
public class LogUtils extends com.android.notes.utils.LogUtils2 {
}
