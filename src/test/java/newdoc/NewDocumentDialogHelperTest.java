/*
 * Drives NewDocumentDialogHelper end to end under Robolectric. Clicking the popup's first item
 * starts a create-document request, and the test answers it with a content URI whose output stream
 * it registered. It then waits for the helper to close that stream and parses the written bytes as
 * a Word document. The latch links the write to the assertions.
 */
package newdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListPopupWindow;

import androidx.fragment.app.FragmentActivity;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewDocumentDialogHelperTest {

    @Test
    public void aNewWordDocumentGetsABlankDocumentWritten() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        Uri created = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ANotes.docx");
        CountDownLatch closed = new CountDownLatch(1);
        // close only counts down and never drops the buffer, so toByteArray still returns
        // everything written after the helper closes the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.countDown();
            }
        };
        // Anything the helper writes through the content resolver to this URI lands in out.
        shadowOf(activity.getContentResolver()).registerOutputStream(created, out);

        NewDocumentDialogHelper helper = new NewDocumentDialogHelper(anchor, activity);
        helper.show(0, null);
        ((ListPopupWindow) ReflectionHelpers.getField(helper, "popup")).performItemClick(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // Returning RESULT_OK with the created URI as data is what makes the helper write; the
        // latch wait below allows for that write finishing after this call returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(created));

        assertTrue(closed.await(10, TimeUnit.SECONDS));
        // A blank document must still parse as a valid Word file, and it holds no paragraphs.
        assertTrue(new XWPFDocument(new ByteArrayInputStream(out.toByteArray())).getParagraphs().isEmpty());
    }
}
