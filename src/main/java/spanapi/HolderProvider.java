package spanapi;

/**
 * A span that stands as a block of text in the saved note: the text it is saved as, and the
 * height it takes in the editor.
 */
public interface HolderProvider {

    String getHolder();

    int getHeight();
}
