/*
 * Opens a floating action mode over a card span that offers copy and delete, both acting on the
 * text range start to end. Each item first passes a fresh operation object to the filter, and runs
 * only if the filter is null or accepts it. The holder keeps at most one mode it started: a new
 * call finishes the previous one, and the destroy callback clears the field only when it is still
 * that mode. The parts list is filled separately and only reports whether any content exists.
 */
package spanmenu;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.notes.R;
import com.android.notes.span.base.SpanDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import spanaction.SpanOperation;
import spanpart.SpanPart;

/**
 * The menu a card span opens in its editor on a long press: a floating action mode over the card
 * with copy and delete, each of which the span may refuse (the filter) before it runs on the
 * card's range of the text.
 */
public class ContentLayoutHolder {

    private static final int ITEM_COPY = 1;
    private static final int ITEM_DELETE = 2;

    /**
     * Non-null only while a mode started here is open.
     */
    private ActionMode actionMode;
    private final List<SpanPart> parts = new ArrayList<>();

    /** Adds a part of the card's content. */
    public void addPart(SpanPart part) {
        parts.add(part);
    }

    /** Whether the card has any content part. */
    public boolean hasContent() {
        return !parts.isEmpty();
    }

    /** Whether the card's menu is open. */
    public boolean isShowing() {
        return actionMode != null;
    }

    public void showActionMode(final EditText editText, final SpanDataProvider span, final int start,
            final int end, final Predicate<SpanOperation> filter) {
        // Finishing the old mode keeps a single menu open; its destroy callback runs before the
        // field is reassigned below.
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = editText.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, ITEM_COPY, 0, android.R.string.copy);
                menu.add(Menu.NONE, ITEM_DELETE, 1, R.string.delete);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu never changes after creation, so preparing reports no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The range was captured when the menu opened and the text may have changed since:
                // start 5 and end 12 against a length of 10 just closes the menu.
                int length = editText.getEditableText().length();
                if (start < 0 || end > length || start >= end) {
                    mode.finish();
                    return true;
                }
                if (item.getItemId() == ITEM_COPY) {
                    // A refused copy leaves the text untouched, but the menu still closes.
                    if (filter == null || filter.test(new CopyOperation())) {
                        // Selecting the range first lets the edit text's own copy action do the
                        // clipboard work.
                        editText.setSelection(start, end);
                        editText.onTextContextMenuItem(android.R.id.copy);
                    }
                } else if (item.getItemId() == ITEM_DELETE) {
                    if (filter == null || filter.test(new DeleteOperation("file", false))) {
                        editText.getEditableText().delete(start, end);
                    }
                } else {
                    // Unknown items are left unhandled and the mode stays open.
                    return false;
                }
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The identity check keeps a stale mode's destroy from clearing a newer one.
                if (actionMode == mode) {
                    actionMode = null;
                }
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // Places the toolbar over the card, falling back to the default rect when the
                // bounds are null or empty.
                Rect bounds = span.getRealBounds();
                if (bounds != null && !bounds.isEmpty()) {
                    outRect.set(bounds);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }
        }, ActionMode.TYPE_FLOATING);
    }
}
