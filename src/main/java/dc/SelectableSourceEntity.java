package dc;

import ag.SearchEntity;

/**
 * A search result that can be the selected source of an AI answer.
 */
public interface SelectableSourceEntity extends SearchEntity {
    long getSelectId();

    Boolean isSelect();

    void setSelect(boolean select);
}
