package attachment;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.utils.FileUtils;
import com.android.notes.utils.GuidGenerator;

import java.io.File;

import guid.FileGuidUtils;

/**
 * Names for picture attachments: "IMG" + the app's timestamp + "_0" + "_" + a guid, as the file
 * helper names them, so the row's guid can be read back from the file name.
 */
public class AttachmentNameGenerator {
    private final Context context;

    public AttachmentNameGenerator(Context context) {
        this.context = context;
    }

    /** A new picture name with a fresh guid, without extension. */
    public String generateName(Context context) {
        return FileUtils.createImageFileName(context) + "_0" + FileGuidUtils.toGuidSuffix(GuidGenerator.generate());
    }

    /** A new picture name carrying the guid, with the extension of the original name. */
    public String createFileName(String originalName, String guid) {
        String extension = "";
        if (!TextUtils.isEmpty(originalName)) {
            int dot = originalName.lastIndexOf('.');
            if (dot >= 0 && dot > originalName.lastIndexOf('/')) {
                extension = originalName.substring(dot);
            }
        }
        return FileUtils.createImageFileName(context) + "_0" + FileGuidUtils.toGuidSuffix(guid) + extension;
    }

    /** The last segment of a path. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return new File(path).getName();
    }
}
