package selectadapter;

/**
 * Told when a row of a {@link SelectableAdapter} is selected or unselected in edit mode; data is
 * the row's data.
 */
public interface SelectionChangeListener {
    void onSelectionChanged(Object data);
}
