package listener;

import android.view.View;

import model.RecommendItem;

/**
 * Told when a recommendation of the writing panel is tapped.
 */
public interface RecommendClickListener {
    void onRecommendClick(RecommendItem item, View view);
}
