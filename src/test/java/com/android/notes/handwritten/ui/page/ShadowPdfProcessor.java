/*
 * Stands in for the hidden platform class behind PdfRenderer so that PDF-opening code can run
 * under Robolectric, which is why the class is named by a string with isInAndroidSdk false. create
 * reads the whole descriptor, rejects data without the %PDF header and records one width and
 * height pair per page object. The page-count and size methods answer from that list, so create
 * must run first. renderPage paints the bitmap, and the retain, release and destroy hooks do
 * nothing.
 */
package com.android.notes.handwritten.ui.page;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the platform's native PDF engine behind PdfRenderer (Robolectric has none): it
 * reads the page objects and their media boxes of a plain PDF and draws every page in blue.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    /**
     * Matches a /Page object, where [^s] keeps the /Pages tree node out, up to its first integer
     * MediaBox with origin 0 0; for example "/Type /Page /MediaBox [0 0 612 792]" yields 612 and
     * 792.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page[^s].*?/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)\\s*\\]", Pattern.DOTALL);
    /**
     * One {width, height} pair per matched page, in file order; a page's index is its position
     * here.
     */
    private final java.util.List<int[]> pages = new java.util.ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, android.graphics.pdf.LoadParams params) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
        }
        // ISO-8859-1 maps each byte to exactly one char, so binary streams decode without error
        // and the regex sees the raw bytes.
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new java.io.IOException("not a PDF");
        }
        Matcher matcher = PAGE.matcher(text);
        // A file whose page objects carry no matching MediaBox leaves the list empty, so
        // getNumPages returns 0; the size getters throw for any index outside the list.
        while (matcher.find()) {
            pages.add(new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))});
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, android.graphics.pdf.RenderParams params, boolean renderFormFields) {
        // The clip and transform are ignored and the whole bitmap is filled.
        bitmap.eraseColor(Color.BLUE);
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
