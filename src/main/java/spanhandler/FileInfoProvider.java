package spanhandler;

/**
 * An attachment span that tells the name of its file and the name it is shown with.
 */
public interface FileInfoProvider {
    String getFileName();

    String getShowName(String name);
}
