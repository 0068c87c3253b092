package richtext;

/**
 * The app's settings as a rich-text parse sees them; the parse of a text box's XHTML reads none
 * beyond the platform's own.
 */
public class AppSettingsUtils {
}
