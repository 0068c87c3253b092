package batch;

import android.app.Activity;
import android.content.Intent;

import com.android.notes.handwritten.ui.page.HandwrittenBatchSelectActivity;

/**
 * Opens the page picker of a handwritten note for sharing (action 0) or exporting (1) some of its
 * pages, on phones, foldables and flips.
 */
public class BatchOperator {
    private final Activity activity;

    public BatchOperator(Activity activity, Object host, int deviceType) {
        this.activity = activity;
    }

    public void showBatchSelect(int actionType, String guid, String noteType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HandwrittenBatchSelectActivity.launch(activity, actionType, guid, 0, 0, noteType);
    }

    /** The picker is a screen of its own; nothing stays open here. */
    public void dismiss() {
    }
}
