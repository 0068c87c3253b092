package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.share.FileType;
import com.android.notes.utils.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J1: sharing a note as a picture sends the rendered image to the chosen app as a file provider URI. */
@RunWith(RobolectricTestRunner.class)
public class NotesSharePreviewActivityTest {

    private static Intent started(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static Activity preview(String voiceTarget) {
        ShadowStatFs.registerStats(FileUtils2.getInstance(RuntimeEnvironment.getApplication()).getPhonePath(), 100_000, 50_000, 50_000);
        NoteInfo note = new NoteInfo(RuntimeEnvironment.getApplication());
        note.setTag("Trip");
        note.setContent("passport, tickets");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesSharePreviewActivity.class)
                .putExtra("noteInfo", note).putExtra("fileType", FileType.PIC).putExtra("isForShare", true)
                .putExtra("voice_share_target", voiceTarget);
        Activity activity = Robolectric.buildActivity(NotesSharePreviewActivity.class, intent).setup().get();
        activity.findViewById(R.id.shared_bitmap_layout).layout(0, 0, 720, 1280);
        activity.findViewById(R.id.share_btn).performClick();
        return activity;
    }

    @Test
    public void thePictureGoesToTheShareSheetAsAContentUri() throws Exception {
        Intent chooser = started(preview(null));

        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.android.notes.fileprovider", stream.getAuthority());
    }

    @Test
    public void aVoiceTargetOpensThatAppDirectly() throws Exception {
        Intent send = started(preview("com.tencent.mobileqq"));

        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
