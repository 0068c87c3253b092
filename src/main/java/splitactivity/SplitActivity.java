package splitactivity;

import com.vivo.rxui.view.splitview.impl.SplitView;

/**
 * An activity that shows its list and its editor side by side in a split view; null when it has
 * none.
 */
public interface SplitActivity {
    SplitView getSplitView();
}
