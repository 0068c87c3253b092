package app;

/**
 * The application context under this package's name; see
 * {@link com.android.notes.utils.AppContextHolder}.
 */
public class AppContextHolder extends com.android.notes.utils.AppContextHolder {
}
