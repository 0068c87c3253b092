package notefile;

import handwritingstore.FileConstants;

import java.io.File;

/**
 * The PNG thumbnail of one layer of a page, under the note's folder; a layer being edited keeps a
 * second one with its unsaved doodle.
 */
public class LayerFile extends BaseLayerFile {
    private final String noteGuid;
    private final String pageGuid;
    private final String layerId;
    private final boolean editing;

    public LayerFile(String noteGuid, String pageGuid, String layerId) {
        this(noteGuid, pageGuid, layerId, false);
    }

    public LayerFile(String noteGuid, String pageGuid, String layerId, boolean editing) {
        this.noteGuid = noteGuid;
        this.pageGuid = pageGuid;
        this.layerId = layerId;
        this.editing = editing;
    }

    @Override
    public String getDirPath() {
        return new File(new File(FileConstants.getNotePath(noteGuid), "layers"), pageGuid).getAbsolutePath();
    }

    @Override
    public String getFileName() {
        return editing ? layerId + "_editing" : layerId;
    }

    @Override
    public String getSuffix() {
        return ".png";
    }
}
