package homemodel;

/**
 * Where the home's folder navigation stands. The home enters folders only from its top-level
 * list, so it is never inside a sub folder and has no parent to go back to.
 */
public class FolderSettings {
    private static final FolderSettings INSTANCE = new FolderSettings();

    public static FolderSettings getInstance() {
        return INSTANCE;
    }

    public boolean isInSubFolder() {
        return false;
    }

    /** Integer.MIN_VALUE: no parent folder. */
    public long getParentFolderId() {
        return Integer.MIN_VALUE;
    }
}
