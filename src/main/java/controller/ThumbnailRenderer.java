package controller;

import android.view.View;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.utils.HandwrittenFileUtils;

import java.io.File;

import notefile.LayerFile;

/**
 * The thumbnail files of a page's layers: their folder made ready or emptied before the layers are
 * drawn again, and the page's own thumbnail standing in for a layer that has none.
 */
public class ThumbnailRenderer {
    private final String noteGuid;
    private final HandwrittenPage page;

    public ThumbnailRenderer(String noteGuid, HandwrittenPage page, View pageView) {
        this.noteGuid = noteGuid;
        this.page = page;
    }

    private File getLayerDir() {
        return new File(new LayerFile(noteGuid, page.getGuid(), "").getDirPath());
    }

    /** Makes the folder of the page's layer thumbnails. */
    public void prepareThumbnails() {
        File dir = getLayerDir();
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /** Deletes the page's layer thumbnails. */
    public void clearThumbnails() {
        File[] files = getLayerDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static boolean hasThumbnail(String noteGuid, String pageGuid, String layerId) {
        return new LayerFile(noteGuid, pageGuid, layerId).getFile().exists();
    }

    /** The page's thumbnail becomes the layer's, when the page has one. */
    public static void copyDefaultThumbnail(String noteGuid, String pageGuid, String layerId) {
        String pageThumbnail = NoteSaver.getThumbnailPath(noteGuid, pageGuid);
        if (new File(pageThumbnail).exists()) {
            HandwrittenFileUtils.copyFile(pageThumbnail, new LayerFile(noteGuid, pageGuid, layerId).getFile().getAbsolutePath());
        }
    }
}
