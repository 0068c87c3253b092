package grid;

import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.responsive.grid.controller.GridRule;

/**
 * Stand-in for the vendor library's responsive-grid registry. The grid attributes are a vendor
 * theme's; no view here declares them, so no view has a grid rule.
 */
public final class GridRuleManager {
    private static final GridRuleManager INSTANCE = new GridRuleManager();

    public static GridRuleManager getInstance() {
        return INSTANCE;
    }

    public GridRule getGridRule(View view) {
        return null;
    }

    public void parseAttrs(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }
}
