/*
 * Exercises PopupManager's consent gate under Robolectric. With PrivacyUtils in basic mode,
 * showIfNeeded shows an AlertDialog instead of running the callback. Pressing the dialog's
 * positive button then runs the callback once and leaves the app in full mode, after which
 * showDialogIfNeeded returns false. The cleanup closes popups and clears the static cached state,
 * so the mode set here does not carry into other tests.
 */
package popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.notes.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** In basic mode a full-service feature asks first; agreeing switches to full mode and runs it. */
@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    /** The auth state is cached in a static; other tests start from the stored preferences again. */
    @After
    public void forgetCachedAuthState() throws Exception {
        PopupManager.dismissAll();
        // authState is private, so reflection clears it; passing null as the target works because
        // the field is static.
        Field cached = PrivacyUtils.class.getDeclaredField("authState");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void basicModeAsksAndAgreeingRunsTheFeatureInFullMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyUtils.setAuthState(activity, PrivacyUtils.AuthState.BASIC_MODE);
        AtomicInteger runs = new AtomicInteger();

        // true means a dialog was shown instead, so the callback has not run yet and the count is
        // still zero.
        assertTrue(PopupManager.getInstance().showIfNeeded(activity, (d, w) -> runs.incrementAndGet(), null, 5));
        assertEquals(0, runs.get());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click may post work to the main looper; idling runs it before the count and mode are
        // checked.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, runs.get());
        assertTrue(PrivacyUtils.isFullMode(activity));
        // Now in full mode, no consent is needed, so this returns false.
        assertFalse(PopupManager.getInstance().showDialogIfNeeded(activity, (d, w) -> runs.incrementAndGet()));
    }
}
