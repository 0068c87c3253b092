/*
 * Holds an attachment option's file kind or, on a handwritten note screen, the activity used to
 * share, export and print a note's page images. Each action first gathers the note's existing page
 * thumbnails in page order through pageImages. Share and export pass those paths, the note's guid
 * and a type code to helper utilities. Printing turns the images into a PDF through the platform
 * print service, one image per page.
 */
package operator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.utils.PageExportUtils;
import com.android.notes.handwritten.utils.PageShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import attachcore.AttachOption;

/**
 * The entries of an attachment's long-press options that act on the note holding it; and, made
 * for a screen of a handwritten note, the sharing, export and printing of all its page images.
 */
public class NoteOperator implements AttachOption {

    /** The kind of file the option acts on ("media", "file"). */
    private final String type;
    private final Activity activity;

    /**
     * Built this way, activity stays null, so printNote returns at once.
     */
    public NoteOperator(String type) {
        this.type = type;
        this.activity = null;
    }

    public NoteOperator(Activity activity) {
        this.type = "handwritten";
        this.activity = activity;
    }

    public void shareNote(HandwrittenNote note) {
        if (note != null) {
            PageShareUtils.share(activity, note.getGuid(), pageImages(note), noteType(note));
        }
    }

    public void exportNote(HandwrittenNote note) {
        if (note != null) {
            PageExportUtils.export(activity, note.getGuid(), pageImages(note), noteType(note));
        }
    }

    /** Prints the note's page images, one page each. */
    public void printNote(HandwrittenNote note) {
        if (note == null || activity == null) {
            return;
        }
        List<String> pages = pageImages(note);
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // The adapter uses the page list gathered at this moment; pages added to the note
        // afterwards are not printed.
        printManager.print(note.getTitle(), new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                    LayoutResultCallback callback, Bundle extras) {
                // The count is the number of existing images, not the note's page total. Passing
                // true tells the framework the layout changed on every call.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(note.getTitle() + ".pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages.size()).build(), true);
            }

            @Override
            public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination, CancellationSignal cancel,
                    WriteResultCallback callback) {
                PdfDocument document = new PdfDocument();
                try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // Every image is written whatever ranges were asked for, and ALL_PAGES is
                    // reported. Each PDF page takes the image's pixel size as points and is
                    // numbered from 1. An image that fails to decode leaves image null; the
                    // exception that follows is caught below and reported as a failed write.
                    for (int i = 0; i < pages.size(); i++) {
                        Bitmap image = BitmapFactory.decodeFile(pages.get(i));
                        PdfDocument.Page page = document.startPage(
                                new PdfDocument.PageInfo.Builder(image.getWidth(), image.getHeight(), i + 1).create());
                        page.getCanvas().drawBitmap(image, 0, 0, null);
                        document.finishPage(page);
                    }
                    document.writeTo(out);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    callback.onWriteFailed(e.toString());
                } finally {
                    // This runs on success and failure alike, so the PdfDocument is closed after
                    // writeTo or after an exception.
                    document.close();
                }
            }
        }, null);
    }

    /** The page images the note has, in page order. */
    static List<String> pageImages(HandwrittenNote note) {
        List<String> paths = new ArrayList<>();
        for (String pageGuid : note.getPages()) {
            String path = NoteSaver.getThumbnailPath(note.getGuid(), pageGuid);
            // Pages whose thumbnail file is missing are skipped. For pages A, B and C with no file
            // for B, the list is A and C, and printing numbers them 1 and 2.
            if (new File(path).exists()) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String noteType(HandwrittenNote note) {
        // The PDF check comes first, so a PDF note yields "1" even when unbounded. An unbounded
        // non-PDF note yields "3", and any other note yields "2".
        return note.isPdfNote() ? "1" : note.isUnbounded() ? "3" : "2";
    }
}
