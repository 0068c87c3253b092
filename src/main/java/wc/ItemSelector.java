package wc;

/** Hears that a row of a selectable list was checked or unchecked. */
public interface ItemSelector {
    void onItemChanged(Object item);
}
