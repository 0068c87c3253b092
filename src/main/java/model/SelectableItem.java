package model;

/**
 * A row of a list that can be selected in edit mode: the row's data and whether it is selected.
 */
public class SelectableItem {
    public Object mData;
    public boolean isSelected;

    public SelectableItem() {
    }

    public SelectableItem(Object data) {
        this.mData = data;
    }

    public Object getData() {
        return mData;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
