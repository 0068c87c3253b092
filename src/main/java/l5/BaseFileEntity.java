package l5;

import ag.SearchEntity;

/**
 * A document found by the search, by its path.
 */
public class BaseFileEntity implements SearchEntity {
    private final String filePath;

    public BaseFileEntity(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
