package presenter;

import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * The tablet editor's presenter: it holds the editor fragment, its scroll view and the helpers the
 * fragment hands it, follows the fragment's life (paused, resumed, stopped, destroyed) and puts a
 * new note at its top.
 */
public class EditPresenter {
    private Fragment fragment;
    private Object callback;
    private Object editHelper;
    private Object insertCallback;
    private ScrollView scrollView;
    private boolean resumed;

    public EditPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public void setEditHelper(Object editHelper) {
        this.editHelper = editHelper;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setInsertCallback(Object insertCallback) {
        this.insertCallback = insertCallback;
    }

    /** A new note opens at its top. */
    public void onNewNote() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /** The note's content is drawn again in the new skin. */
    public void refreshSkin() {
        if (scrollView != null) {
            scrollView.invalidate();
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void stop() {
        resumed = false;
        insertCallback = null;
    }

    /** Drops everything the fragment handed over, so the closed editor is not kept. */
    public void destroy() {
        stop();
        callback = null;
        editHelper = null;
        scrollView = null;
        fragment = null;
    }
}
