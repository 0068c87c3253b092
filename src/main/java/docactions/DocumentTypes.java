package docactions;

import files.FileTypeUtils;

/**
 * The category of a document type: its list icon, which the documents pages also use to tell
 * their categories apart.
 */
public final class DocumentTypes {
    private DocumentTypes() {
    }

    public static int getCategory(String type) {
        return FileTypeUtils.getIconResId(type);
    }
}
