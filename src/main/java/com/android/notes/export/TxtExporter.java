package com.android.notes.export;

import android.text.TextUtils;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a note as plain text, one line per paragraph, list item, check item or table row (its
 * cells split by tabs). Pictures have no text and are left out. Numbered items count up while they
 * follow each other, as in the Word export.
 */
public class TxtExporter implements ExportWriter {

    private final StringBuilder text = new StringBuilder();
    private File outputFile;
    private int number;

    @Override
    public String createFile(String fileName) {
        outputFile = ExportManager.getInstance().createExportFile(fileName, ".txt");
        return outputFile.getPath();
    }

    @Override
    public void addTitle(String title) {
        addLine(title);
    }

    @Override
    public void addParagraph(String paragraph) {
        addLine(paragraph);
    }

    @Override
    public void addPicture(String picName) {
        number = 0;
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
        addLine((NoteInfo.BULLET_CHAR.equals(item.substring(0, 1)) ? "\u2611 " : "\u2610 ") + item.substring(1));
    }

    @Override
    public void addNumberedItem(String item) {
        int next = number + 1;
        addLine(next + ". " + item);
        number = next;
    }

    @Override
    public void addBulletItem(String item) {
        addLine("\u2022 " + item.trim());
    }

    private void addLine(String line) {
        text.append(line).append('\n');
        number = 0;
    }

    @Override
    public void saveFile() {
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("ExportTxt", "saveFile " + outputFile + ": " + e);
        }
    }
}
