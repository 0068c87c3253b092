package com.android.notes;

import java.util.List;

/**
 * The placeholder texts of a component (see ComponentManager.getNames), which previews strip from
 * the note text.
 */
public class ContentFilter {
    private final ComponentManager manager;

    private ContentFilter(ComponentManager manager) {
        this.manager = manager;
    }

    public static ContentFilter getInstance(int type, NotesBaseFragment fragment) {
        return new ContentFilter(ComponentManager.getManager(type, fragment));
    }

    public List<String> getFilterList() {
        return manager.getNames();
    }
}
