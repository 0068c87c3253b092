/*
 * Builds the two row providers that every search card shares, one for notes and one for group
 * titles. Each returns a fixed number from h and a row layout from i, and fills a row in b from
 * the item it gets. The factory keeps no state, so every call returns a new provider whose keyword
 * stays empty until setSearchText is called.
 */
package ac;

import com.android.notes.R;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.widget.SearchTextSnippet;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import dc.ExpandableTitleEntity;

/**
 * The providers of the results that the search cards share: notes and group titles.
 */
public final class CardProviderFactory {

    /**
     * Private, so the class is used only through its static methods.
     */
    private CardProviderFactory() {
    }

    public static BaseCardProvider createNotesProvider() {
        return new NotesProvider();
    }

    public static BaseCardProvider createTitleProvider() {
        return new TitleProvider();
    }

    /** A note: its title and text, the keyword highlighted. */
    private static final class NotesProvider extends BaseCardProvider {
        @Override
        public int h() {
            return 0;
        }

        @Override
        public int i() {
            return R.layout.search_result_item;
        }

        @Override
        public void b(BaseViewHolder helper, Object item) {
            NotesCardBean note = (NotesCardBean) item;
            // A null title is drawn as an empty string, and that empty string also hides the title
            // view on the next line.
            String title = note.getNotesTitle() == null ? "" : note.getNotesTitle();
            SearchTextSnippet titleView = helper.getView(R.id.search_item_title);
            titleView.setSearchText(title, searchText, false);
            helper.setGone(R.id.search_item_title, title.isEmpty());
            SearchTextSnippet content = helper.getView(R.id.search_item_content);
            // An encrypted note's text is never drawn: its content snippet gets an empty string,
            // so the row shows at most the title.
            content.setSearchText(note.isEncrypted() ? "" : note.getNotesNoTagContent(), searchText, false);
        }
    }

    /** The title of a group of results. */
    private static final class TitleProvider extends BaseCardProvider {
        @Override
        public int h() {
            return 3;
        }

        @Override
        public int i() {
            return R.layout.search_result_item;
        }

        @Override
        public void b(BaseViewHolder helper, Object item) {
            // The title row reuses the search result layout and hides its content view, so only
            // the group title shows.
            helper.setText(R.id.search_item_title, ((ExpandableTitleEntity) item).getTitle());
            helper.setGone(R.id.search_item_content, true);
        }
    }
}
