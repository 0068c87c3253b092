package scroll;

import com.android.notes.widget.InterceptTouchListener;

/** A layout whose touches go first to the listeners added to it (widget/fastscroll). */
public interface ScrollableContainer {
    void addListener(InterceptTouchListener listener);

    void removeListener(InterceptTouchListener listener);
}
