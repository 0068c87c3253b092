package com.android.notes.templet.viewdata;

import java.util.List;

/**
 * Span data whose tag-free text is made of separate fields (title, date, paragraphs).
 */
public interface TagFilterable {

    List<String> filterAllTagList();
}
