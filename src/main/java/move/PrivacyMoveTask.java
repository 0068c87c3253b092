package move;

import java.util.ArrayList;
import java.util.List;

/**
 * A move of documents into or out of the private space: each source path with its target path
 * at the same index.
 */
public class PrivacyMoveTask {
    private final int flag;
    private final List<String> sourcePaths = new ArrayList<>();
    private final List<String> targetPaths = new ArrayList<>();

    public PrivacyMoveTask(int flag) {
        this.flag = flag;
    }

    public void add(String source, String target) {
        sourcePaths.add(source);
        targetPaths.add(target);
    }

    public int getFlag() {
        return flag;
    }

    public List<String> getSourcePaths() {
        return sourcePaths;
    }

    public List<String> getTargetPaths() {
        return targetPaths;
    }
}
