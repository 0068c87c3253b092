/*
 * Draws a to-do row in the shared search result layout, with the title hidden and the content
 * shown as a snippet that highlights the current keyword.
 */
package ac;

import com.android.notes.R;
import com.android.notes.search.data.entity.SearchToDoEntity;
import com.android.notes.widget.SearchTextSnippet;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * A to-do found by the search: its text, the keyword highlighted.
 */
public class TodoCardProvider extends BaseCardProvider {
    @Override
    public int h() {
        return 1;
    }

    @Override
    public int i() {
        return R.layout.search_result_item;
    }

    @Override
    public void b(BaseViewHolder helper, Object item) {
        // The layout is shared with note rows, which may show the title view, so it is hidden
        // again on every bind.
        helper.setGone(R.id.search_item_title, true);
        SearchTextSnippet content = helper.getView(R.id.search_item_content);
        content.setSearchText(((SearchToDoEntity) item).getContent(), searchText, false);
    }
}
