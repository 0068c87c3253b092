/*
 * Checks the app's two file providers. A file written under the cache's share folder becomes a
 * content URI under the notes authority, and the app's own resolver can query that URI for the
 * file's name and size. A handwritten page under the files folder gets a content URI under the
 * handwriting authority through HandwrittenFileProvider.getFileUri.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A shared note file goes out as a content URI of the notes' file provider that the target app can resolve. */
@RunWith(RobolectricTestRunner.class)
public class NotesFileProviderTest {

    @Test
    public void aNoteFileIsSharedAsAReadableContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "share/note.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("shopping list".getBytes(StandardCharsets.UTF_8));
        }

        // The authority passed here is the one the resolver must route back to for the query below
        // to find the file.
        Uri uri = FileProvider.getUriForFile(context, "com.android.notes.fileprovider", file);

        assertEquals("content", uri.getScheme());
        assertEquals("com.android.notes.fileprovider", uri.getAuthority());
        // With a null projection FileProvider answers with the OpenableColumns name and size of
        // the file behind the URI.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("note.txt", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // "shopping list" is 13 bytes in UTF-8: eight letters, a space and four letters.
            assertEquals(13L, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aHandwrittenPageGoesOutThroughItsOwnProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File page = new File(context.getFilesDir(), "handwritten/page.png");
        page.getParentFile().mkdirs();
        // The page exists but is empty; only the scheme and authority of its URI are checked.
        page.createNewFile();

        Uri uri = com.android.notes.handwritten.data.HandwrittenFileProvider.getFileUri(page.getPath());

        assertEquals("content", uri.getScheme());
        assertEquals("com.android.notes.hdw.fileprovider", uri.getAuthority());
    }
}
