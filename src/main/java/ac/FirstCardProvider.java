/*
 * Fills the AI answer card from a SearchAIEntity. It shows the summary, or a fixed no-answer
 * string when the summary is null or empty. It also shows a plural-aware count of the entity's
 * more-source entries.
 */
package ac;

import android.app.Activity;
import android.text.TextUtils;

import com.android.notes.R;
import com.android.notes.search.data.entity.SearchAIEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The first card of the results: the AI search's answer, with how many sources it drew on.
 */
public class FirstCardProvider extends BaseCardProvider {
    /**
     * Used only to read the no-answer string and the plural resource.
     */
    private final Activity activity;

    public FirstCardProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int h() {
        return 4;
    }

    @Override
    public int i() {
        return R.layout.ai_search_card_item;
    }

    @Override
    public void b(BaseViewHolder helper, Object item) {
        SearchAIEntity entity = (SearchAIEntity) item;
        String summary = entity.getSummary();
        helper.setText(R.id.ai_search_summary, TextUtils.isEmpty(summary)
                ? activity.getString(R.string.ai_search_no_answer) : summary);
        // A null source list counts as zero, and zero hides the count line; with three sources the
        // plural string is picked and formatted with 3.
        int sources = entity.getMoreSourceData() == null ? 0 : entity.getMoreSourceData().size();
        helper.setText(R.id.ai_search_sources, activity.getResources().getQuantityString(
                R.plurals.ai_search_sources, sources, sources));
        helper.setGone(R.id.ai_search_sources, sources == 0);
    }
}
