package handwritingstore;

import com.android.notes.handwritten.data.NoteSaver;

import java.io.File;

/** The preview image of a note's page: its thumbnail, named by the page's guid or by its file name or path. */
public class PreviewFile extends FileConstants {
    private final String noteGuid;
    private final String pageGuid;

    public PreviewFile(String noteGuid, String fileName) {
        this.noteGuid = noteGuid;
        this.pageGuid = pageGuidOf(fileName);
    }

    /** The page guid in a thumbnail's name or path ("dir/guid.png" gives "guid"). */
    static String pageGuidOf(String fileName) {
        String name = new File(fileName).getName();
        return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    }

    @Override
    public File getFile() {
        return new File(NoteSaver.getThumbnailPath(noteGuid, pageGuid));
    }
}
