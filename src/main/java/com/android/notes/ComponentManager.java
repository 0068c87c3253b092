/*
 * Keeps one manager per slot in a static registry: getManager, create and Applier.getApplier all
 * return the same instance, creating it on first request and re-pointing its host at any non-null
 * fragment passed. Saving writes span ranges through appendSpans and restoring reads them back
 * through applySpans; releaseAll clears the hosts and the registry so later calls make new
 * managers.
 */
package com.android.notes;

import android.text.Editable;
import android.text.Spanned;
import android.util.SparseArray;
import android.widget.EditText;

import com.android.notes.span.NotesNormalSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.table.component.TableComponentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Components of the note text that save their spans into the font style record and restore them
 * from it. Slot 0 is the default component (normal spans), slot 1 the table component. One
 * manager per slot lives until releaseAll.
 */
public abstract class ComponentManager {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TABLE = 1;

    /**
     * Shared by all callers; reads and writes go through the synchronized static methods.
     */
    private static final SparseArray<ComponentManager> MANAGERS = new SparseArray<>();

    /**
     * The editor page the component works in; null when used outside an editor.
     */
    protected NotesBaseFragment host;

    private Object data;

    public static synchronized ComponentManager getManager(int type, NotesBaseFragment fragment) {
        ComponentManager manager = MANAGERS.get(type);
        if (manager == null) {
            // Any type other than TYPE_TABLE, not only TYPE_DEFAULT, gets a default manager stored
            // under that type.
            manager = type == TYPE_TABLE ? new TableComponentManager() : new DefaultComponentManager();
            MANAGERS.put(type, manager);
        }
        if (fragment != null) {
            manager.attach(fragment);
        }
        return manager;
    }

    public static ComponentManager create(int type, NotesBaseFragment fragment) {
        return getManager(type, fragment);
    }

    public static synchronized void releaseAll() {
        for (int i = 0; i < MANAGERS.size(); i++) {
            // Hosts are cleared so a manager still held elsewhere no longer points at its
            // fragment.
            MANAGERS.valueAt(i).host = null;
        }
        MANAGERS.clear();
    }

    public boolean attach(NotesBaseFragment fragment) {
        if (fragment == null) {
            return false;
        }
        // The last attached fragment replaces the earlier host.
        host = fragment;
        return true;
    }

    public Object getState() {
        return data;
    }

    public Object getData() {
        return getState();
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Placeholder texts the component writes into the note text.
     */
    public List<String> getNames() {
        return new ArrayList<>();
    }

    public int[] getSelectionRange(EditText et) {
        return new int[]{-1, -1};
    }

    public void handleSpan(SpanCountProvider spanCountProvider) {
    }

    public SpanCountProvider findSpan(Editable editable, int startPos) {
        return null;
    }

    public String serialize(Editable editable) {
        return null;
    }

    /**
     * Appends one "/"-separated segment: the name, then start and end of every span relative to
     * start.
     */
    public StringBuffer appendSpans(StringBuffer stringBuffer, SpanCountProvider[] spans, String name, int start, int end, Editable editable) {
        if (spans == null || spans.length == 0) {
            return stringBuffer;
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.append("/");
        }
        stringBuffer.append(name == null ? "" : name).append(",");
        for (SpanCountProvider span : spans) {
            // Span bounds are clipped to start..end and stored relative to start; e.g. start 10,
            // end 20 and a span over 8..15 with name "a" append "a,0,5,".
            int spanStart = Math.max(editable.getSpanStart(span), start);
            int spanEnd = Math.min(editable.getSpanEnd(span), end);
            stringBuffer.append(spanStart - start).append(",").append(spanEnd - start).append(",");
        }
        return stringBuffer;
    }

    public abstract void applySpans(int offset, String segment, Editable editable, int stat);

    /**
     * Restores what appendSpans wrote for normal spans.
     */
    public static class DefaultComponentManager extends ComponentManager {
        @Override
        public void applySpans(int offset, String segment, Editable editable, int stat) {
            if (segment == null || editable == null) {
                return;
            }
            // Field 0 is the name and the rest are start, end pairs; split drops the trailing
            // empty field after the final comma, so "a,0,5," gives three fields and one pair.
            String[] fields = segment.split(",");
            for (int i = 1; i + 1 < fields.length; i += 2) {
                try {
                    int start = Integer.parseInt(fields[i].trim()) + offset;
                    int end = Integer.parseInt(fields[i + 1].trim()) + offset;
                    // Ranges outside the text, empty or reversed ranges, and ranges where getSpans
                    // already finds a NotesNormalSpan are skipped; e.g. offset 10 turns the pair
                    // 0,5 into 10..15.
                    if (start < 0 || end > editable.length() || start >= end
                            || editable.getSpans(start, end, NotesNormalSpan.class).length > 0) {
                        continue;
                    }
                    NotesNormalSpan span = new NotesNormalSpan(editable.subSequence(start, end).toString());
                    editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (NumberFormatException e) {
                    // A field that is not a number ends the whole segment; spans set before it
                    // stay.
                    return;
                }
            }
        }
    }

    /**
     * The manager that restores segments of a slot.
     */
    public static class Applier {
        public static ComponentManager getApplier(int type, NotesBaseFragment fragment) {
            return getManager(type, fragment);
        }
    }
}
