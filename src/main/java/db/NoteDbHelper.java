package db;

import android.graphics.Bitmap;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import notefile.LayerFile;

/**
 * The stored copy of a copied handwritten page: its strokes and thumbnail files, kept under the
 * page's guid until a paste makes a page of them.
 */
public class NoteDbHelper {
    private static final NoteDbHelper INSTANCE = new NoteDbHelper();

    public static NoteDbHelper getInstance() {
        return INSTANCE;
    }

    /** Where the copied page's files are kept. */
    public static File getCopiedPageDir(String pageGuid) {
        return new File(new File(AppContextHolder.getContext().getCacheDir(), "page_copy"), pageGuid);
    }

    /** Copies the saved page's files; false when the page has no saved strokes. */
    public boolean copyPage(String noteGuid, HandwrittenPage page) {
        File data = new File(NoteSaver.getPageDataPath(noteGuid, page.getGuid()));
        File thumbnail = new File(NoteSaver.getThumbnailPath(noteGuid, page.getGuid()));
        File dir = getCopiedPageDir(page.getGuid());
        if (!data.exists() || !(dir.isDirectory() || dir.mkdirs())) {
            return false;
        }
        try {
            Files.copy(data.toPath(), new File(dir, "data").toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (thumbnail.exists()) {
                Files.copy(thumbnail.toPath(), new File(dir, "thumbnail").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.deleteIfExists(new File(dir, "thumbnail").toPath());
            }
            return true;
        } catch (IOException e) {
            LogUtils2.w("NoteDbHelper", "copyPage " + page.getGuid() + ": " + e);
            return false;
        }
    }

    /** Writes a layer's thumbnail as PNG (the editing one with its unsaved doodle); false when it cannot. */
    public boolean saveLayerThumbnail(String noteGuid, HandwrittenPage page, String layerId, Bitmap bitmap,
                                      boolean editing) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new LayerFile(noteGuid, page.getGuid(), layerId, editing).getFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils2.w("NoteDbHelper", "saveLayerThumbnail " + layerId + ": " + e);
            return false;
        }
    }
}
