package ac;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * Draws one kind of search result; it knows the keyword to highlight and whether it draws inside
 * the AI answer's card.
 */
public abstract class BaseCardProvider extends BaseItemProvider {
    protected String searchText = "";
    protected boolean inAISearchCard;

    public void setSearchText(String searchText) {
        this.searchText = searchText == null ? "" : searchText;
    }

    public void setInAISearchCard(boolean inAISearchCard) {
        this.inAISearchCard = inAISearchCard;
    }
}
