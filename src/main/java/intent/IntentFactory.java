package intent;

import android.content.Intent;

import com.android.notes.utils.SimpleModeUtils;

/**
 * Intents the settings and editor start, and the mode they are built for.
 */
public class IntentFactory {
    private static final IntentFactory INSTANCE = new IntentFactory();

    private IntentFactory() {
    }

    public static IntentFactory getInstance() {
        return INSTANCE;
    }

    /** Simple mode (the basic, offline service); see {@link SimpleModeUtils}. */
    public boolean isSimpleMode() {
        return SimpleModeUtils.isEnabled();
    }

    /** The system share sheet for a text, under the given title. */
    public Intent createShareIntent(String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, title);
    }
}
