package bc;

import ag.SearchEntity;

/**
 * Told of a tap on a search result: its position, the result and what the list adds to it.
 */
public interface SearchItemClickListener {
    void onItemClick(int position, SearchEntity entity, Object extra);
}
