package cloudlist;

import wc.ItemSelector;

/** A cloud list page that keeps the chosen rows of its adapter. */
public interface CloudItemListener extends ItemSelector {
}
