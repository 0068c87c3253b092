package blur;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.toolbar.VToolbar;

/**
 * The divider under a list's toolbar: it shows once the list is scrolled away from its top, and
 * each scroll offset is handed on (to the list's fast scroller).
 */
public class DividerBlurHelper {

    public interface OnScrollOffsetListener {
        void onScrollOffset(float offset);
    }

    public void setup(Activity activity, final VToolbar toolbar, android.view.View scrollLayout,
            RecyclerView recyclerView, final OnScrollOffsetListener listener) {
        toolbar.setTitleDividerVisibility(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                int offset = rv.computeVerticalScrollOffset();
                toolbar.setTitleDividerVisibility(offset > 0);
                if (listener != null) {
                    listener.onScrollOffset(offset);
                }
            }
        });
    }
}
