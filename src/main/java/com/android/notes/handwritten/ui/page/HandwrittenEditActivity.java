/*
 * Hosts the handwritten note editor fragment and handles the window-level work around it:
 * navigation-bar insets, an optional smart-wake hold released on screen off or destroy, pause and
 * focus state, and a refresh when the UI mode changes. The note, paper size and entry extras are
 * copied from the intent into the fragment's arguments, and without a note the activity finishes
 * at once. onDestroy removes the fragment and releases the editor session, caches and screen-on
 * helper.
 */
package com.android.notes.handwritten.ui.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.handwritten.utils.DocumentLoader;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AppHolder;
import com.android.notes.utils.ActivityStateUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.InputMethodUtils;
import com.android.notes.utils.SmartWakeUtils;
import com.android.notes.utils.ScreenOnUtils;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;

import java.util.List;

import broadcast.BroadcastSender;

import session.EditSessionManager;

public class HandwrittenEditActivity extends HoverFragmentActivity {
    private static final String TAG = "HandwrittenEditActivity";
    private HandwrittenNoteEditorFragment handwrittenNoteEditorFragment;
    private CloudSecondPageHoverHelper hoverEventHelper;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * Set from the "is_smart_wake" extra; cleared by the screen-off receiver after it releases the
     * hold, so onDestroy does not release it a second time.
     */
    private boolean isSmartWake;
    /**
     * Tracks whether onPause has run since the last onResume, so a regained window focus does not
     * mark the activity resumed while it is paused.
     */
    private boolean isPause = false;
    /**
     * The UI mode at creation or at the last change, compared in onConfigurationChanged.
     */
    private int mUiMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenOnUtils.attach(this);
        InputMethodUtils.setBarColor(this, getResources().getColor(R.color.transparent));

        setContentView(R.layout.handwritten_activity_edit);

        // Navigation-bar insets become left, right and bottom padding on the decor view, while the
        // top padding is kept, so content stays clear of the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
            androidx.core.graphics.Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(navigationBars.left, v.getPaddingTop(), navigationBars.right, navigationBars.bottom);
            return insets;
        });

        NoteHandwrittenBean noteHandwrittenBean = getIntent().getParcelableExtra("note");
        boolean shareWay = getIntent().getBooleanExtra("key_from_share_way",false);
        // The receiver is registered before the null check, so onDestroy's unregister call still
        // finds a registered receiver when the activity finishes early.
        registerScreenOffReceiver();
        if (noteHandwrittenBean == null) {
            LogUtils2.error(TAG, "initData: getArguments() == null");
            finish();
            return;
        }

        // Without the extra, the entry time defaults to now.
        long enterHandWrittenMills = getIntent().getLongExtra("enter_hand_written_mills",System.currentTimeMillis());
        int paperWidth = getIntent().getIntExtra("paper_width", 0);
        int paperHeight = getIntent().getIntExtra("paper_height", 0);
        boolean isCreateUnbounded = getIntent().getBooleanExtra("is_create_unbounded",false);

        isSmartWake = getIntent().getBooleanExtra("is_smart_wake",false);
        if (isSmartWake) {
            SmartWakeUtils.acquire(this);
        }
        // The fragment gets its data only from this bundle, so each intent extra it needs is
        // copied here.
        Bundle bundle = new Bundle();
        bundle.putParcelable("note", noteHandwrittenBean);
        bundle.putLong("enter_hand_written_mills", enterHandWrittenMills);
        bundle.putInt("paper_width", paperWidth);
        bundle.putInt("paper_height", paperHeight);
        bundle.putBoolean("key_from_share_way",shareWay);
        bundle.putBoolean("is_create_unbounded",isCreateUnbounded);
        // On a fresh start a new editor fragment is created; after recreation the fragment manager
        // has already restored it, so the first fragment is taken instead of adding another.
        if (savedInstanceState == null) {
            handwrittenNoteEditorFragment = new HandwrittenNoteEditorFragment();
            handwrittenNoteEditorFragment.setArguments(bundle);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_edit_view, handwrittenNoteEditorFragment)
                    .commitAllowingStateLoss();
            }
        } else {
            if (getSupportFragmentManager() != null) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (!CollectionUtils2.isEmpty(fragments)) {
                    handwrittenNoteEditorFragment = (HandwrittenNoteEditorFragment) fragments.get(0);
                }
            }
        }
        // Records the starting UI mode so a later change, such as a night-mode switch, can be
        // detected.
        mUiMode = getResources().getConfiguration().uiMode;
        // 发送显示首次权限申请界面的内部广播
        Intent intentShowFirstPermission = new Intent("com.android.notes.inner.show.first.permission");
        BroadcastSender.getInstance(AppHolder.getContext().getApplicationContext()).send(intentShowFirstPermission);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isSmartWake) {
            SmartWakeUtils.release(this);
        }
        // Matches the registration made in onCreate before any early finish.
        unregisterReceiver(screenOffReceiver);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The editor fragment is removed explicitly, with state loss allowed, before the editor
        // session and caches are released below.
        if (supportFragmentManager != null && handwrittenNoteEditorFragment != null) {
            supportFragmentManager.beginTransaction()
                    .remove(handwrittenNoteEditorFragment)
                    .commitAllowingStateLoss();
        }
        TuyaManager.getInstance().unbind(this);
        EditSessionManager.release();
        HandwrittenCacheManager.clear();
        ScreenOnUtils.detach(this);
    }

    public HoverEventHelper getHoverEventHelper() {
        return hoverEventHelper;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int uiMode = newConfig.uiMode;
        // Only a real UI mode change reloads the document; other configuration changes leave it
        // alone.
        if (mUiMode != uiMode) {
            mUiMode = uiMode;
            // uiMode 变化时刷新界面
            DocumentLoader.getInstance().refresh();
        }
    }

    private void registerScreenOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ReceiverRegistrar.register(this, screenOffReceiver, intentFilter, true);
    }

    @Override
    public HoverEventHelper setHoverEventHelper() {
        // Uses the application context; getHoverEventHelper returns null until this has been
        // called.
        hoverEventHelper = new CloudSecondPageHoverHelper(getApplicationContext());
        return hoverEventHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        TuyaManager.getInstance().bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Marks the activity paused in the shared activity state; onWindowFocusChanged is where it
        // is marked unpaused again.
        ActivityStateUtils.setPaused(true, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils2.info("HandwrittenEditActivity", "hasFocus:" + hasFocus + ", isPause=" + isPause);
        // Focus alone does not clear the paused state: it is cleared only when onResume has run
        // with no later onPause. The fragment is told about every focus change either way.
        if (hasFocus && !isPause) {
            ActivityStateUtils.setPaused(false, this);
        }
        if (handwrittenNoteEditorFragment != null) {
            handwrittenNoteEditorFragment.onWindowFocusChange(hasFocus);
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils2.debug(TAG, "---ScreenOff---");
            // The screen turning off ends the smart-wake hold at once instead of waiting for
            // onDestroy.
            if (isSmartWake) {
                SmartWakeUtils.release(HandwrittenEditActivity.this);
                isSmartWake = false;
            }
        }
    }
}
