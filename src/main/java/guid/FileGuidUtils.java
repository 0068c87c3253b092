package guid;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The guid an attachment's file name carries: names are built as prefix + timestamp + "_" + guid
 * (+ extension), so the file keeps its row's guid when it is moved or shared.
 */
public class FileGuidUtils {
    private static final Pattern GUID = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /** The part appended to a file name for this guid. */
    public static String toGuidSuffix(String guid) {
        return TextUtils.isEmpty(guid) ? "" : "_" + guid;
    }

    /** The guid in the file name, or "" when it has none. */
    public static String extractGuid(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        Matcher matcher = GUID.matcher(fileName);
        return matcher.find() ? matcher.group() : "";
    }

    public static String getGuidFromName(String fileName) {
        return extractGuid(fileName);
    }

    /** The file name with its guid swapped for the new one (unchanged when it has none). */
    public static String replaceGuid(String newGuid, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        Matcher matcher = GUID.matcher(fileName);
        if (!matcher.find()) {
            return fileName;
        }
        return fileName.substring(0, matcher.start()) + newGuid + fileName.substring(matcher.end());
    }
}
