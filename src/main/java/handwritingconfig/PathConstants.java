package handwritingconfig;

/**
 * Where handwritten notes keep their assets: the folder under the app's external files directory.
 */
public class PathConstants {
    public static final String ROOT_DIR = "handwritten";

    private PathConstants() {
    }
}
