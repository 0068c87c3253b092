package util;

/**
 * Log of the PDF engine: the app's log (see {@link com.android.notes.utils.Logger}).
 */
public class PdfLog extends com.android.notes.utils.Logger {
}
