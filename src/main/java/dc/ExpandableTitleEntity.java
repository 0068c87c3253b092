/*
 * Groups search results under a title row that starts expanded and holds its group's results as
 * child entries.
 */
package dc;

import ag.SearchEntity;

import bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The title of a group of results (notes, to-dos, files); expanded it shows the group's items.
 */
public class ExpandableTitleEntity extends BaseBean implements SearchEntity {
    private final String title;
    /**
     * The getter hands out the live list, and the setter swaps the reference rather than copying
     * the new list's items.
     */
    private List<SearchEntity> childNode = new ArrayList<>();
    /**
     * A new title starts expanded, so its items show until it is collapsed.
     */
    private boolean expanded = true;

    public ExpandableTitleEntity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<SearchEntity> getChildNode() {
        return childNode;
    }

    public void setChildNode(List<SearchEntity> childNode) {
        this.childNode = childNode;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Every title returns the same type, whatever group it heads.
     */
    @Override
    public int getItemType() {
        return 3;
    }
}
