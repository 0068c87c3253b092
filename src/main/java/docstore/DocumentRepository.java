/*
 * Keeps the starred paths as one string set in private SharedPreferences. Every method is
 * synchronized on the singleton, so the read-copy-write steps cannot interleave within the
 * process.
 */
package docstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.notes.NotesBaseApplication;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's own record of the local documents: which of them are starred, by path. Documents
 * that are gone from the disk are dropped from it.
 */
public final class DocumentRepository {
    private static final String PREFS = "document_repository";
    private static final String KEY_STARRED = "starred_paths";
    private static final DocumentRepository INSTANCE = new DocumentRepository();

    private DocumentRepository() {
    }

    public static DocumentRepository getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return NotesBaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized boolean isStarred(String path) {
        // A null path is never starred.
        return path != null && prefs().getStringSet(KEY_STARRED, new HashSet<>()).contains(path);
    }

    public synchronized void setStarred(String path, boolean starred) {
        // The set is copied first because Android requires that the set returned by getStringSet
        // is not modified.
        Set<String> paths = new HashSet<>(prefs().getStringSet(KEY_STARRED, new HashSet<>()));
        // add and remove return true only when the set changed, so starring twice or unstarring an
        // absent path writes nothing.
        if (starred ? paths.add(path) : paths.remove(path)) {
            prefs().edit().putStringSet(KEY_STARRED, paths).apply();
        }
    }

    public synchronized void removeByPaths(Collection<String> removed) {
        Set<String> paths = new HashSet<>(prefs().getStringSet(KEY_STARRED, new HashSet<>()));
        // removeAll is true if at least one path was dropped; otherwise nothing is written.
        if (paths.removeAll(removed)) {
            prefs().edit().putStringSet(KEY_STARRED, paths).apply();
        }
    }
}
