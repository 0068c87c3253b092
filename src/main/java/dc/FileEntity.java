package dc;

import java.io.File;

import l5.BaseFileEntity;

/**
 * A document found by the search; it counts only while the file is there.
 */
public class FileEntity extends BaseFileEntity {

    public FileEntity(String filePath) {
        super(filePath);
    }

    public boolean isValid() {
        return getFilePath() != null && new File(getFilePath()).isFile();
    }
}
