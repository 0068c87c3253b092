package gridrule;

import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.responsive.grid.controller.GridRule;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the grid rule of each grid-aware view. A view gets its rule when its attributes are
 * parsed at inflation: the library's default rule (measured against the window, one column).
 */
public class GridRuleManager {

    private static final GridRuleManager INSTANCE = new GridRuleManager();

    private final Map<View, GridRule> rules = Collections.synchronizedMap(new WeakHashMap<>());

    public static GridRuleManager getInstance() {
        return INSTANCE;
    }

    public void parseGridAttr(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (view != null && !rules.containsKey(view)) {
            rules.put(view, new GridRule());
        }
    }

    /** The view's rule, or null for a view whose attributes were never parsed. */
    public GridRule getGridRule(View view) {
        return view == null ? null : rules.get(view);
    }
}
