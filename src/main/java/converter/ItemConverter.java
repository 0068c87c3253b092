/*
 * Sorts a copy of the given documents by the chosen order, then wraps each one in a list row; any
 * order number other than 1, 2 or 3 falls back to the newest-modified-first order.
 */
package converter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import model.DocumentEntry;
import model.DocumentItem;

/**
 * Turns documents into the rows of a documents list, in the chosen sort order: 0 modified
 * newest first, 1 modified oldest first, 2 created newest first, 3 by name.
 */
public class ItemConverter {
    private final int sortOrder;

    public ItemConverter(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<DocumentEntry> convert(List<DocumentItem> items) {
        // The caller's list is copied so sorting never reorders it; a null list fails here.
        List<DocumentItem> sorted = new ArrayList<>(items);
        Comparator<DocumentItem> order;
        switch (sortOrder) {
            case 1:
                order = Comparator.comparingLong(DocumentItem::getModifiedTime);
                break;
            case 2:
                order = Comparator.comparingLong(DocumentItem::getCreatedTime).reversed();
                break;
            case 3:
                // Names compare without regard to case, each title taken by its string form.
                order = Comparator.comparing(item -> String.valueOf(item.getTitle()), String.CASE_INSENSITIVE_ORDER);
                break;
            default:
                order = Comparator.comparingLong(DocumentItem::getModifiedTime).reversed();
                break;
        }
        // List.sort is stable, so documents with equal times or names keep the order they came in.
        sorted.sort(order);
        // The rows follow the sorted order one for one, so the row at position n is the nth sorted
        // document.
        List<DocumentEntry> entries = new ArrayList<>();
        for (DocumentItem item : sorted) {
            entries.add(new DocumentEntry(item));
        }
        return entries;
    }
}
