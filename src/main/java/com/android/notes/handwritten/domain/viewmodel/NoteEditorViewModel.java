/*
 * Holds the one note the editor works on in noteRef, and pages holds that note's pages in the
 * order the note lists them. open reads the note and each of its pages from their stores, or
 * builds a new note when none can be read. addPage puts the same page into both the note and
 * pages, so the two stay aligned.
 */
package com.android.notes.handwritten.domain.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import handwritingstore.HandwrittenNoteStore;
import handwritingstore.HandwrittenPageStore;

/**
 * The handwritten note open in the editor and its pages. A bean whose guid has no stored note
 * opens a new note on the given paper size with one empty page.
 */
public class NoteEditorViewModel extends ViewModel {
    private static final String TAG = "NoteEditorViewModel";
    public final AtomicReference<HandwrittenNote> noteRef = new AtomicReference<>();
    private final List<HandwrittenPage> pages = new ArrayList<>();

    public List<HandwrittenPage> getPages() {
        return pages;
    }

    public HandwrittenNote open(NoteHandwrittenBean bean, int paperWidth, int paperHeight, boolean isUnbounded) {
        // Once a note is open, later calls return it whatever bean or paper size they pass, and
        // pages is left as it was.
        if (noteRef.get() != null) {
            return noteRef.get();
        }
        HandwrittenNote note = null;
        if (!TextUtils.isEmpty(bean.getGuid())) {
            try {
                note = (HandwrittenNote) new HandwrittenNoteStore(bean.getGuid()).read();
            } catch (Exception e) {
                LogUtils2.e(TAG, "open: cannot read note " + bean.getGuid(), e);
            }
        }
        // Cleared before either branch so pages only ever holds the note being opened.
        pages.clear();
        if (note == null) {
            note = new HandwrittenNote(HandwrittenNote.ORIENTATION_VERTICAL);
            if (!TextUtils.isEmpty(bean.getGuid())) {
                note.setGuid(bean.getGuid());
            }
            note.setPaper(new HandwrittenNote.Paper(0, paperWidth, paperHeight));
            note.setIsUnbounded(isUnbounded);
            note.setTitle(bean.getTitle() == null ? "" : bean.getTitle());
            note.setIsDirty(true);
            // pages.size() is 0 right after the clear, so the single empty page goes in at index
            // 0.
            addPage(note, pages.size());
        } else {
            for (String pageGuid : note.getPages()) {
                HandwrittenPage page = null;
                try {
                    page = (HandwrittenPage) new HandwrittenPageStore(note.getGuid(), pageGuid).read();
                } catch (Exception e) {
                    LogUtils2.e(TAG, "open: cannot read page " + pageGuid, e);
                }
                // A page that cannot be read becomes an empty page under the same guid, so pages
                // keeps one entry for each guid in note.getPages(), index for index.
                pages.add(page != null ? page : new HandwrittenPage(pageGuid));
            }
            // A stored note with no pages still opens with one empty page.
            if (pages.isEmpty()) {
                addPage(note, 0);
            }
        }
        noteRef.set(note);
        return note;
    }

    /** Adds an empty page at index and returns it. */
    public HandwrittenPage addPage(HandwrittenNote note, int index) {
        HandwrittenPage page = new HandwrittenPage(GuidGenerator.generate());
        // The same index is used for the note and for pages, so it must be valid in both or they
        // stop matching.
        note.addPage(index, page);
        pages.add(index, page);
        note.setIsDirty(true);
        return page;
    }
}
