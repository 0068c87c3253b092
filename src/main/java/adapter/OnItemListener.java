package adapter;

import model.SelectableItem;

/**
 * Told when a row of a selectable list is tapped outside edit mode.
 */
public interface OnItemListener {
    void onItemClick(SelectableItem item, int position);
}
