package c8;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.ui.page.widget.TextBoxEditView;

/**
 * The small bar shown over a selected text box of a page, in the page's main group: for a box
 * that can be edited the edit bar, which locks it in place; for a locked box the lock bar, which
 * unlocks it. One bar at a time; it goes when the box is edited, moved or closed.
 */
public class BarController {

    /** How the host places the bar: over its box, in the main group's coordinates. */
    public interface BarAnchorHelper {
    }

    private final Context context;
    private final ViewGroup mainGroup;
    private BarAnchorHelper barAnchorHelper;
    private TextView bar;
    private boolean lockBar;

    public BarController(Context context, ViewGroup mainGroup) {
        this.context = context;
        this.mainGroup = mainGroup;
    }

    public void setBarAnchorHelper(BarAnchorHelper barAnchorHelper) {
        this.barAnchorHelper = barAnchorHelper;
    }

    public void showEditBar(TextBoxEditView box) {
        show(box, false);
    }

    public void showLockBar(TextBoxEditView box) {
        show(box, true);
    }

    public boolean isEditBarShowing() {
        return bar != null && !lockBar;
    }

    public boolean isLockBarShowing() {
        return bar != null && lockBar;
    }

    public void dismiss() {
        if (bar != null) {
            mainGroup.removeView(bar);
            bar = null;
        }
    }

    private void show(TextBoxEditView box, boolean locked) {
        if (mainGroup == null) {
            return;
        }
        if (bar == null) {
            bar = new TextView(context);
            bar.setBackgroundColor(Color.DKGRAY);
            bar.setTextColor(Color.WHITE);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            bar.setPadding(padding, padding, padding, padding);
            mainGroup.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        lockBar = locked;
        bar.setText(locked ? R.string.handwritten_scale_unlock_description : R.string.handwritten_scale_lock_description);
        bar.setOnClickListener(v -> {
            box.setIsLock(!locked);
            show(box, !locked);
        });
        // Over the box, where it stands in the main group.
        int[] boxLocation = new int[2];
        int[] groupLocation = new int[2];
        box.getLocationOnScreen(boxLocation);
        mainGroup.getLocationOnScreen(groupLocation);
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bar.setX(Math.max(0, boxLocation[0] - groupLocation[0]));
        bar.setY(Math.max(0, boxLocation[1] - groupLocation[1] - bar.getMeasuredHeight()));
    }
}
