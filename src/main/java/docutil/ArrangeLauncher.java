package docutil;

import android.content.Context;
import android.content.Intent;

import com.vivo.camerascan.CameraScanActivity;

/**
 * Opens the picture arrange entry of the documents tab: the document scanner, which takes the
 * pages to arrange.
 */
public final class ArrangeLauncher {
    private ArrangeLauncher() {
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CameraScanActivity.class);
        intent.putExtra("from_activity", "documents");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
