package pdf;

import am.PdfInfo;
import am.RenderResult;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.view.View;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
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
    /** The shown note's pages by position: drawn whole, their thumbnails, and zoomed-in parts. */
    private final Map<Integer, PdfPagePart> pageParts = new HashMap<>();
    private final Map<Integer, Bitmap> thumbnails = new HashMap<>();
    private final Map<Integer, PdfPagePart> highResParts = new HashMap<>();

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
            ParcelFileDescriptor descriptor = null;
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(descriptor);
                documents.put(name, new Document(descriptor, renderer, callback));
                info = new PdfInfo(renderer.getPageCount(), true);
            } catch (Exception e) {
                LogUtils2.error(TAG, "load " + file + ": " + e);
                info = null;
                StaticUtils.closeQuietly(descriptor);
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

    /** Whether the document under name is open. */
    public synchronized boolean isLoadComplete(String name) {
        return documents.containsKey(name);
    }

    public synchronized void putThumbnail(int position, Bitmap bitmap) {
        thumbnails.put(position, bitmap);
    }

    public synchronized Bitmap getThumbnail(int position) {
        return thumbnails.get(position);
    }

    public synchronized PdfPagePart getPagePart(int position) {
        return pageParts.get(position);
    }

    public synchronized PdfPagePart getHighResPagePart(int position) {
        return highResParts.get(position);
    }

    public synchronized void releaseHighResPart(int position) {
        highResParts.remove(position);
    }

    /** Draws the whole page at width x height in the background; the view is redrawn when it is ready. */
    public void loadPage(int position, int width, int height, String name, View target) {
        ThreadUtils.getExecutor().execute(() -> {
            Bitmap bitmap = drawPart(name, position, width, height, new Rect(0, 0, width, height));
            if (bitmap != null) {
                synchronized (this) {
                    pageParts.put(position, new PdfPagePart(bitmap, 0, 0));
                }
                target.postInvalidate();
            }
        });
    }

    /**
     * Draws the part rect of the note's page, the page taken at pageWidth x pageHeight (its zoomed
     * size), in the background; the view is redrawn when it is ready.
     */
    public void requestHighResPart(int position, Rect rect, int pageWidth, int pageHeight, String noteGuid,
                                   View target) {
        String name;
        synchronized (this) {
            name = noteDocuments.get(noteGuid);
        }
        if (name == null || rect.isEmpty()) {
            return;
        }
        Rect part = new Rect(rect);
        ThreadUtils.getExecutor().execute(() -> {
            Bitmap bitmap = drawPart(name, position, pageWidth, pageHeight, part);
            if (bitmap != null) {
                synchronized (this) {
                    highResParts.put(position, new PdfPagePart(bitmap, part.left, part.top));
                }
                target.postInvalidate();
            }
        });
    }

    /** The part of page index, the page drawn at pageWidth x pageHeight, on white; null without it. */
    private synchronized Bitmap drawPart(String name, int index, int pageWidth, int pageHeight, Rect part) {
        Document document = documents.get(name);
        if (document == null || index < 0 || index >= document.renderer.getPageCount()
                || part.width() <= 0 || part.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(part.width(), part.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (PdfRenderer.Page page = document.renderer.openPage(index)) {
            Matrix transform = new Matrix();
            transform.setScale((float) pageWidth / page.getWidth(), (float) pageHeight / page.getHeight());
            transform.postTranslate(-part.left, -part.top);
            page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (Exception e) {
            LogUtils2.error(TAG, "render " + name + " page " + index + ": " + e);
        }
        return bitmap;
    }

    /** Closes the note's document; the callback, if any, runs afterwards. */
    public void release(String noteGuid, boolean keepCache, Runnable callback) {
        synchronized (this) {
            String name = noteDocuments.remove(noteGuid);
            close(name == null ? null : documents.remove(name));
            pageParts.clear();
            thumbnails.clear();
            highResParts.clear();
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
