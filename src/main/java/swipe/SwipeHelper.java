package swipe;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.slide.helper.SlideViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The rows whose check column slides in for edit mode, kept (weakly) from their creation, so that
 * a list switching edit mode slides all of its rows at once, also those not rebound.
 */
public class SwipeHelper {
    private static final Set<SlideViewHolder> ROWS = Collections.newSetFromMap(new WeakHashMap<>());

    public static void register(SlideViewHolder holder) {
        if (holder != null) {
            ROWS.add(holder);
        }
    }

    /** Slides the check column of every row of adapter in (open) or out. */
    public static void slideAll(RecyclerView.Adapter<?> adapter, boolean open) {
        for (SlideViewHolder holder : new ArrayList<>(ROWS)) {
            if (holder.getBindingAdapter() != adapter) {
                continue;
            }
            if (open) {
                holder.startSlideAnimation();
            } else {
                holder.resetSlide();
            }
        }
    }
}
