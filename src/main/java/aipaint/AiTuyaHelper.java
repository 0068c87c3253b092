package aipaint;

import android.content.Context;
import android.widget.Toast;

import com.android.notes.R;

/**
 * Takes the touches on the pages while the AI paints: the first two touches are the steps of
 * reading the sketch (its scans), and while a painting is being made the user is told to wait.
 */
public class AiTuyaHelper {
    private final Context context;
    private int scanCount;

    public AiTuyaHelper(Context context) {
        this.context = context;
    }

    public int getScanCount() {
        return scanCount;
    }

    /** A touch while the AI is painting: it is held back, and the user is told. */
    public void handleBusyTouch() {
        Toast.makeText(context, R.string.handwritten_ai_paint_create, Toast.LENGTH_SHORT).show();
    }

    /** A touch made after scanCount scans is the next scan. */
    public void handleTouch(int scanCount) {
        this.scanCount = scanCount + 1;
    }
}
