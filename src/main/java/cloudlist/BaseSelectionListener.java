package cloudlist;

import model.SelectableItem;
import wc.ItemAction;

/** A screen that follows the selection of a cloud list: which item changed and how many are chosen. */
public interface BaseSelectionListener extends ItemAction {
    void onItemSelected(SelectableItem item, int count);
}
