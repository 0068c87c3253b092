/*
 * Search activity that hosts its screens in a SplitView. onCreate places the search list as the
 * main fragment, adds a tinted mask as the empty-content view, and listens for full-mode changes.
 * Detail fragments are pushed or added as sub fragments through showFragment. A lazily created
 * SearchPresenter supplies the note fragment, which gets first say on back presses, permission
 * results and full-mode drag offsets. Entering or leaving full mode is announced by a local
 * broadcast, and a back press first returns split focus to level 1 before leaving the screen.
 */
package com.android.notes.search.split;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.fragment.app.Fragment;

import broadcast.LocalBroadcaster;

import com.android.notes.NoteSearchFragment;
import com.android.notes.R;
import com.android.notes.search.BaseSearchActivity;
import com.android.notes.search.SearchListFragment;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.AccountUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NoteSideView;
import com.vivo.rxui.view.splitview.impl.SplitView;

import container.SplitContainer;

import host.SearchHost;

import searchpresenter.SearchPresenter;
import searchpresenter.SearchSecondaryPresenter;

import splitcallback.SplitViewListenerAdapter;
import splitcallback.SplitViewOwner;

import splitstack.SplitStack;

import java.util.Arrays;

public class BaseSearchSplitActivity extends BaseSearchActivity implements SplitContainer, SearchHost, SplitViewOwner {
    /**
     * Set in onCreate from the layout; onBackPressed and sendFullModeChangeBroadcast assume it is
     * already set.
     */
    protected SplitView splitView;
    protected SearchPresenter presenter;
    protected SearchSecondaryPresenter secondaryPresenter;
    /**
     * Backdrop view created in onCreate; its tag also serves as a flag so that the mask animation
     * in onBackPressed runs at most once.
     */
    private View maskView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_base_search_split_view;
    }

    /**
     * Reads the presenter field rather than calling getPresenter, so it returns false instead of
     * creating a presenter when none exists yet.
     */
    protected boolean isSearchEditing() {
        SearchPresenter searchPresenter = this.presenter;
        if (searchPresenter == null || searchPresenter.getNoteFragment() == null) {
            return false;
        }
        return this.presenter.getNoteFragment().isEditing();
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        // onCreate reads searchFragment right after super.onCreate and calls getClass on it, so it
        // must be assigned by then.
        searchFragment = new SplitSearchListFragment();
    }

    private void setupSplitViewListener() {
        this.splitView.setOnSplitViewListener(new SplitViewListenerAdapter() {
            @Override
            public void onEnterFullMode() {
                super.onEnterFullMode();
                BaseSearchSplitActivity.this.sendFullModeChangeBroadcast();
            }

            @Override
            public void onExitFullMode() {
                super.onExitFullMode();
                BaseSearchSplitActivity.this.sendFullModeChangeBroadcast();
            }

            @Override
            public void onFullMove(float offset) {
                NoteLogger.d("SearchSplitActivity", "onFullMove " + offset);
                NoteSearchFragment noteSearchFragment = null;
                SearchPresenter searchPresenter = BaseSearchSplitActivity.this.presenter;
                if (searchPresenter != null) {
                    noteSearchFragment = searchPresenter.getNoteFragment();
                }
                if (noteSearchFragment != null) {
                    noteSearchFragment.onSplitFullMove(offset);
                }
            }
        });
    }

    private void onMaskClick(View view) {
        onBackPressed();
    }

    @Override
    public void applyFullModeState(boolean isFullMode, int state) {
        NotesUtils.updateSplitViewFullMode(this.splitView, isFullMode, state);
    }

    @Override
    public void resetSplitView() {
        SplitView splitView = this.splitView;
        if (splitView != null) {
            splitView.B(true);
        }
    }

    protected void showMask() {
        animateMask(true);
    }

    protected void animateMask(boolean isShow) {
        // With isShow true, alpha goes from 1.0 to 0.0 over 200 ms; with false, from 0.0 to 1.0.
        // showMask always passes true.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.maskView, "alpha", isShow ? 1.0f : 0.0f, isShow ? 0.0f : 1.0f).setDuration(200L);
        alphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        alphaAnimator.start();
    }

    private static boolean isPermissionDenied(int result) {
        return result == PackageManager.PERMISSION_DENIED;
    }

    private void handlePermissionResult(int[] grantResults, int requestCode, int permissionType) {
        SearchPresenter currentPresenter;
        SearchPresenter currentPresenter2;
        // One denied entry makes the whole request count as denied. The note fragment then hears
        // false (only for request 129) and the deny count for permissionType rises by one.
        // Otherwise the fragment hears true and the count resets to 0.
        if (Arrays.stream(grantResults).anyMatch(result -> isPermissionDenied(result))) {
            if (requestCode == 129 && (currentPresenter2 = this.presenter) != null && currentPresenter2.getNoteFragment() != null) {
                this.presenter.getNoteFragment().onPermissionResult(false, requestCode);
            }
            PermissionUtils.setDenyCount(permissionType, PermissionUtils.getDenyCount(permissionType) + 1);
        } else {
            if ((currentPresenter = this.presenter) != null && currentPresenter.getNoteFragment() != null) {
                this.presenter.getNoteFragment().onPermissionResult(true, requestCode);
            }
            PermissionUtils.setDenyCount(permissionType, 0);
        }
        if (requestCode != 129) {
            AccountUtils.onPermissionResult(this, permissionType);
        }
    }

    @Override
    public void onSearchProgress(long noteId, long searchProcess) {
        getPresenter().onSearchProgress(noteId, searchProcess);
    }

    @Override
    public void onSplitReady() {
    }

    @Override
    public SplitView getSplitView() {
        return this.splitView;
    }

    @Override
    public SearchPresenter getPresenter() {
        // Created on first use and then reused, so getPresenter never returns null. Direct reads
        // of the field elsewhere can still see null.
        if (this.presenter == null) {
            this.presenter = new SearchPresenter(this);
        }
        return this.presenter;
    }

    @Override
    public SearchSecondaryPresenter getSecondaryPresenter() {
        if (this.secondaryPresenter == null) {
            this.secondaryPresenter = new SearchSecondaryPresenter(this);
        }
        return this.secondaryPresenter;
    }

    @Override
    public boolean isTopFragment(Fragment fragment) {
        SplitView splitView = this.splitView;
        if (splitView == null) {
            return false;
        }
        SplitStack splitStack = splitView.getISplitStack();
        // Uses reference equality, so only the exact fragment instance at the top of the main or
        // the sub stack counts.
        if (splitStack.getTopMainFragment() == fragment || splitStack.getTopSubFragment() == fragment) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFullMode() {
        SplitView splitView = this.splitView;
        if (splitView != null) {
            return splitView.b();
        }
        return false;
    }

    @Override
    public void enterFullScreen(boolean requestLayout) {
        SplitView splitView = this.splitView;
        // Does nothing without a split view or when b() already returns true; requestLayout
        // chooses between w() and setFullMode(true).
        if (splitView != null && !splitView.b()) {
            NoteLogger.d("SearchSplitActivity", "enterFullScreen isAnim = " + requestLayout);
            if (requestLayout) {
                this.splitView.w();
            } else {
                this.splitView.setFullMode(true);
            }
        }
    }

    @Override
    public void showFragment(Fragment fragment, boolean isAnim) {
        if (this.splitView != null) {
            if (isAnim) {
                this.splitView.getISplitStack().pushSubFragment(fragment);
                return;
            }
            String tag = fragment.getTag();
            if (TextUtils.isEmpty(tag)) {
                // Fallback tag for a fragment that has none: the simple class name plus hashCode,
                // so class X with hash 123 gives "X123".
                tag = fragment.getClass().getSimpleName() + fragment.hashCode();
            }
            this.splitView.getISplitStack().addSubFragment(fragment, tag, true, 1, true);
        }
    }

    @Override
    public SearchHost asSearchHost() {
        return this;
    }

    @Override
    public void onBackPressed() {
        SearchPresenter searchPresenter = this.presenter;
        if (searchPresenter != null) {
            NoteSearchFragment fragment = searchPresenter.getNoteFragment();
            if (fragment != null) {
                // Back handling runs in this order: the note fragment's handleBackPressed, then
                // interceptBackPressed, then moving split focus to level 1. Super is reached only
                // when none of these applies.
                if (fragment.handleBackPressed()) {
                    return;
                }
                if (fragment.interceptBackPressed()) {
                    return;
                }
            }
        }
        SplitStack splitStack = this.splitView.getISplitStack();
        if (ResponsiveUtils.isSplitMode(this) && splitStack != null && splitStack.getFocusLevel() != 1) {
            splitStack.setFocusLevel(1);
            return;
        }
        super.onBackPressed();
        // The empty tag records that the mask has been animated, so later back presses that reach
        // super do not restart it.
        if (this.maskView.getTag() == null) {
            this.maskView.setTag("");
            showMask();
        }
    }

    private void sendFullModeChangeBroadcast() {
        boolean fullMode = this.splitView.b();
        NoteLogger.d("SearchSplitActivity", "sendFullModeChangeLocalBroadcast() called  isFull = [ " + fullMode + " ]");
        Intent intent = new Intent("action_split_view_full_mode_change");
        // The boolean is stored with the package name as its key, so receivers of this action must
        // read it with the same key.
        intent.putExtra(getPackageName(), fullMode);
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so it works on the bundle that super has already filled.
        StaticUtils.abandonSaveFragmentState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 129 with a non-empty result array is handled, always as permission type 3.
        // An empty array, which Android delivers when the request is interrupted, is ignored.
        if (grantResults != null && grantResults.length != 0 && requestCode == 129) {
            handlePermissionResult(grantResults, 129, 3);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only key code 542 goes to the split view and is reported as consumed; every other key,
        // and every key when there is no split view, goes through normal dispatch.
        if (this.splitView == null || keyEvent.getKeyCode() != 542) {
            return super.dispatchKeyEvent(keyEvent);
        }
        NoteSideView.dispatchKeyToSplitView(this.splitView, keyEvent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.splitView = findViewById(R.id.split_view);
        SplitStack splitStack = this.splitView.getISplitStack();
        SearchListFragment fragment = this.searchFragment;
        splitStack.setMainFragment(fragment, fragment.getClass().getSimpleName());
        this.maskView = new View(this);
        this.maskView.setBackgroundColor(Color.parseColor("#4D000000"));
        // Tapping the backdrop behaves like a back press.
        this.maskView.setOnClickListener(view -> onMaskClick(view));
        // The mask becomes the split view's empty-content view. The next line casts the mask's
        // parent, which exists only after this call has attached it, so the two lines must stay in
        // this order.
        this.splitView.setEmptyContentView(this.maskView);
        ((ViewGroup) this.maskView.getParent()).setBackground(null);
        setupSplitViewListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what TuyaManager holds for this activity after the normal teardown.
        TuyaManager.getInstance().release(this);
    }
}
