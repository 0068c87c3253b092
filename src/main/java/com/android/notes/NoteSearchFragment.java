/*
 * Shows one note, read-only, beside the split search results. newInstance stores the note id,
 * keyword and match index as arguments. onCreateView starts a query on a single worker thread, and
 * the result is posted back to the main thread to fill the title and body with the keyword
 * highlighted. After layout, the scroll view moves to the line holding the chosen match. The
 * remaining public methods take back presses, split resizing and permission results passed in by
 * the holder.
 */
package com.android.notes;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.SearchTextSnippet;
import com.vivo.rxui.view.splitview.impl.SplitView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import splitcallback.SplitViewOwner;

/**
 * A note found by the split search, shown beside the results with the keyword highlighted and
 * scrolled to the match it showed last. It only shows the note: editing happens in the editor.
 */
public class NoteSearchFragment extends Fragment {
    private static final String TAG = "NoteSearchFragment";
    private static final String ARG_ID = "id";
    private static final String ARG_KEYWORD = "searchText";
    private static final String ARG_PROGRESS = "searchProgress";
    /**
     * The storage permission the pictures of a note need.
     */
    private static final int REQUEST_STORAGE = 129;

    /**
     * One worker thread runs the loads in order, and onDestroy stops it with shutdownNow.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScrollView scrollView;
    private SearchTextSnippet titleView;
    private SearchTextSnippet contentView;

    public static NoteSearchFragment newInstance(long noteId, String keyword, int searchProgress) {
        NoteSearchFragment fragment = new NoteSearchFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, noteId);
        args.putString(ARG_KEYWORD, keyword);
        args.putInt(ARG_PROGRESS, searchProgress);
        fragment.setArguments(args);
        return fragment;
    }

    public long getNoteId() {
        return requireArguments().getLong(ARG_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_note_search, container, false);
        scrollView = root.findViewById(R.id.note_search_scroll);
        titleView = root.findViewById(R.id.note_search_title);
        contentView = root.findViewById(R.id.note_search_content);
        loadNote();
        return root;
    }

    private void loadNote() {
        final long id = getNoteId();
        // The resolver is fetched on the main thread because requireContext would throw on the
        // worker if the fragment had detached by then.
        final android.content.ContentResolver resolver = requireContext().getContentResolver();
        executor.execute(() -> {
            NotesCardBean note = null;
            try (Cursor cursor = resolver.query(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id),
                    null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    note = new NotesCardBean(NotesQueryTask.cursorToNote(cursor));
                }
            } catch (Exception e) {
                NoteLog.e(TAG, "load note " + id + ": " + e);
            }
            final NotesCardBean found = note;
            mainHandler.post(() -> showNote(found));
        });
    }

    private void showNote(NotesCardBean note) {
        // The result may arrive after the fragment has left its activity, or the note may be gone;
        // either way nothing is shown.
        if (!isAdded() || note == null) {
            return;
        }
        String keyword = requireArguments().getString(ARG_KEYWORD, "");
        String content = note.getNotesNoTagContent() == null ? "" : note.getNotesNoTagContent();
        titleView.setSearchText(note.getNotesTitle() == null ? "" : note.getNotesTitle(), keyword, false);
        contentView.setSearchText(content, keyword, false);
        final int offset = matchOffset(content, keyword, requireArguments().getInt(ARG_PROGRESS));
        // Offset 0 is a match at the very start, already in view, so only later matches scroll; -1
        // never scrolls.
        if (offset > 0) {
            // post waits until the text has been laid out, because getLayout returns null before
            // that.
            contentView.post(() -> {
                Layout layout = contentView.getLayout();
                if (layout != null) {
                    // Scrolls to the top of the matched line, measured inside the scroll content
                    // from the content view's top.
                    scrollView.scrollTo(0, contentView.getTop() + layout.getLineTop(layout.getLineForOffset(offset)));
                }
            });
        }
    }

    /**
     * Where the keyword's match number {@code index} (from 0) starts in the text, ignoring case; the
     * last match when there are fewer, -1 when there is none.
     */
    static int matchOffset(String text, String keyword, int index) {
        // An empty keyword would match at every offset without advancing, hence the early -1.
        // Example: text "Ab ab AB" with keyword "ab" gives matches at 0, 3 and 6. Index 1 returns
        // 3. Index 5 stops at the fourth search and returns the last match, 6.
        if (keyword == null || keyword.isEmpty()) {
            return -1;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int found = -1;
        int from = 0;
        for (int i = 0; i <= index; i++) {
            int next = lowerText.indexOf(lowerKey, from);
            if (next < 0) {
                break;
            }
            found = next;
            // The search resumes after the whole match, so overlapping matches are not counted:
            // "aaa" holds one "aa".
            from = next + lowerKey.length();
        }
        return found;
    }

    public boolean isEditing() {
        return false;
    }

    /**
     * Called while the split view moves into or out of full mode; the page follows its new width
     * on the next layout.
     */
    public void onSplitFullMove(float offset) {
        if (scrollView != null) {
            scrollView.requestLayout();
        }
    }

    /**
     * A granted storage permission lets the note be read again.
     */
    public void onPermissionResult(boolean granted, int requestCode) {
        // Only the storage request triggers a reload, and only while the fragment is attached,
        // since loadNote needs a context.
        if (granted && requestCode == REQUEST_STORAGE && isAdded()) {
            loadNote();
        }
    }

    /**
     * On a window too narrow for both panes, back leaves the note for the results.
     */
    public boolean handleBackPressed() {
        if (getActivity() instanceof SplitViewOwner) {
            SplitView splitView = ((SplitViewOwner) getActivity()).getSplitView();
            // Nothing happens when focus is already at level 1, and back then falls through to the
            // activity.
            if (splitView != null && !splitView.a() && splitView.getISplitStack().getFocusLevel() != 1) {
                splitView.getISplitStack().setFocusLevel(1);
                return true;
            }
        }
        return false;
    }

    public boolean interceptBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }
}
