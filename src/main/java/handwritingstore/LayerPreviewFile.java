package handwritingstore;

import java.io.File;

/**
 * The preview image of a note's page with its layers drawn in, for one layer state; the folded
 * one is the copy sized for a folded screen. A note without layers has none.
 */
public class LayerPreviewFile extends FileConstants {
    private final String noteGuid;
    private final String pageGuid;
    private final String layerId;
    private final boolean folded;

    public LayerPreviewFile(String noteGuid, String pageGuid, String layerId) {
        this(noteGuid, pageGuid, layerId, false);
    }

    public LayerPreviewFile(String noteGuid, String pageGuid, String layerId, boolean folded) {
        this.noteGuid = noteGuid;
        this.pageGuid = PreviewFile.pageGuidOf(pageGuid);
        this.layerId = layerId;
        this.folded = folded;
    }

    @Override
    public File getFile() {
        return new File(new File(getNotePath(noteGuid), "layers" + File.separator + layerId),
                pageGuid + (folded ? "_fold" : "") + ".png");
    }
}
