/*
 * Hosts a note preview screen in a fragment container, choosing the fragment from the "come_type"
 * intent extra and finishing at once for any other value. It registers with the event bus in
 * onCreate and unregisters in onDestroy, so delete events that arrive while it lives become note
 * deletions or recycle moves. It records the UI mode at creation, and when a configuration change
 * alters that mode it releases the handwriting manager and finishes instead of rebuilding the
 * screen.
 */
package com.android.notes;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.ui.page.HandwrittenNotePreviewListFragment;
import com.android.notes.handwritten.utils.HandwrittenManager;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.IntentExtras;
import com.android.notes.utils.LogUtils;

import annotation.Keep;

import eventbus.EventBus;

public class NoteCommonActivity extends FragmentActivity {
    /**
     * Holds the uiMode seen at creation or at the last change, for comparison in
     * onConfigurationChanged.
     */
    private int lastUiMode;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a uiMode change, such as switching night mode, ends the activity; other
        // configuration changes keep it running.
        if (this.lastUiMode != configuration.uiMode) {
            this.lastUiMode = configuration.uiMode;
            HandwrittenManager.getInstance().release();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        setContentView(2131493217);
        // Captured here so the first onConfigurationChanged compares against the mode the screen
        // was built with.
        this.lastUiMode = getResources().getConfiguration().uiMode;
        // A missing extra defaults to "", which matches neither branch below, so the activity
        // finishes.
        String comeType = IntentExtras.getStringExtra(getIntent(), "come_type", "");
        if ("review_handwritten_note".equals(comeType)) {
            // The "note" extra defaults to null when absent and is handed to the fragment
            // unchanged.
            HandwrittenNotePreviewListFragment newInstance = HandwrittenNotePreviewListFragment.newInstance((NoteHandwrittenBean) IntentExtras.getParcelableExtra(getIntent(), "note", null));
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager != null) {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentFrame, newInstance).commit();
            }
        } else if ("review_nosupport_note".equals(comeType)) {
            NoteHandwrittenBean noteHandwrittenBean = (NoteHandwrittenBean) IntentExtras.getParcelableExtra(getIntent(), "note", null);
            // Puts the note under the same "note" key so the factory-made fragment can read it
            // from its arguments.
            Bundle arguments = new Bundle();
            arguments.putParcelable("note", noteHandwrittenBean);
            Fragment previewFragment = PreviewFragmentFactory.newInstance();
            previewFragment.setArguments(arguments);
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().replace(R.id.fragmentFrame, previewFragment).commit();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TuyaManager.getInstance().unregister(this);
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.i("NoteCommonActivity", "hasFocus:" + hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveHandwrittenDeleteEvent(HandwrittenDeleteEvent handwrittenDeleteEvent) {
        int type = handwrittenDeleteEvent.getType();
        // Type 1 deletes the note outright and type 3 moves it to the recycle bin, both keyed by
        // the event's guid and id; any other type is ignored.
        if (1 == type) {
            NoteDeleteHelper.deleteNote(this, handwrittenDeleteEvent.getGuid(), handwrittenDeleteEvent.getId());
        } else if (3 == type) {
            NoteDeleteHelper.moveNoteToRecycle(this, handwrittenDeleteEvent.getGuid(), handwrittenDeleteEvent.getId());
        }
    }
}
