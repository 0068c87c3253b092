package com.android.notes.widget.common.list.animation;

/**
 * Marks a list row whose content the ListAnimationHelper slides when the list enters or leaves
 * its edit (multi-select) mode.
 */
public interface ListItemAnimatable {
}
