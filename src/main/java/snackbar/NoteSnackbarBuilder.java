package snackbar;

import android.content.Context;
import android.view.View;

import com.torviria.widget.snackbar.VBaseSnackbarBuilder;

/**
 * The app's snackbar: the widget library's builder whose snackbar can be made as wide as the view
 * it is anchored to.
 */
public class NoteSnackbarBuilder extends VBaseSnackbarBuilder {
    public NoteSnackbarBuilder(Context context, View view, String text, int duration) {
        super(context, view, text, duration);
    }

    @Override
    public NoteSnackbarBuilder create() {
        super.create();
        return this;
    }

    /** With fit set, the snackbar takes the given width (the anchor's). */
    public NoteSnackbarBuilder fitAnchorWidth(boolean fit, int width) {
        if (fit && snackbar != null && width > 0) {
            snackbar.getView().setMinimumWidth(width);
        }
        return this;
    }

    @Override
    public NoteSnackbarBuilder setAction(CharSequence text, View.OnClickListener listener) {
        super.setAction(text, listener);
        return this;
    }
}
