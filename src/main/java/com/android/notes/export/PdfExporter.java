/*
 * Renders a note into a PDF whose pages are pictures. Each add call draws its text or picture onto
 * the current page bitmap at the running height y. When a piece does not fit, makeRoom closes that
 * page and opens a fresh white one. finishPage keeps each finished bitmap as JPEG bytes in memory,
 * with its size. saveFile closes the last page and writes buildPdf's output, which wraps each JPEG
 * as one page-sized image. createFile must run before saveFile, since it sets the output file.
 */
package com.android.notes.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a note as a PDF of A4 pages. The text is laid out with the system fonts and drawn, with
 * the pictures fitted to the page width, on one bitmap per page; each page goes into the file as a
 * JPEG image.
 */
public class PdfExporter implements ExportWriter {

    /** A4 in points. */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    /** Pixels per point of the page bitmaps. */
    private static final int SCALE = 2;
    /**
     * 80 pixels on the bitmap: a 1190 by 1684 pixel page has a drawable area 1030 pixels wide,
     * from y 80 down to 1604.
     */
    private static final int MARGIN = 40 * SCALE;

    /**
     * JPEG bytes of each finished page in page order; pageSizes holds the matching bitmap width
     * and height at the same index.
     */
    private final List<byte[]> pages = new ArrayList<>();
    private final List<int[]> pageSizes = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private File outputFile;
    private Bitmap page;
    private Canvas canvas;
    private int y;
    /**
     * Last number given in the current run of numbered items; any other piece sets it back to 0.
     */
    private int number;

    public PdfExporter() {
        paint.setColor(Color.BLACK);
        paint.setTextSize(12 * SCALE);
    }

    @Override
    public String createFile(String fileName) {
        outputFile = ExportManager.getInstance().createExportFile(fileName, ".pdf");
        return outputFile.getPath();
    }

    @Override
    public void addTitle(String title) {
        // A copy of the body settings, so paint.set can restore them after the 18 point (36 pixel)
        // bold title.
        TextPaint body = new TextPaint(paint);
        paint.setTextSize(18 * SCALE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        addLine(title);
        paint.set(body);
    }

    @Override
    public void addParagraph(String paragraph) {
        addLine(paragraph);
    }

    /** A picture that cannot be read is left out, as in the Word export. */
    @Override
    public void addPicture(String picName) {
        // A picture ends a run of numbered items, even when it cannot be read.
        number = 0;
        Bitmap picture = null;
        try (InputStream in = ExportManager.openPicStream(picName)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error("ExportPdf", "addPicture " + picName + ": " + e);
        }
        if (picture == null) {
            return;
        }
        // Fits the picture into the drawable area without enlarging it, keeping its ratio in
        // integer pixels: 2000 by 1000 gives 1030 by 515; 500 by 3000 gets its height capped at
        // 1524, then width 500 * 1524 / 3000 = 254.
        int width = Math.min(picture.getWidth(), PAGE_WIDTH * SCALE - 2 * MARGIN);
        int height = Math.min(picture.getHeight() * width / picture.getWidth(), PAGE_HEIGHT * SCALE - 2 * MARGIN);
        width = Math.min(width, picture.getWidth() * height / picture.getHeight());
        // The height is at most the drawable height, so it always fits on a fresh page: 80 + 1524
        // = 1604.
        makeRoom(height);
        canvas.drawBitmap(picture, null, new Rect(MARGIN, y, MARGIN + width, y + height), null);
        y += height;
    }

    @Override
    public void addTable(String[][] tableData) {
        for (String[] row : tableData) {
            addLine(TextUtils.join("\t", row));
        }
    }

    /** The item's first character is its state: the bullet character marks a ticked item. */
    @Override
    public void addCheckItem(String item) {
        // The item needs at least one character, which is replaced by a checked or an empty box.
        addLine((NoteInfo.BULLET_CHAR.equals(item.substring(0, 1)) ? "\u2611 " : "\u2610 ") + item.substring(1));
    }

    @Override
    public void addNumberedItem(String item) {
        // Worked out before addLine, which resets number, and stored after it, so items in a row
        // read 1., 2., 3. and any other piece between them restarts at 1.
        int next = number + 1;
        addLine(next + ". " + item);
        number = next;
    }

    @Override
    public void addBulletItem(String item) {
        addLine("\u2022 " + item.trim());
    }

    /** Lays the text out to the page width and draws it line by line, going on to a new page when one is full. */
    private void addLine(String text) {
        number = 0;
        // Each wrapped line is placed on its own, so a long paragraph can carry on to the next
        // page.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, PAGE_WIDTH * SCALE - 2 * MARGIN).build();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineHeight = layout.getLineBottom(i) - layout.getLineTop(i);
            makeRoom(lineHeight);
            canvas.drawText(text, layout.getLineStart(i), layout.getLineEnd(i), MARGIN,
                    y + layout.getLineBaseline(i) - layout.getLineTop(i), paint);
            y += lineHeight;
        }
    }

