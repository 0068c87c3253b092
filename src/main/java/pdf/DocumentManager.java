package pdf;

import am.PdfInfo;
import am.RenderResult;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The PDF documents imported into handwritten notes, opened with the platform's PdfRenderer and
 * kept open by name until their note releases them: the page count and size, and pages drawn on
 * white in the background and handed to the load's callback.
 */
public class DocumentManager {
    private static final String TAG = "DocumentManager";
    private static final DocumentManager INSTANCE = new DocumentManager();

    private final Map<String, Document> documents = new HashMap<>();
    /** The document each note's pages come from. */
    private final Map<String, String> noteDocuments = new HashMap<>();

    public static DocumentManager getInstance() {
        return INSTANCE;
    }

    /** Told that an import's document is open (or why not), then each page drawn. */
    public interface LoadCallback {
        void onLoadComplete(int errorCode, PdfInfo pdfInfo);

        void onBitmapRender(RenderResult renderResult);

        void onLoadError(int errorCode);
    }

    private static class Document {
        final ParcelFileDescriptor descriptor;
        final PdfRenderer renderer;
        final LoadCallback callback;
        Bitmap firstPage;

        Document(ParcelFileDescriptor descriptor, PdfRenderer renderer, LoadCallback callback) {
            this.descriptor = descriptor;
            this.renderer = renderer;
            this.callback = callback;
        }
    }

    /** Opens the file under name; the callback hears its page count, or error 1 when it is no PDF. */
    public void load(String name, File file, LoadCallback callback) {
        PdfInfo info;
        synchronized (this) {
            close(documents.remove(name));
            try {
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(descriptor);
                documents.put(name, new Document(descriptor, renderer, callback));
                info = new PdfInfo(renderer.getPageCount(), true);
            } catch (Exception e) {
                LogUtils2.error(TAG, "load " + file + ": " + e);
                info = null;
            }
        }
        if (info == null) {
            callback.onLoadError(1);
        } else {
            callback.onLoadComplete(0, info);
        }
    }

    /** The note now holds the document's pages; releasing the note closes it. */
    public synchronized void attachNote(String noteGuid, String name) {
        noteDocuments.put(noteGuid, name);
    }

    /** The size of a page in points; null when there is no such document or page. */
    public synchronized Size getPageSize(String name, int index) {
        Document document = documents.get(name);
        if (document == null || index < 0 || index >= document.renderer.getPageCount()) {
            return null;
        }
        try (PdfRenderer.Page page = document.renderer.openPage(index)) {
            return new Size(page.getWidth(), page.getHeight());
        }
    }

    /** Draws the page at the given size in the background and hands it to the load's callback. */
    public void renderPage(int index, String name, int width, int height) {
        ExecutorService executor = ThreadUtils.getExecutor();
        executor.execute(() -> {
            LoadCallback callback;
            Bitmap bitmap;
            synchronized (this) {
                Document document = documents.get(name);
                if (document == null || width <= 0 || height <= 0) {
                    return;
                }
                callback = document.callback;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                try (PdfRenderer.Page page = document.renderer.openPage(index)) {
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "render " + name + " page " + index + ": " + e);
                }
            }
            callback.onBitmapRender(new RenderResult(index, bitmap, index == 0));
        });
    }

    /** Keeps the first page drawn, as the document's cover. */
    public synchronized void cachePage(int index, Bitmap bitmap) {
        for (Document document : documents.values()) {
            if (index == 0 && document.firstPage == null) {
                document.firstPage = bitmap;
            }
        }
    }

    /** Closes the note's document; the callback, if any, runs afterwards. */
    public void release(String noteGuid, boolean keepCache, Runnable callback) {
        synchronized (this) {
            String name = noteDocuments.remove(noteGuid);
            close(name == null ? null : documents.remove(name));
        }
        if (callback != null) {
            callback.run();
        }
    }

    private static void close(Document document) {
        if (document == null) {
            return;
        }
        try {
            document.renderer.close();
            document.descriptor.close();
        } catch (Exception e) {
            LogUtils2.error(TAG, "close: " + e);
        }
    }
}
