package docfilter;

import model.DocumentItem;

/**
 * Which documents a documents list shows, beyond its category (for example those of a search).
 */
public interface DocumentFileFilter {
    boolean accept(DocumentItem item);
}