    private void makeRoom(int height) {
        // True before the first piece, after finishPage, and when the piece would pass the bottom
        // limit of 1604 pixels.
        if (canvas == null || y + height > PAGE_HEIGHT * SCALE - MARGIN) {
            finishPage();
            page = Bitmap.createBitmap(PAGE_WIDTH * SCALE, PAGE_HEIGHT * SCALE, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            y = MARGIN;
        }
    }

    private void finishPage() {
        if (page == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90; the pixels are freed at once, and the nulls make the next makeRoom open a
        // new page.
        page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        pages.add(jpeg.toByteArray());
        pageSizes.add(new int[]{page.getWidth(), page.getHeight()});
        page.recycle();
        page = null;
        canvas = null;
    }

    @Override
    public void saveFile() {
        // Opens a blank page when none is open, so an empty note still gives one page; with a page
        // open, y never passes the limit, so nothing changes.
        makeRoom(0);
        finishPage();
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            out.write(buildPdf());
        } catch (IOException e) {
            Logger.error("ExportPdf", "saveFile " + outputFile + ": " + e);
        }
    }

    /** Object 1 is the catalog, 2 the page tree; each page k has its page, content and image objects at 3 + 3k. */
    private byte[] buildPdf() throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Objects are numbered in the order they are written, so kids lists 3, 6, 9 and so on,
        // matching the page objects the loop below writes.
        for (int k = 0; k < pages.size(); k++) {
            kids.append(3 + 3 * k).append(" 0 R ");
        }
        addObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        addObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int k = 0; k < pages.size(); k++) {
            // For page k = 1 this gives page 6, content 7 and image 8; the three writes below must
            // keep that order.
            int image = 5 + 3 * k;
            addObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /XObject << /Im " + image + " 0 R >> >> /Contents " + (4 + 3 * k) + " 0 R >>");
            // Scales the image's unit square to the whole page in points, so the 1190 by 1684
            // pixel JPEG fills 595 by 842 points.
            String draw = "q " + PAGE_WIDTH + " 0 0 " + PAGE_HEIGHT + " 0 0 cm /Im Do Q";
            addObject(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
            // Written by hand because its stream is the raw JPEG bytes, which DCTDecode reads as
            // they are; the offset is recorded just as addObject does it.
            offsets.add(pdf.size());
            write(pdf, image + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + pageSizes.get(k)[0]
                    + " /Height " + pageSizes.get(k)[1] + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                    + pages.get(k).length + " >>\nstream\n");
            pdf.write(pages.get(k));
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        // Entry 0 is the free list head, and each offset gets a fixed 20-byte line; one page means
        // 5 objects and Size 6.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(pdf, table + "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void addObject(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        // The object number is the list's size after the add, so the first object is 1.
        offsets.add(pdf.size());
        write(pdf, (offsets.size()) + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        // One byte per character keeps pdf.size() equal to the byte offsets the xref table needs.
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
