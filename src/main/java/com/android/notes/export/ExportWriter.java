/*
 * Declares the steps of a note export: create the output file, append titles, text, pictures,
 * tables and list items, then save.
 */
package com.android.notes.export;

public interface ExportWriter {
    String createFile(String fileName);

    void addTitle(String text);

    void addParagraph(String text);

    void addPicture(String fullPath);

    void addTable(String[][] tableData);

    void addCheckItem(String text);

    void addNumberedItem(String text);

    void addBulletItem(String text);

    void saveFile();
}
