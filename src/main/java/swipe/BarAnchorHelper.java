package swipe;

import com.android.notes.slide.helper.SlideViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the bound rows of a list whose check column slides in (multi-select), so that all of them
 * can be reached at once: stopping runs each row's slide back closed at once, resuming applies
 * each row's recorded slide state without animation.
 */
public class BarAnchorHelper {
    public final Set<SlideViewHolder> listViewHolder = new HashSet<>();

    public void addViewHolder(SlideViewHolder holder) {
        if (holder != null) {
            listViewHolder.add(holder);
        }
    }

    public void removeViewHolder(SlideViewHolder holder) {
        listViewHolder.remove(holder);
    }

    public void clear() {
        listViewHolder.clear();
    }

    public void stop() {
        for (SlideViewHolder holder : new ArrayList<>(listViewHolder)) {
            holder.cancelSlideAnimation();
        }
    }

    public void resume() {
        for (SlideViewHolder holder : new ArrayList<>(listViewHolder)) {
            holder.onSlideToggle();
        }
    }
}
