package notefile;

import java.io.File;

/**
 * A file kept for one layer of a handwritten page: its folder, name and suffix.
 */
public abstract class BaseLayerFile {
    public abstract String getDirPath();

    public abstract String getFileName();

    public abstract String getSuffix();

    public File getFile() {
        return new File(getDirPath(), getFileName() + getSuffix());
    }
}
