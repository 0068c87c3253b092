package spantouch;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import attachcore.AttachOption;

/**
 * The touch state of one attachment span: the options it offers when long pressed, and whether
 * its long-press UI is showing. The listener hears when that UI is shown and dismissed.
 */
public class SpanTouchHandler {

    /** Hears the long-press UI of a span being shown and dismissed. */
    public interface StateListener {
        void onDismiss(EditText editText, Object data);

        void onShow(EditText editText, Object data);
    }

    private final List<AttachOption> options = new ArrayList<>();
    private StateListener stateListener;
    private boolean showing;
    private EditText editText;
    private Object data;

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** Adds an option; an option of the same class that was added before is replaced. */
    public void addOption(AttachOption option) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getClass() == option.getClass()) {
                options.set(i, option);
                return;
            }
        }
        options.add(option);
    }

    /** Starts a new touch on the span: the options of an earlier touch are dropped. */
    public void begin() {
        options.clear();
    }

    /** Ends the touch on the span: a long-press UI that is showing is dismissed. */
    public void end() {
        if (!showing) {
            return;
        }
        showing = false;
        EditText shownIn = editText;
        Object shownData = data;
        editText = null;
        data = null;
        if (stateListener != null) {
            stateListener.onDismiss(shownIn, shownData);
        }
    }

    /** Shows the span's long-press UI in the edit text at the span-local point (x, y). */
    public void startLongPress(EditText editText, Object span, int x, int y, Object data) {
        this.editText = editText;
        this.data = data;
        showing = true;
        if (stateListener != null) {
            stateListener.onShow(editText, data);
        }
    }
}
