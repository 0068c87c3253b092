/*
 * Abstract base for the account-and-settings page, built on the preference-fragment library. It
 * shows an account header, a data-sync group (cloud sync switch, document sync choice, network
 * switch, cloud space summary and tips card) and a group of navigation entries whose targets
 * subclasses supply through the abstract open methods. onCreatePreferences inflates the preference
 * XML and runs initView, which stores activity and context before initPreferences wires every
 * preference. The library calls that before onCreateRecyclerView, which builds the custom page
 * with header, list, fast scroller and nested scroll layout. onResume and onHiddenChanged re-read
 * account, recycle-bin count, cloud space and sync state. Turning cloud sync on passes through a
 * confirm dialog, then login, then a storage permission request, then a chain of sync dialogs, and
 * ends in applyCloudSyncState.
 */
package com.android.notes.setting;

import intent.IntentFactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.SyncCleaner;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.cloudsync.data.CloudSpaceBean;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.setting.preference.CloudSpaceInfoPreference40;
import com.android.notes.setting.preference.CloudSpaceTipsCardPreference;
import com.android.notes.setting.preference.MyCreationPreference;
import com.android.notes.setting.preference.NoteListPreferenceOS40;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.AccountUtils;
import com.android.notes.utils.BaseEditFragment;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DialogFactory;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FeatureSupportUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.NestedScrollListener;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.CloudSyncHelper;
import com.android.notes.utils.FileSizeFormatter;
import com.android.notes.utils.ProductUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.SplitScreenUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.utils.DisplayModeHelper;
import com.evmerel.account.base.AccountSDKRspCode;
import com.evmerel.account.base.OnUserInfoReceiveListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.f_2;
import com.vivo.penengine.R;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import syncdialog.DialogTypeThree;
import syncdialog.SyncDialog;
import syncdialog.DialogTypeOne;
import syncdialog.DialogTypeTwo;

import java.util.Arrays;

import syncclient.SyncClient;
import sync.SyncCallback;

import blur.BlurCallback2;
import blur.BlurHelper;

import account.AccountInfoRequester;
import account.AccountManager;
import account.TableCellLocator;

import itemanim.ItemAnimHelper;
import animator.ItemAnimatorFactory;
import cloudspace.CloudSpaceHelper;
import clouddata.DocumentDataSource;
import push.PushSyncEvent;
import push.PushSyncManager;
import statistics.StatisticsReporter;
import accessibility.AccessibilityTextHelper;
import track.TrackUtils;
import eventbus.EventBus;
import theme.ThemeColorManager;
import annotation.PushSyncSubscriber;

public abstract class MyFragmentBase extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private static final int sectionPaddingPx = DisplayUtils.dpToPx(14.0F);
    /**
     * Margin taken off the first item's window top in updateScrollShadow, so the top shadow
     * appears once that top comes within this distance below the header's bottom edge rather than
     * only when it crosses it.
     */
    private static int scrollThresholdPx = VPixelUtils.dp2Px(10.0F);

    // UI Components
    // Header Views
    private TextView accountNameView;
    private RoundImageView avatarView;
    private TextView nicknameView;
    private TextView subtitleView;

    // Preferences/Screens
    private PreferenceScreen accountKnowScreen;
    private MyCreationPreference myCreationPreference;
    private CloudSpaceInfoPreference40 cloudSpacePreference;
    private CloudSpaceTipsCardPreference cloudSpaceTipsPreference;
    private SwitchPreference cloudSyncPreference;
    private NoteListPreferenceOS40 documentSyncPreference;
    private SwitchPreference cloudSyncNetworkPreference;
    private SettingPreferenceScreen functionIntroduceScreen;
    private SettingPreferenceScreen manageNotesOnPcScreen;
    private SettingPreferenceScreen recycleBinScreen;
    private SettingPreferenceScreen settingScreen;
    private PreferenceScreen smartBillScreen;

    // Layout/Container Views
    private LinearLayout statusBarLayout;
    private View backgroundView;
    private View blurTargetView;
    private View headerView;
    private View topShadowView;

    /**
     * Privacy dialog that is currently shown. It is kept so showLoginDialog does not open a second
     * one while this one is up, and so onDestroyView can dismiss it.
     */
    private Dialog pendingDialog;

    private NestedScrollLayout nestedScrollLayout;

    // Recyclerview
    private VRecyclerView recyclerView;
    private f_2 fastScroller;

    // Preference Categories
    private PreferenceCategory otherSettingsCategory;
    PreferenceCategory dataSyncCategory;

    /**
     * activity, context and appContext are assigned in initView and stay null until
     * onCreatePreferences has run, so no method that reads them may be called earlier.
     */
    private Context context;
    public Activity activity;
    private Context appContext;

    // Permission related
    private boolean permissionPending;

    /**
     * Baseline for newConfig.diff in onConfigurationChanged. It starts as an empty Configuration
     * in initView and is overwritten with each new configuration after comparing.
     */
    protected Configuration lastConfiguration;
    private BlurHelper scrollBlurHelper;

    // State variables
    private int settingsPageMode;

    /**
     * Set when enabling cloud sync had to start a login first. The next onResume, if the account
     * is then logged in and normal, turns sync on and opens the sync dialog. onResume always
     * clears it.
     */
    private boolean needLoginSync;
    /**
     * Preference key still waiting to be scrolled to. An empty string means none.
     * scrollToPreference clears it only when it finds a matching item, so an unmatched key is
     * retried on the next show or view creation.
     */
    private String pendingScrollTarget;

    // Tasks
    private TableCellLocator accountInfoTask;
    private final AccountManager accountManager;
    private final Handler mainHandler;
    private final DisplayModeHelper displayModeHelper;
    /**
     * Time of the last successful account-info response. showLoggedOutState resets it to 0, so
     * onHiddenChanged refreshes the account again only after 300000 ms (five minutes) or after a
     * logout.
     */
    private long lastAccountRequestTime;
    private long lastPageShowTime;
    /**
     * Single-element array read in updateOtherSettingsVisibility. While element 0 is 0 and the
     * account notice is deferred, the account-notice entry is removed.
     */
    private int[] pendingCounts;

    /**
     * Head of the sync dialog chain. showSyncTypeDialog builds it once and reuses it afterwards,
     * and onDestroy releases it.
     */
    private SyncDialog syncDialogHelper;
    /**
     * True after an account-info request failed with an invalid token. It is passed to the sync
     * dialog chain and reset to false by any other response.
     */
    private boolean tokenInvalid;
    /**
     * Cloud space level set by refreshCloudSpaceInfo: 0 normal, 1 remaining at most 524288000, 2
     * nothing remaining, 3 from isCloudSpaceLow. Any non-zero value makes the tips card eligible
     * and is mapped into event parameters on clicks.
     */
    private int cloudSpaceStatus;

    private final Runnable scrollRunnable;
    private final View.OnClickListener headerClickListener;
    private final BlurCallback2 scrollListener;
    private final NestedScrollListener nestedScrollListener;
    private final View.OnLayoutChangeListener layoutChangeListener;
    private final OnUserInfoReceiveListener userInfoListener;
    private final AccountInfoRequester accountInfoRequester;

    // Initialization and configuration
    public MyFragmentBase() {
        // Initialize defaults
        cloudSpaceStatus = 0;
        tokenInvalid = false;
        needLoginSync = false;
        pendingScrollTarget = "";
        this.pendingCounts = new int[]{0};
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        // updateDeletedNoteCount delivers its result through it, scrollToPreferenceDelayed posts
        // to it, and onDestroyView clears its queue.
        this.mainHandler = new Handler();
        this.lastAccountRequestTime = 0;
        this.displayModeHelper = new DisplayModeHelper();
        this.accountManager = AccountManager.getInstance();

        // Kept as one instance so onDestroy can remove exactly the listener that
        // onCreateRecyclerView added.
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

        // Registered as the item-animation end action, so the blur over the header is recomputed
        // once list animations settle. It does nothing while the fragment is hidden or before a
        // blur helper has been set.
        this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (isHidden()) {
                    return;
                }
                if (scrollBlurHelper != null) {
                    scrollBlurHelper.updateBlur(recyclerView, blurTargetView, null, null, false, MyFragmentBase.this.scrollListener);
                }

            }
        };
        // Header click flow. A pending confirm dialog comes first, then the privacy dialog if
        // privacy is not yet authorized (agreeing records consent before login), and otherwise the
        // click goes straight to onLoginClick.
        this.headerClickListener = new View.OnClickListener() {
            private void onLoginConfirm(DialogInterface dialog, int which) {
                onLoginClick();
            }

            private void onLoginAgreeConfirm(DialogInterface dialog, int which) {
                NotesUtils.agreePrivacy(context);
                onLoginClick();
            }

            @Override
            public void onClick(View v) {
                if (NotesUtils.needShowConfirmDialog(activity)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onLoginConfirm(dialog, which), null);
                } else if (!PrivacyUtils.isAuthorized(context)) {
                    showLoginDialog((dialog, which) -> onLoginAgreeConfirm(dialog, which));
                } else {
                    onLoginClick();
                }
            }
        };
        // Receives normalized scroll positions from the blur helpers. A position above 0 means
        // content has scrolled under the header, and 0 means the list is at the top.
        this.scrollListener = new BlurCallback2() {
            @Override
            public void onScrollTopCalculated(float position) {
                if (!MyFragmentBase.this.isAdded()) {
                    NoteLogger.e("MyFragment", "onScrollTopCalculated fragment is not added");
                    return;
                }

                // The shadow is driven by the top position here and also by updateScrollShadow on
                // each scroll, so both paths must agree on when it shows.
                if (position > 0.0F) {
                    topShadowView.setVisibility(View.VISIBLE);
                } else {
                    topShadowView.setVisibility(View.GONE);
                }

                // With blur support, the header background is cleared while scrolled so the blur
                // material shows through, and it is restored to the page color at the top. The
                // blur and material alpha follow the position value.
                if (BlurSupportUtils.isBlurSupported()) {
                    if (position > 0.0F) {
                        blurTargetView.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        blurTargetView.setBackgroundColor(getResources().getColor(R.color.background_color));
                    }

                    nestedScrollListener.getBlurHelper().setBlurAlpha(position);
                    VBlurUtils.setMaterialAlpha(blurTargetView, position);
                }
            }

            @Override
            public void onScrollBottomCalculated(float position) {
                if (!MyFragmentBase.this.isAdded()) {
                    NoteLogger.e("MyFragment", "onScrollBottomCalculated fragment is not added");
                } else {
                    if (scrollBlurHelper != null) {
                        scrollBlurHelper.setBottomAlpha(position);
                        // The bottom area goes transparent (color 0) only with blur support, a
                        // positive scroll and a single-pane layout. Otherwise it takes the page
                        // color chosen by the pad style.
                        if (BlurSupportUtils.isBlurSupported() && position > 0.0F && ResponsiveUtils.isSinglePane(activity)) {
                            scrollBlurHelper.setBottomColor(0);
                        } else {
                            scrollBlurHelper.setBottomColor(getResources().getColor(DeviceUtils.isPadStyle() ? R.color.background_color : R.color.table_list_background));
                        }
                    }

                }
            }
        };
        // Drives scroll effects from the nested scroll layout. Over-scroll forwards the ratio to
        // the fast scroller and recalculates blur. A normal scroll refreshes blur through the
        // injected helper, and both update the top shadow.
        this.nestedScrollListener = new NestedScrollListener() {
            @Override
            public void onOverScroll(float radio) {
                fastScroller.y(radio);
                // Scroll distance of the list, passed with the over-scroll ratio so the blur
                // helper can compute the top position it reports back to scrollListener.
                int firstVisible = BlurSupportUtils.getScrollDistance(recyclerView, null);
                updateScrollShadow();
                getBlurHelper().calculateScroll(recyclerView, null, blurTargetView, radio, firstVisible, MyFragmentBase.this.scrollListener);
            }

            @Override
            public void onScroll(View target, int dx, int dy, int scrollX, int scrollY) {
                if (scrollBlurHelper != null) {
                    scrollBlurHelper.updateBlur(recyclerView, blurTargetView, null, null, false, MyFragmentBase.this.scrollListener);
                }

                updateScrollShadow();
            }
        };
        // Handles the account-info response. Callbacks that arrive after the activity is finishing
        // or destroyed, or with a null code, change nothing. Success fills the header from the
        // bundle. Failure switches the header to the logged-out state.
        this.userInfoListener = new OnUserInfoReceiveListener() {
            @Override
            public void userInfoReceive(final AccountSDKRspCode rspCode, final Bundle bundle) {
                // Ignoring late callbacks keeps view updates away from an activity that is going
                // away, since the request runs asynchronously.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (rspCode == null) {
                    } else if (rspCode.isSuccess()) {
                        NoteLogger.d("MyFragment", "requestAccountInfo Success");
                        tokenInvalid = false;
                        if (bundle != null) {
                            String nickname = IntentExtrasReader.getString(bundle, "nickname", "");
                            String encryptPhoneNumber = IntentExtrasReader.getString(bundle, "encryptPhone", "");
                            String smallAvatarUrl = IntentExtrasReader.getString(bundle, "smallAvatar", "");
                            subtitleView.setVisibility(View.INVISIBLE);
                            nicknameView.setVisibility(View.VISIBLE);

                            // Fallback order for the account line: encrypted phone, then account
                            // phone, then account name, then account id. For example, with an
                            // empty encrypted phone and empty phone but the name "abc", the line
                            // is formatted with "abc". If all four are empty, an empty string is
                            // used.
                            String displayText = "";
                            if (!TextUtils.isEmpty(encryptPhoneNumber)) {
                                displayText = encryptPhoneNumber;
                            } else if (!TextUtils.isEmpty(MyFragmentBase.this.getAccountPhone())) {
                                displayText = MyFragmentBase.this.getAccountPhone();
                            } else if (!TextUtils.isEmpty(MyFragmentBase.this.getAccountName())) {
                                displayText = MyFragmentBase.this.getAccountName();
                            } else if (!TextUtils.isEmpty(MyFragmentBase.this.getAccountId())) {
                                displayText = MyFragmentBase.this.getAccountId();
                            }
                            accountNameView.setText(String.format(context.getString(R.string.account_info), displayText));
                            accountNameView.setVisibility(View.VISIBLE);
                            // The nickname falls back to the encrypted phone. If both are empty,
                            // the nickname view keeps whatever text it already had.
                            String displayName = nickname;
                            if (TextUtils.isEmpty(nickname)) {
                                displayName = encryptPhoneNumber;
                            }
                            if (!TextUtils.isEmpty(displayName)) {
                                nicknameView.setText(displayName);
                            }

                            // The avatar loads through Glide with disk caching of all variants,
                            // and the large account icon is used as the placeholder.
                            Glide.with(context)
                                    .load(smallAvatarUrl)
                                    .placeholder(R.drawable.ic_account_large_37)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(avatarView);
                            String accessibilityText = AccessibilityTextHelper.getAccountDescription(nickname, encryptPhoneNumber);
                            headerView.setContentDescription(accessibilityText);
                        }

                        // Recorded only on success, so onHiddenChanged's five-minute throttle
                        // starts from the last good response.
                        lastAccountRequestTime = System.currentTimeMillis();
                    } else {
                        NoteLogger.d("MyFragment", "requestAccountInfo Failed");
                        // An invalid token unchecks the sync switch, and the flag set here changes
                        // how the sync dialog chain presents itself on the next enable.
                        if (rspCode.isTokenInvalid()) {
                            cloudSyncPreference.setChecked(false);
                            tokenInvalid = true;
                        } else {
                            tokenInvalid = false;
                        }

                        showLoggedOutState();
                    }

                } else {
                    return;
                }
            }
        };
        // The requester wraps userInfoListener and is what requestAccountInfo hands to the account
        // manager, so every response comes back through that listener.
        this.accountInfoRequester = new AccountInfoRequester(this.userInfoListener);
    }

    private void onSmartBillDialogClick(DialogInterface dialog, int which) {
        openSmartBill();
    }

    private void onAccountKnowDialogClick(DialogInterface dialog, int which) {
        openAccountKnow();
    }

    private void applyCloudSyncSwitch(boolean isChecked) {
        applyCloudSyncState(isChecked);
    }

    private void onCloudSyncDisagree() {
        NoteLogger.d("MyFragment", "onPreferenceChange() disagree");
        cloudSyncPreference.setChecked(false);
    }

    /**
     * The switch is unchecked first. Only a dialog listener calling applyCloudSyncState can turn
     * it on, so dismissing the dialogs leaves sync off.
     */
    private void showSyncTypeDialog() {
        cloudSyncPreference.setChecked(false);

        // The chain runs DialogTypeOne, then DialogTypeTwo, then DialogTypeThree, with each step
        // linked through setNext. All three report back through the same listener into
        // applyCloudSyncState. show is always called on the head of the chain.
        if (syncDialogHelper == null) {
            SyncDialog.Listener dialogListener = (isChecked) -> this.applyCloudSyncSwitch(isChecked);

            SyncDialog syncAll = new DialogTypeOne(activity, 1);
            syncAll.setListener(dialogListener);

            SyncDialog strategyPrompt = new DialogTypeTwo(activity);
            strategyPrompt.setListener(dialogListener);
            syncAll.setNext(strategyPrompt);

            SyncDialog loginPrompt = new DialogTypeThree(activity);
            loginPrompt.setListener(dialogListener);
            strategyPrompt.setNext(loginPrompt);

            syncDialogHelper = syncAll;
        }

        syncDialogHelper.show(tokenInvalid, getAccountPhone(), getAccountName());
    }

    /**
     * Without privacy authorization nothing changes. When logged out, the space summary is reset
     * and removed and the tips card is hidden. When logged in, the space info is fetched on a
     * background thread and applied on the UI thread.
     */
    private void refreshCloudSpaceInfo() {
        if (!PrivacyUtils.isAuthorized(context)) {
        } else if (!accountManager.isLogin()) {
            if (cloudSpacePreference != null) {
                cloudSpacePreference.setSummary("--");
                cloudSpacePreference.setSpaceType(0);
                dataSyncCategory.removePreference(cloudSpacePreference);
            }

            updateCloudSpaceTips(false);
        } else {
            // SyncUtils.getCloudSpaceInfo runs off the main thread, and its result is handed back
            // through runOnUiThread.
            BaseEditFragment.runInBackground((new Runnable() {
                @Override
                public void run() {
                    final CloudSpaceBean cloudSpaceBean = SyncUtils.getCloudSpaceInfo();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity is checked again on the UI thread because the
                                // fragment can detach while the fetch runs. A null bean or null
                                // data leaves the preference unchanged.
                                if (getActivity() != null && cloudSpaceBean != null && cloudSpaceBean.getData() != null) {
                                    showCloudSpacePreference();

                                    long totalSize = cloudSpaceBean.getData().getTotalSize();
                                    long usedSize = cloudSpaceBean.getData().getUsedSize();
                                    long remainSize = totalSize - usedSize;
                                    cloudSpacePreference.setSummary(getActivity().getString(R.string.notes_cloud_space_summary_info,
                                            FileSizeFormatter.getInstance(getActivity()).formatSize(getActivity(), usedSize),
                                            FileSizeFormatter.getInstance(getActivity()).formatSize(getActivity(), totalSize)));

                                    // Thresholds on remainSize = total − used. For example, total
                                    // 2000000000 and used 1600000000 give 400000000, which is at
                                    // most 524288000 (500 × 1024 × 1024), so the type and status
                                    // become 1. Used at or above total gives 2.
                                    if (remainSize <= 0L) {
                                        cloudSpacePreference.setSpaceType(2);
                                        cloudSpaceStatus = 2;
                                    } else if (remainSize <= 524288000L) {
                                        cloudSpacePreference.setSpaceType(1);
                                        cloudSpaceStatus = 1;
                                    } else if (isCloudSpaceLow(cloudSpaceBean)) {
                                        cloudSpacePreference.setSpaceType(3);
                                        cloudSpaceStatus = 3;
                                    } else {
                                        cloudSpacePreference.setSpaceType(0);
                                        cloudSpaceStatus = 0;
                                    }

                                    // The tips card state is recomputed from the stored sync
                                    // switch, not from the switch view, so a card can only appear
                                    // while sync is saved as open.
                                    updateCloudSpaceTipsState(NotesUtils.isCloudSyncOpen(context));
                                }

                            }
                        });
                    }

                }
            }));
        }
    }

    /**
     * The card is shown only when asked to and cloudSpaceStatus is non-zero. Any other case takes
     * the second branch. Nothing happens until the tips preference and getPreferenceScreen() both exist.
     */
    private void updateCloudSpaceTips(boolean shouldShow) {
        if (cloudSpaceTipsPreference != null && this.getPreferenceScreen() != null) {
            if (shouldShow && cloudSpaceStatus != 0) {
                this.getPreferenceScreen().addPreference(cloudSpaceTipsPreference);
                // The card update runs 100 ms after addPreference and reads cloudSpaceStatus when
                // it runs, so a status change within that delay is what gets shown.
                getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cloudSpaceTipsPreference.updateCard(DeviceUtils.isPadStyle(), cloudSpaceStatus);
                    }
                }, 100L);
            } else {
                this.getPreferenceScreen().removePreference(cloudSpaceTipsPreference);
            }
        }
    }

    protected abstract void openSmartBill();

    protected abstract void openAccountKnow();

    private void reportBottomButton(String buttonName) {
        FeatureUnlockUtils.reportEvent("040|89|1|10", true,
                "btm_name", buttonName);
    }

    /**
     * The returned task is kept so onDestroy can cancel a request still in flight. The result
     * arrives through userInfoListener.
     */
    private void requestAccountInfo() {
        accountInfoTask = accountManager.requestUserInfo("98", accountInfoRequester);
    }

    /**
     * Shows the top shadow from the live position of adapter item 0. When item 0 is not laid out
     * (scrolled far away) or there is no layout manager, the current visibility is left unchanged.
     */
    private void updateScrollShadow() {
        if (topShadowView == null) {
        } else {
            int boundaryY = headerView.getBottom();

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            View firstVisibleItem = layoutManager.findViewByPosition(0);
            if (firstVisibleItem == null) {
                return;
            }

            int[] firstItemLocation = new int[2];
            firstVisibleItem.getLocationInWindow(firstItemLocation);

            // Example: a header bottom of 200 px, a threshold of 30 px and an item top at 225 px
            // give 195 < 200, so the shadow shows. An item top at 240 px gives 210, so the shadow
            // is hidden.
            if (firstItemLocation[1] - scrollThresholdPx < boundaryY) {
                topShadowView.setVisibility(View.VISIBLE);
            } else {
                topShadowView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Re-applied on each resume. The smart bill entry can only be removed here, never re-added.
     * The account-notice entry is removed or restored depending on the feature flags.
     */
    private void updateOtherSettingsVisibility() {
        if (!FeatureSupportUtils.isSmartBillSupported()) {
            otherSettingsCategory.removePreference(smartBillScreen);
        }

        // && binds tighter than ||, so the entry is removed when the notice is disabled, or when
        // it is deferred and pendingCounts[0] is 0. It is re-added only if it is absent and the
        // device is not a lite device.
        if (FeatureSupportUtils.isAccountNoticeDisabled() || FeatureSupportUtils.isAccountNoticeDeferred() && pendingCounts[0] == 0) {
            otherSettingsCategory.removePreference(accountKnowScreen);
        } else if (otherSettingsCategory.findPreference("account_must_know") == null
                && !ProductUtils.isLiteDevice()) {
            otherSettingsCategory.addPreference(accountKnowScreen);
        }
    }

    /**
     * Computes whether the tips card should show and passes the result to updateCloudSpaceTips.
     */
    private void updateCloudSpaceTipsState(boolean isCloudSyncEnabled) {
        long lastClickTime = NotesUtils.getTipsCloseTime(context);
        long currentTime = System.currentTimeMillis();
        // All three must hold: sync on, a non-zero space status, and more than 60 days since the
        // card was last closed. A close 61 days ago qualifies. One 60 days ago does not.
        boolean shouldShowTips = isCloudSyncEnabled && cloudSpaceStatus != 0 && StaticUtils.differentDays(lastClickTime, currentTime) > 60;
        updateCloudSpaceTips(shouldShowTips);
    }

    /**
     * Creates a new privacy dialog only when none exists or the previous one is no longer showing,
     * so repeated header taps do not stack dialogs.
     */
    private void showLoginDialog(DialogInterface.OnClickListener listener) {
        if ((pendingDialog == null) || (!pendingDialog.isShowing())) {
            pendingDialog = null;
            pendingDialog = DialogFactory.getInstance().createPrivacyDialog(activity, pendingDialog, listener);
            DialogUtils.showDialog(pendingDialog, activity);
        }
    }

    /**
     * Brings the sync switches back in line with stored state on resume. The switch is on only if
     * the stored flag is open, privacy is authorized and the account is logged in. Dependent
     * preferences are added or removed to match.
     */
    private void updateCloudSyncPreferences() {
        boolean syncRecord = NotesUtils.isCloudSyncOpen(context);
        boolean enableSound = syncRecord && PrivacyUtils.isAuthorized(context) && accountManager.isLogin();
        cloudSyncPreference.setChecked(enableSound);

        // When logged out, document sync is forced to "0", disabled and persisted off, so a later
        // login starts with it off.
        if (!accountManager.isLogin()) {
            documentSyncPreference.setValue("0");
            documentSyncPreference.setSummary(documentSyncPreference.getEntry());

            documentSyncPreference.setEnabled(false);
            NotesUtils.setDocumentSyncOpen(false);
        } else {
            documentSyncPreference.setValue(NotesUtils.isDocumentSyncOpen() ? "1" : "0");
            documentSyncPreference.setSummary(documentSyncPreference.getEntry());

            documentSyncPreference.setEnabled(enableSound);
        }

        if (!DeviceUtils.isPadStyle()) {
            cloudSyncNetworkPreference.setChecked(NotesUtils.getSyncNetworkType(activity) == 1);
        }

        if (enableSound) {
            if (dataSyncCategory.findPreference("document_sync") == null) {
                dataSyncCategory.addPreference(documentSyncPreference);
            }

            if (!DeviceUtils.isPadStyle() && dataSyncCategory.findPreference("cloud_sync_network") == null) {
                dataSyncCategory.addPreference(cloudSyncNetworkPreference);
            }
        } else {
            dataSyncCategory.removePreference(documentSyncPreference);
            if (!DeviceUtils.isPadStyle()) {
                dataSyncCategory.removePreference(cloudSyncNetworkPreference);
            }

        }
    }

    private void showCloudSpacePreference() {
        if (CloudSpaceHelper.isCloudSpaceSupported(context)) {
            dataSyncCategory.addPreference(cloudSpacePreference);
        }
    }

    private String getAccountName() {
        return accountManager.getAccountName(true);
    }

    private String getAccountPhone() {
        return accountManager.getAccountPhone(true);
    }

    private String getAccountId() {
        return accountManager.getAccountId();
    }

    /**
     * The single place that commits the cloud sync switch. It does nothing while detached.
     * Otherwise it stores the privacy-gated state, resets document sync to "0", shows or hides the
     * dependent preferences, saves, reports, and then starts or stops sync and push registration.
     */
    private void applyCloudSyncState(boolean isChecked) {
        if (!isAdded()) {
            NoteLogger.w("MyFragment", "Current fragment not attached to an activity.");
        } else {
            // A switch request without privacy authorization is stored as off, so every later step
            // sees false.
            boolean enableSync = isChecked && PrivacyUtils.isAuthorized(context);
            NotesUtils.setCloudSyncOpen(enableSync);

            // Every change resets document sync to off, whichever way the main switch goes. The
            // stored flag is cleared to match a few lines below.
            documentSyncPreference.setValue("0");
            documentSyncPreference.setSummary(documentSyncPreference.getEntry());
            documentSyncPreference.setEnabled(enableSync);

            if (enableSync) {
                cloudSyncPreference.setSummary(getString(R.string.setting_opening));

                if (dataSyncCategory.findPreference("document_sync") == null) {
                    dataSyncCategory.addPreference(documentSyncPreference);
                }

                if (!DeviceUtils.isPadStyle() && dataSyncCategory.findPreference("cloud_sync_network") == null) {
                    dataSyncCategory.addPreference(cloudSyncNetworkPreference);
                }
            } else {
                dataSyncCategory.removePreference(documentSyncPreference);
                if (!DeviceUtils.isPadStyle()) {
                    dataSyncCategory.removePreference(cloudSyncNetworkPreference);
                }

                cloudSyncPreference.setSummary(getString(R.string.setting_closed));
            }

            // Persisted off in both directions to match the "0" value set on the preference above.
            NotesUtils.setDocumentSyncOpen(false);
            NotesUtils.saveCloudSyncSwitch(enableSync);
            cloudSyncPreference.setChecked(enableSync);
            updateCloudSpaceTipsState(enableSync);

            StatisticsReporter.reportSwitch("6", enableSync ? 1 : 0);

            // Turning on registers push, enables auto and pending sync, triggers three sync paths
            // and requests a sync whose failure is only logged. Turning off notifies listeners and
            // unregisters push.
            if (enableSync) {
                PushSyncManager.register(context);
                NotesUtils.setAutoSync(true);
                NotesUtils.setNeedSync(context, true);
                StaticUtils.triggerSync(activity);
                CloudSyncHelper.sync(activity);
                SyncUtils.notifySyncStateChanged();
                SyncClient.getInstance().requestSync(new SyncCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        NoteLogger.d("MyFragment", "errorCode = " + errorCode + "msg = " + msg);
                    }
                });
            } else {
                SyncUtils.notifySyncStateChanged();
                PushSyncManager.unregister(context);
            }

        }
    }

    /**
     * A logged-in account opens the account page. Otherwise login goes through the platform path
     * when StaticUtils.isPlatformSignature is true, and through the SDK path when it is false.
     */
    private void onLoginClick() {
        if (accountManager.isLogin()) {
            accountManager.openAccountPage(activity);
        } else if (StaticUtils.isPlatformSignature()) {
            accountManager.login(appContext.getPackageName(), "login", "1", activity);
        } else {
            accountManager.loginBySdk(appContext.getPackageName(), "login", "1", activity);
        }

    }

    /**
     * Must run after setPreferencesFromResource, because every findPreference result is cast to
     * the type the XML declares and used without a null check. It sets the initial values and
     * listeners and removes entries that do not apply to this device, account or mode.
     */
    private void initPreferences() {
        myCreationPreference = (MyCreationPreference) findPreference("my_create");
        myCreationPreference.setSelectable(false);
        cloudSpaceTipsPreference = (CloudSpaceTipsCardPreference) findPreference("cloud_space_tips_card");
        cloudSpaceTipsPreference.setSelectable(false);
        updateCloudSpaceTips(false);
        cloudSpaceTipsPreference.setListener(new CloudSpaceTipsCardPreference.TipsCardListener() {
            @Override
            public void onTextClick() {
                CloudSpaceHelper.openCloudSpaceFromTips(activity);
                if (cloudSpaceStatus != 0) {
                    FeatureUnlockUtils.reportEvent("040|87|4|10", true, new String[]{"type", cloudSpaceStatus == 1 ? "1" : (cloudSpaceStatus == 2 ? "2" : "3")});
                }

            }

            @Override
            public void onIconClick() {
                NotesUtils.setTipsCloseTime(System.currentTimeMillis());
                updateCloudSpaceTips(false);
            }
        });
        dataSyncCategory = (PreferenceCategory) findPreference("data_sync");
        cloudSpacePreference = (CloudSpaceInfoPreference40) findPreference("cloud_space");
        cloudSpacePreference.setKey("cloud_space");
        cloudSpacePreference.setOnPreferenceClickListener(this::onPreferenceClick);
        cloudSpacePreference.setSummary("--");
        // The space summary stays only for a logged-in account on a device where cloud space is
        // supported. refreshCloudSpaceInfo re-adds it later when data arrives.
        if (!accountManager.isLogin() || !CloudSpaceHelper.isCloudSpaceSupported(context)) {
            dataSyncCategory.removePreference(cloudSpacePreference);
        }

        // Effective sync state for the initial screen: the stored flag, privacy authorization and
        // login must all hold. It sets the switch, enables document sync, and decides whether the
        // dependent preferences stay.
        boolean isCloudSyncOpen = NotesUtils.isCloudSyncOpen(context) &&
                PrivacyUtils.isAuthorized(context) &&
                accountManager.isLogin();
        NoteLogger.d("MyFragment", "<initResourceRefs> isCloudSyncOpen = " + isCloudSyncOpen);
        cloudSyncPreference = (SwitchPreference) findPreference("cloud_sync");
        cloudSyncPreference.setSummary(getString(isCloudSyncOpen
                ? R.string.setting_opening
                : R.string.setting_closed));
        cloudSyncPreference.setChecked(isCloudSyncOpen);
        cloudSyncPreference.setOnPreferenceChangeListener(this);

        documentSyncPreference = (NoteListPreferenceOS40) findPreference("document_sync");
        documentSyncPreference.setEntries(R.array.document_sync_choice_titles);
        documentSyncPreference.setEntryValues(R.array.document_sync_choice_values);
        documentSyncPreference.setEntrySummaries(R.array.document_sync_choice_summaries);
        documentSyncPreference.setValue(NotesUtils.isDocumentSyncOpen() ? "1" : "0");
                documentSyncPreference.setEnabled(isCloudSyncOpen);
        documentSyncPreference.setSummary(documentSyncPreference.getEntry());
        documentSyncPreference.setOnPreferenceChangeListener(this);
        documentSyncPreference.setOnPreferenceClickListener(this);
        if (!isCloudSyncOpen) {
            dataSyncCategory.removePreference(documentSyncPreference);
        }

        cloudSyncNetworkPreference = (SwitchPreference) findPreference("cloud_sync_network");
        cloudSyncNetworkPreference.setChecked(NotesUtils.getSyncNetworkType(activity) == 1);
        cloudSyncNetworkPreference.setSummary(getString(R.string.cloud_sync_set_summary));
        cloudSyncNetworkPreference.setOnPreferenceChangeListener(this);
        if (DeviceUtils.isPadStyle() || !isCloudSyncOpen) {
            dataSyncCategory.removePreference(cloudSyncNetworkPreference);
        }

        PreferenceCategory dividerSpace = (PreferenceCategory) findPreference("divider_space");
        otherSettingsCategory = (PreferenceCategory) findPreference("other_setting");
        if (DeviceUtils.isPadStyle()) {
            otherSettingsCategory.setTitle(R.string.other_settings_category_title);
        } else {
            otherSettingsCategory.setTitle(R.string.recycle_bin_title);
        }

        smartBillScreen = (PreferenceScreen) findPreference("smart_bill");
        smartBillScreen.setOnPreferenceClickListener(this);
        // Smart bill is dropped when the feature is unsupported or on lite devices.
        // updateOtherSettingsVisibility only ever removes it again.
        if (!FeatureSupportUtils.isSmartBillSupported() || ProductUtils.isLiteDevice()) {
            otherSettingsCategory.removePreference(smartBillScreen);
        }

        accountKnowScreen = (PreferenceScreen) findPreference("account_must_know");
        accountKnowScreen.setOnPreferenceClickListener(this);
        // Here the notice entry is removed when deferred, whatever pendingCounts holds.
        // updateOtherSettingsVisibility later decides, using the count, whether to restore it.
        if (FeatureSupportUtils.isAccountNoticeDeferred() || FeatureSupportUtils.isAccountNoticeDisabled() || ProductUtils.isLiteDevice()) {
            otherSettingsCategory.removePreference(accountKnowScreen);
        }

        recycleBinScreen = (SettingPreferenceScreen) findPreference("recycle_bin");
        recycleBinScreen.setOnPreferenceClickListener(this);

        settingScreen = (SettingPreferenceScreen) findPreference("setting");
		settingScreen.setOnPreferenceClickListener(this);

        manageNotesOnPcScreen = (SettingPreferenceScreen) findPreference("manage_edit_notes_on_PC");
        // The PC management entry stays only when the package checked here is installed at version
        // code 3 or higher. Otherwise it is removed from the group.
        if (ActivityPermissionUtils.isPackageInstalled(appContext, "com.vivo.pcsuite") && StaticUtils.getAppVersionCode(appContext, "com.vivo.pcsuite") >= 3) {
            manageNotesOnPcScreen.setKey("manage_edit_notes_on_PC");
            manageNotesOnPcScreen.setSummary(null);
            manageNotesOnPcScreen.setOnPreferenceClickListener(this);
        } else {
            otherSettingsCategory.removePreference(manageNotesOnPcScreen);
        }

        // Simple mode drops the whole data-sync group and the optional entries and blanks the
        // group title. The divider spacer is kept only in that mode.
        if (IntentFactory.getInstance().isSimpleMode()) {
			getPreferenceScreen().removePreference(dataSyncCategory);
			otherSettingsCategory.removePreference(smartBillScreen);
			otherSettingsCategory.removePreference(accountKnowScreen);
			otherSettingsCategory.removePreference(manageNotesOnPcScreen);
			otherSettingsCategory.setTitle("");
        } else {
			getPreferenceScreen().removePreference(dividerSpace);
        }

        functionIntroduceScreen = (SettingPreferenceScreen) findPreference("function_introduce");
        if (DeviceUtils.isPadStyle()) {
            functionIntroduceScreen.setOnPreferenceClickListener(this);
        } else {
            otherSettingsCategory.removePreference(functionIntroduceScreen);
        }

        // Re-applies a mode set through setSettingsPageMode before the screens existed, because
        // that call could only store the value.
        setSettingsPageMode(settingsPageMode);

    }

    /**
     * Resets the header to its logged-in-out look and makes the whole header the login click
     * target. Among the accessibility settings, avatar and subtitle are excluded from
     * accessibility so the header's description is read once.
     */
    private void showLoggedOutState() {
        avatarView.setImageResource(R.drawable.ic_account_large_37);
        nicknameView.setVisibility(View.INVISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        String description = AccessibilityTextHelper.getLoginDescription();
        headerView.setContentDescription(description);
        headerView.setOnClickListener(headerClickListener);
        avatarView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        subtitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        String resourceString = getResources().getString(R.string.click_msg_login);
        AccessibilityUtils.setClickDescription(headerView, resourceString);
        accountNameView.setVisibility(View.INVISIBLE);
        // A zero timestamp makes the next show refresh the account regardless of the five-minute
        // throttle.
        lastAccountRequestTime = 0L;
    }

    private void refreshAccountState() {
        if (accountManager.isLogin() && PrivacyUtils.isAuthorized(context)) {
            NoteLogger.d("MyFragment", "is login");
            requestAccountInfo();
        } else {
            NoteLogger.d("MyFragment", "no login");
            showLoggedOutState();
        }

    }

    private boolean isCloudSpaceLow(CloudSpaceBean cloudSpaceBean) {
        return false;
    }

    /**
     * Searches the list adapter for the first item whose key equals preferenceKey and scrolls to
     * it. A null list, a null adapter or no match leaves pendingScrollTarget unchanged so it can
     * be retried.
     */
    @Override
    public void scrollToPreference(String preferenceKey) {
        if (recyclerView != null) {
            PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); ++i) {
                    if (TextUtils.equals(adapter.getItem(i).getKey(), preferenceKey)) {

                        // Fold-style devices jump to the position first, so the smooth scroll that
                        // follows starts from near the target.
                        if (DeviceUtils.isFoldStyle()) {
                            recyclerView.scrollToPosition(i);
                        }

                        recyclerView.smoothScrollToPosition(i);
                        // Cleared only after a match, marking the pending request as handled.
                        pendingScrollTarget = "";
                        break;
                    }
                }

            }
        }
    }

    /**
     * Only a change in width, or in the right edge, calls x() on the fast scroller. A purely
     * vertical layout change is ignored.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || oldRight != right) {
            fastScroller.x();
        }

    }

    /**
     * Blur callback for the header. When blur applies, the background is cleared and the material
     * alpha starts at 0, leaving scrollListener to raise it as content scrolls under the header.
     */
    private void applyHeaderBlur(boolean enableBlur) {
        if (enableBlur) {
            headerView.setBackgroundColor(Color.TRANSPARENT);
            VBlurUtils.setMaterialAlpha(headerView, 0.0F);
        }

    }

    private void applyStatusBarBlur(boolean enableBlur) {
        if (enableBlur) {
            statusBarLayout.setBackgroundColor(Color.TRANSPARENT);
            VBlurUtils.setMaterialAlpha(statusBarLayout, 0.0F);
        }

    }

    /**
     * Continues the enable or disable path after the confirm dialog is accepted. The switch was
     * already unchecked before the dialog, so the permission branch does not uncheck it again.
     */
    private void onCloudSyncConfirm(boolean isChecked, DialogInterface dialog, int which) {
        if (isChecked) {
            NoteLogger.d("MyFragment", "<onPreferenceChange> mIsCloudSync = " + isChecked);
            if (!accountManager.isLogin()) {
                accountManager.login(context.getPackageName(), "login", "1", activity);
                needLoginSync = true;
            } else if (!PermissionUtils.requestStoragePermissionOnQ(activity)) {
                permissionPending = true;
            } else {
                showSyncTypeDialog();
            }

        } else {
            applyCloudSyncState(false);
        }

    }

    private void onCloudSyncCancel(DialogInterface dialog, int which) {
        onCloudSyncDisagree();
    }

    /**
     * Returns false when a confirm, sync or permission dialog decides the switch, and true
     * otherwise. The cloud_sync branch decides the switch state itself through dialogs, login or
     * permission requests.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("cloud_sync".equals(preference.getKey())) {
            // The switch reports its new state as a Boolean. Returning false below keeps the old
            // state while a dialog or permission request decides.
            boolean isChecked = (Boolean) newValue;
            if (NotesUtils.needShowConfirmDialog(activity)) {
                cloudSyncPreference.setChecked(false);
                NotesUtils.showConfirmDialog(activity, (dialog, which) -> onCloudSyncConfirm(isChecked, dialog, which),
                        (dialog, which) -> onCloudSyncCancel(dialog, which));
                return false;
            }

            if (isChecked) {
                NoteLogger.d("MyFragment", "<onPreferenceChange> mIsCloudSync = " + isChecked);
                // Returning true lets the switch show on while login runs. needLoginSync makes
                // onResume finish the flow, or force the switch off if login did not succeed.
                if (!accountManager.isLogin()) {
                    accountManager.login(context.getPackageName(), "login", "1", activity);
                    needLoginSync = true;
                    return true;
                }

                // When this returns false, a permission request is treated as pending.
                // onRequestPermissionsResult then opens the sync dialog on grant.
                if (!PermissionUtils.requestStoragePermissionOnQ(activity)) {
                    permissionPending = true;
                    cloudSyncPreference.setChecked(false);
                    return false;
                }

                // The switch stays off here. It is turned on only through the dialog chain's
                // listener.
                showSyncTypeDialog();
                return false;
            } else {
                applyCloudSyncState(false);
            }
        } else if ("cloud_sync_network".equals(preference.getKey())) {
            boolean isEnable = (Boolean) newValue;
            int policy = isEnable ? 1 : 0;
            NotesUtils.saveSyncNetworkType(activity, policy);
            StatisticsReporter.reportSwitch("8", policy);
        } else if ("document_sync".equals(preference.getKey())) {
            // The value must be a numeric string from document_sync_choice_values. For example,
            // "1" stores document sync as open and reports select value 2, and "0" stores it off
            // and reports 1.
            String syncType = String.valueOf(newValue);
            NotesUtils.setDocumentSyncOpen("1".equals(syncType));
            int typeValue = Integer.parseInt(syncType);
            StatisticsReporter.reportSelect("2", 1 + typeValue);
        }

        return true;
    }

    public void hideCreationBadge() {
        myCreationPreference.setForceRefresh(false);
    }

    /**
     * Stores the mode even before the screens exist and marks exactly one of settings (0), recycle
     * bin (1) or function introduction (2) as selected. The last of these is touched only when it
     * is present.
     */
    public void setSettingsPageMode(int mode) {
        settingsPageMode = mode;
        if (recycleBinScreen != null && settingScreen != null) {
            recycleBinScreen.setSelectedState(mode == 1);
            settingScreen.setSelectedState(mode == 0);
            if (functionIntroduceScreen != null) {
                functionIntroduceScreen.setSelectedState(mode == 2);
            }
        }
    }

    public void setScrollBlurHelper(BlurHelper helper) {
        scrollBlurHelper = helper;
    }

    /**
     * The target is consumed in onViewCreated and whenever the fragment is shown, through
     * scrollToPreferenceDelayed.
     */
    public void setPendingScrollTarget(String target) {
        pendingScrollTarget = target;
    }

    /**
     * Counts recycled notes and documents on a background task and posts the total to the recycle
     * bin summary through mainHandler. Each query is tried on its own, so a failing query only
     * logs, and the other query's count still makes up the total.
     */
    public void updateDeletedNoteCount() {
        BaseEditFragment.executeTask(new BaseEditFragment.Task() {
            @Override
            protected void onPostExecute(Object data) {
                onQueryEnd((Integer) data);
            }

            @Override
            protected Integer doInBackground() {
                Cursor noteCursor = null;
                int recycledCount = 0;
                // Keeps recycled notes whose age, (now − curtimemillis) / 86400000 in whole days,
                // is below 60. 86400000 ms is one day.
                String recycledNoteCondition = NoteTaskUtils.RECYCLED_SELECTION + " AND "
                        + "(" + System.currentTimeMillis() + "-curtimemillis)/86400000<60";
                ContentResolver resolver = NotesApplication.getInstance().getContentResolver();

                try {
                    noteCursor = resolver.query(VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            recycledNoteCondition,
                            null, null);

                    int noteRecycledCount = 0;
                    if (noteCursor != null) {
                        noteRecycledCount = noteCursor.getCount();
                        NoteLogger.d("MyFragment", " statisticsDeleteCount  noteCount =" + noteRecycledCount);
                    }

                    recycledCount += noteRecycledCount;
                } catch (Exception exception) {
                    NoteLogger.e("MyFragment", "query RecyclerNote exception =" + exception);
                } finally {
                    if (noteCursor != null) {
                        noteCursor.close();
                    }
                }

                Cursor docCursor = null;

                try {
                    // 5184000000 ms is 60 × 86400000, so only documents deleted within the last 60
                    // days are counted, matching the note window.
                    long expirationTime = System.currentTimeMillis() - 5184000000L;
                    docCursor = resolver.query(VivoNotesContract.DOCUMENT_URI,
                            null,
                            DocumentDataSource.getValidSelection() + " and delete_state = ? and delete_time > ? ",
                            new String[]{String.valueOf(0),
                                    String.valueOf(expirationTime)},
                            null);

                    int docRecycledCount = 0;
                    if (docCursor != null) {
                        docRecycledCount = docCursor.getCount();
                        NoteLogger.d("MyFragment", "statisticsDeleteCount documentCount =" + docRecycledCount);
                    }

                    recycledCount += docRecycledCount;
                } catch (Exception exception) {
                    NoteLogger.e("MyFragment", "query Document exception =" + exception);
                } finally {
                    if (docCursor != null) {
                        docCursor.close();
                    }
                }

                return recycledCount;
            }

            protected void onQueryEnd(Integer count) {
                NoteLogger.e("MyFragment", "query on End =" + count);
                recycleBinScreen.setSummary(String.valueOf(count));
            }
        }, this.mainHandler);
    }

    /**
     * Bottom padding = padding_none + float toolbar content height + the navigation bar height
     * when it is shown. For example, 0 + 160 + 96 gives 256 px. It matches the padding computed in
     * onCreateRecyclerView and onResume.
     */
    public void updateListBottomPadding() {
        if (recyclerView != null && DeviceUtils.isFloatToolbarStyle()) {
            int bottomPadding = this.getResources().getDimensionPixelSize(R.dimen.padding_none);
            bottomPadding += this.getResources().getDimensionPixelSize(R.dimen.notes_edit_float_toolbar_content_height);
            boolean isNavigationBarShown = SplitScreenUtils.isNavigationBarShown(this.activity);
            bottomPadding += isNavigationBarShown ? StaticUtils.getNavigationBarHeight() : 0;
            ViewLayoutUtils.setPaddingBottom(recyclerView, bottomPadding);
        }

    }

    public void updateSettingsDot() {
        if (settingScreen == null) {
            return;
        }

        boolean isNeedShowBadge = TrackUtils.INSTANCE.isBadgeVisible(4);
        NoteLogger.d("MyFragment", "updateSettingDot : isNeedShowBadge = " + isNeedShowBadge);
        settingScreen.setBadgeVisible(isNeedShowBadge);
    }

    // Lifecycle methods
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.notes_setting, rootKey);
        initView();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass list is created but not used. A custom page layout replaces it, and its
        // inner list is returned.
        super.onCreateRecyclerView(inflater, container, savedInstanceState);
        NoteLogger.d("MyFragment", "---onCreateRecyclerView---");
        View contentView = inflater.inflate(R.layout.setting_fragment_page_layout, container, false);

        topShadowView = contentView.findViewById(R.id.divider);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        ItemAnimHelper helper = ItemAnimHelper.getInstance();
        // Makes item animations re-run scrollRunnable when they end, so blur stays correct after
        // preferences are added or removed.
        helper.setEndRunnable(this.scrollRunnable);
        recyclerView.setItemAnimator(ItemAnimatorFactory.create(0, helper.getHandler(), this.scrollRunnable, null));

        fastScroller = DisplayUtils.createFastScroller(recyclerView);
        fastScroller.P(recyclerView.getPaddingTop(), recyclerView.getPaddingBottom());
        fastScroller.M(getResources().getColor(R.color.transparent_foreground_selected_color_light));
        fastScroller.N(true);
        // Posted so it runs after the list has been attached and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                fastScroller.O(true);
            }
        });
        if (DeviceUtils.isFloatToolbarStyle()) {
            recyclerView.setClipToPadding(false);
            int paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.padding_none);
            paddingBottom += this.getResources().getDimensionPixelSize(R.dimen.notes_edit_float_toolbar_content_height);
            boolean isNavBarShown = SplitScreenUtils.isNavigationBarShown(this.activity);
            paddingBottom += isNavBarShown ? StaticUtils.getNavigationBarHeight() : 0;
            ViewLayoutUtils.setPaddingBottom(recyclerView, paddingBottom);
        }

        RecyclerView.LayoutManager layoutManager = onCreateLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAccessibilityDelegateCompat(new PreferenceRecyclerViewAccessibilityDelegate(recyclerView));
        recyclerView.addOnLayoutChangeListener(this.layoutChangeListener);

        headerView = contentView.findViewById(R.id.header_layout);
        // Header height = min-height dimension + status bar height, plus 6 dp on fold devices. For
        // example, an 80 px status bar with 18 px of fold extra gives a 98 px top padding and a
        // height of the dimension plus 98.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        int additionalPadding = DeviceUtils.isFoldStyle() ? DisplayUtils.dpToPx(6.0F) : 0;
        statusBarHeight = statusBarHeight + additionalPadding;
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(R.dimen.setting_preference_prefer_min_height_personal_setting) + statusBarHeight;
        headerView.setPadding(headerView.getPaddingLeft(), statusBarHeight,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        if (BlurSupportUtils.isBlurSupported()) {
            VBlurUtils.setBlurEffect(headerView, 2, null, false, true,
                    false, false, (isBlurEnabled) ->
                            applyHeaderBlur(isBlurEnabled));
        }

        nestedScrollLayout = contentView.findViewById(R.id.nested_scroll_layout);
        ViewGroup.MarginLayoutParams nestedLayoutParams = (ViewGroup.MarginLayoutParams) nestedScrollLayout.getLayoutParams();
        // The nested scroll area is offset by the plain status bar height, without the fold extra
        // added to the header.
        nestedLayoutParams.topMargin = DisplayUtils.getStatusBarHeight(context);

        avatarView = contentView.findViewById(R.id.iv_avatar);
        nicknameView = contentView.findViewById(R.id.tv_account);
        accountNameView = contentView.findViewById(R.id.tv_account_name);
        if (DeviceUtils.isPadStyle()) {
            FontUtils.setFontWeight(nicknameView, FontUtils.FontWeight.LEGACY_W850);
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            FontUtils.setFontWeight(accountNameView, FontUtils.FontWeight.LEGACY_W550);
            accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
            ViewLayoutUtils.setMarginTop(accountNameView, 0);
        } else if (DeviceUtils.isFloatToolbarStyle()) {
            FontUtils.setFontWeight(nicknameView, FontUtils.FontWeight.LEGACY_W900);
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            FontUtils.setFontWeight(accountNameView, FontUtils.FontWeight.LEGACY_W600);
            accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        } else {
            FontUtils.setFontWeight(nicknameView, FontUtils.FontWeight.LEGACY_W850);
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            FontUtils.setFontWeight(accountNameView, FontUtils.FontWeight.LEGACY_W600);
            accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
        }

        subtitleView = contentView.findViewById(R.id.tv_account_subtitle);
        FontUtils.setFontWeight(subtitleView, FontUtils.FontWeight.LEGACY_W750);
        avatarView.setRadius(DisplayUtils.dpToPx(6.0F));
        avatarView.setOnClickListener(this.headerClickListener);
        nicknameView.setOnClickListener(this.headerClickListener);

        subtitleView.setOnClickListener(this.headerClickListener);
        // With accessibility on, the whole header becomes one click target and the avatar and
        // nickname stop taking clicks, so a screen reader sees one action.
        if (AccessibilityUtils.accessibilityEnabled) {
            headerView.setOnClickListener(this.headerClickListener);
            avatarView.setClickable(false);
            nicknameView.setClickable(false);
        }

        // The full page is added to the container here, and the method returns only the inner
        // list.
        container.addView(contentView);
        displayModeHelper.setListener(new DisplayModeHelper.Listener() {
            @Override
            public void onModeChanged(boolean isLandscape) {
                if (DeviceUtils.isFontAdaptive()) {
                    if (isLandscape) {
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                    } else {
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                    }


                }
            }
        });
        // Simple mode hides the header and shows a status bar title sized like the header, with
        // the same status-bar top padding, optionally blurred.
        if (IntentFactory.getInstance().isSimpleMode()) {
            headerView.setVisibility(View.GONE);
            TextView statusBarTitleView = contentView.findViewById(R.id.title_status_bar);
            FontUtils.setFontWeight(statusBarTitleView, FontUtils.FontWeight.LEGACY_W700);
            statusBarLayout = contentView.findViewById(R.id.status_bar_layout);
            statusBarLayout.setVisibility(View.VISIBLE);
            statusBarLayout.getLayoutParams().height = DisplayUtils.getStatusBarHeight(context)
                    + getResources().getDimensionPixelOffset(R.dimen.setting_preference_prefer_min_height_personal_setting);

            statusBarLayout.setPadding(headerView.getPaddingLeft(), DisplayUtils.getStatusBarHeight(context),
                    headerView.getPaddingRight(), headerView.getPaddingBottom());
            if (BlurSupportUtils.isBlurSupported()) {
                VBlurUtils.setBlurEffect(statusBarLayout, 2, null, false,
                        true, false, false, this::applyStatusBarBlur);
            }
        }
        // Blur and shadow updates target the header when it is visible. Otherwise they target the
        // simple-mode status bar layout, which is the only case where that layout is assigned.
        blurTargetView = headerView.getVisibility() == View.VISIBLE ? headerView : statusBarLayout;
        nestedScrollLayout.setNestedListener(this.nestedScrollListener);
        return this.recyclerView;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Taps that come too fast are consumed without acting. Every branch returns true, so the
        // library takes no further action for these preferences.
        if (FastClickUtils.isKeyFastClick("MyFragment")) {
            NoteLogger.w("MyFragment", "click too fast, return.");
            return true;
        } else {
            if ("setting".equals(preference.getKey())) {
                // In a multi-pane layout, tapping the already selected entry does nothing. In a
                // single pane it always reopens, because there is no side panel already showing
                // it.
                if (settingsPageMode == 0 && !ResponsiveUtils.isSinglePane(getActivity())) {
                    return true;
                }
                setSettingsPageMode(0);
                openSettings();
                this.reportBottomButton("10");
                FeatureUnlockUtils.reportEvent("002|025|01|040", true, "module_name", "11");
                TrackUtils.INSTANCE.onBadgeClicked(4);
            } else if ("recycle_bin".equals(preference.getKey())) {
                if (settingsPageMode == 1 && !ResponsiveUtils.isSinglePane(getActivity())) {
                    return true;
                }
                setSettingsPageMode(1);
                openRecycleBin();
                this.reportBottomButton("9");
            } else if ("smart_bill".equals(preference.getKey())) {
                NoteLogger.d("MyFragment", "onPreferenceClick, jump to smartBillPreference");
                if (NotesUtils.needShowConfirmDialog(activity)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onSmartBillDialogClick(dialog, which), null);
                    return true;
                }

                openSmartBill();
                FeatureUnlockUtils.reportEvent("002|025|01|040", true, "module_name", "1");
            } else if ("account_must_know".equals(preference.getKey())) {
                FeatureUnlockUtils.reportEvent("002|025|01|040", true, "module_name", "8");
                if (NotesUtils.needShowConfirmDialog(activity)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onAccountKnowDialogClick(dialog, which), null);
                    return true;
                }

                openAccountKnow();
            } else if ("document_sync".equals(preference.getKey())) {
                this.reportBottomButton("7");
                documentSyncPreference.showIconDialog();
            } else if ("cloud_space".equals(preference.getKey())) {
                CloudSpaceHelper.openCloudSpace(activity);
                // Status maps 0→"1", 1→"2", 2→"3" and anything else→"4". The tips card's own click
                // uses a different mapping, 1→"1", 2→"2", else "3".
                String status = cloudSpaceStatus == 0 ? "1" : (cloudSpaceStatus == 1 ? "2" : (cloudSpaceStatus == 2 ? "3" : "4"));
                FeatureUnlockUtils.reportEvent("040|87|5|10", true, new String[]{"state", status});
            } else if ("manage_edit_notes_on_PC".equals(preference.getKey())) {
                try {
                    Uri uri = Uri.parse("pcsuite://com.vivo.pcsuite.activity.webactivity/note_guide");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    reportBottomButton("20");
                } catch (Exception e) {
                    NoteLogger.e("MyFragment", "start pcsuite webactivity, exception is: " + e);
                }
            } else if ("function_introduce".equals(preference.getKey())) {
                if (settingsPageMode == 2 && !ResponsiveUtils.isSinglePane(getActivity())) {
                    return true;
                }
                setSettingsPageMode(2);
                openFunctionIntroduce();
            }

            return true;
        }
    }

    /**
     * Reads the mode back from selection state rather than the stored field. The recycle bin wins,
     * then the function introduction, then settings. It returns 0 before the screens exist.
     */
    public int getSettingsPageMode() {
        if (recycleBinScreen != null && settingScreen != null) {
            if (recycleBinScreen.isSelectedState()) {
                return 1;
            } else {
                return functionIntroduceScreen.isSelectedState() ? 2 : 0;
            }
        } else {
            return 0;
        }
    }

    public abstract void openRecycleBin();

    public abstract void openSettings();

    public void scrollToPreferenceDelayed(String preferenceKey) {
        // Posting defers the scroll to a later main-thread message, after pending layout, so
        // adapter positions exist. onDestroyView drops any such post still queued.
        mainHandler.post(() -> {
            scrollToPreference(preferenceKey);
        });
    }

    public abstract void openFunctionIntroduce();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // diff is a bit mask of changed fields. Only when its highest bit is set are the
        // theme-dependent colors re-read through updateBadgeCount.
        final int diff = newConfig.diff(lastConfiguration);

        if ((diff & 0x80000000) != 0) {
            this.updateBadgeCount();
        }

        // Updated after comparing, so the next change is measured against this one.
        lastConfiguration.setTo(newConfig);
        displayModeHelper.onConfigurationChanged();
        if (this.cloudSpacePreference != null) {
            this.cloudSpacePreference.alignLabel();
        }
        this.myCreationPreference.setForceRefresh(true);
        this.updateListBottomPadding();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountInfoTask != null) {
            accountInfoTask.cancel();
        }

        // The shared sync client, the document sync dialog, the dialog chain and both listeners
        // are released here, so none outlives the fragment.
        SyncClient.getInstance().release();
        if (documentSyncPreference != null) {
            documentSyncPreference.dismissDialog();
        }

        if (syncDialogHelper != null) {
            syncDialogHelper.release();
        }

        if (nestedScrollLayout != null) {
            nestedScrollLayout.setNestedListener(null);
        }

        if (recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(this.layoutChangeListener);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SyncCleaner.clear();
        DialogUtils.dismissDialog(pendingDialog, activity);
        // Removes pending scrolls and undelivered recycle-count results. The shared item-animation
        // handler is cleared too, so no end action reaches a destroyed view.
        mainHandler.removeCallbacksAndMessages(null);
        ItemAnimHelper.getInstance().getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NoteLogger.d("MyFragment", "onHiddenChanged =" + hidden);
        // The event bus registration follows visibility, so push sync events are handled only
        // while the page is shown, and onPause unregisters too.
        if (hidden) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }

        if (!hidden) {
            ItemAnimHelper.getInstance().setEndRunnable(this.scrollRunnable);
            if (DeviceUtils.isFoldStyle() && backgroundView != null) {
                this.backgroundView.setBackgroundColor(this.getResources().getColor(DeviceUtils.isPadStyle() ? R.color.background_color : R.color.table_list_background));
            }

            if (!DeviceUtils.isFloatToolbarStyle() && !BlurSupportUtils.isBlurSupported()) {
                StatusBarUtils.setStatusBarColor(activity, getResources().getColor(DeviceUtils.isPadStyle() ? R.color.background_color : R.color.table_list_background));
            }

            hideCreationBadge();
            updateDeletedNoteCount();
            refreshCloudSpaceInfo();
            // The account is re-requested only when the last success is over 300000 ms old, for
            // example shown at t and shown again at t + 200000 gives no request. onResume
            // refreshes regardless.
            if (System.currentTimeMillis() - lastAccountRequestTime > 300000L) {
                refreshAccountState();
            }

            updateSettingsDot();
            // A scroll target set while hidden is applied now that the list is visible.
            if (!TextUtils.isEmpty(pendingScrollTarget)) {
                scrollToPreferenceDelayed(pendingScrollTarget);
            }

            if (this.scrollBlurHelper != null && !BlurSupportUtils.isBlurSupported()) {
                this.scrollBlurHelper.setBottomColor(this.getResources().getColor(DeviceUtils.isPadStyle() ? R.color.background_color : R.color.table_list_background));
            }

            if (this.scrollBlurHelper != null) {
                this.scrollBlurHelper.updateBlur(recyclerView, blurTargetView, null, null, false, this.scrollListener);
            }
        } else {
            ItemAnimHelper.getInstance().getHandler().removeCallbacksAndMessages(null);
            if (this.scrollBlurHelper != null && !BlurSupportUtils.isBlurSupported()) {
                this.scrollBlurHelper.setBottomColor(this.getResources().getColor(R.color.table_list_background));
            }

            if (DeviceUtils.isFoldStyle() && backgroundView != null) {
                backgroundView.setBackgroundColor(getResources().getColor(R.color.table_list_background));
            }

            if (!DeviceUtils.isFloatToolbarStyle() && !BlurSupportUtils.isBlurSupported()) {
                StatusBarUtils.setStatusBarColor(activity, Color.WHITE);
            } else if (DeviceUtils.isPadStyle() && activity instanceof Notes) {
                StatusBarUtils.resetStatusBar(activity);
            }
        }

        // Showing records lastPageShowTime. Hiding reports the elapsed time, for example shown at
        // t and hidden at t + 12000 reports "12000".
        if (hidden) {
            FeatureUnlockUtils.reportEvent("040|64|2|14", true, "page_name",
                    String.valueOf(4), "time",
                    String.valueOf(System.currentTimeMillis() - lastPageShowTime));
        } else {
            lastPageShowTime = System.currentTimeMillis();
            FeatureUnlockUtils.reportEvent("040|64|2|7", true, "page_name", "4");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The duration is reported only when visible, mirroring onHiddenChanged, so a hidden page
        // is not counted twice.
        if (!isHidden()) {
            FeatureUnlockUtils.reportEvent("040|64|2|14", true,
                    "page_name", String.valueOf(4),
                    "time", String.valueOf(System.currentTimeMillis() - lastPageShowTime));
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NoteLogger.d("MyFragment", "---onRequestPermissionsResult---requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        // Only the first permission and the first result are examined, and only for the listed
        // request codes while a sync-triggered request is pending.
        if (grantResults.length != 0 && permissionPending) {
            permissionPending = false;
            if (requestCode == 126
                    || requestCode == 135
                    || requestCode == 137
                    || requestCode == 136
                    || requestCode == 138) {
                int grantResult = grantResults[0];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    showSyncTypeDialog();
                    ActivityPermissionUtils.setDeniedCount(activity, requestCode, 0);
                } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                    ActivityPermissionUtils.setDeniedCount(activity, requestCode, ActivityPermissionUtils.getDeniedCount(activity, requestCode) + 1);
                    // The guide dialog appears only when the system would not show a rationale for
                    // the permission. The denied count has already been increased for this request
                    // code.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                        AccountUtils.showPermissionGuideDialog(activity, requestCode);
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        NoteLogger.d("MyFragment", "onResume");
        hideCreationBadge();
        updateDeletedNoteCount();
        refreshCloudSpaceInfo();
        // When visible, the background, account state and bottom color are refreshed and a show
        // event is reported. When hidden, the account is re-read only if SyncUtils reports an
        // abnormal account.
        if (!isHidden()) {
            if (DeviceUtils.isFoldStyle() && backgroundView != null) {
                this.backgroundView.setBackgroundColor(this.getResources().getColor(DeviceUtils.isPadStyle() ? R.color.background_color : R.color.table_list_background));
            }

            refreshAccountState();
            if (this.scrollBlurHelper != null && !BlurSupportUtils.isBlurSupported()) {
                this.scrollBlurHelper.setBottomColor(this.getResources().getColor(DeviceUtils.isPadStyle() ? R.color.background_color : R.color.table_list_background));
            }

            FeatureUnlockUtils.reportEvent("040|64|2|7", true, "page_name", "4");
        } else if (SyncUtils.isAccountAbnormal()) {
            refreshAccountState();
        }

        // A logged-out or abnormal account forces cloud and document sync off in storage and views
        // and unregisters push. This takes precedence over needLoginSync.
        if (!accountManager.isLogin() || SyncUtils.isAccountAbnormal()) {
            NotesUtils.setCloudSyncOpen(false);
            cloudSyncPreference.setChecked(false);
            documentSyncPreference.setValue("0");
            documentSyncPreference.setSummary(documentSyncPreference.getEntry());
            documentSyncPreference.setEnabled(false);
            NotesUtils.setDocumentSyncOpen(false);
            SyncUtils.notifySyncStateChanged();
            PushSyncManager.unregister(context);
        } else if (needLoginSync) {
            // Completes an enable that waited for login. The stored flag is set open, so
            // updateCloudSyncPreferences below leaves the switch checked while the sync dialog is
            // showing.
            PushSyncManager.register(context);
            NotesUtils.setCloudSyncOpen(true);
            cloudSyncPreference.setChecked(true);
            showSyncTypeDialog();
            SyncUtils.notifySyncStateChanged();
        }

        // Cleared unconditionally, so a login that failed or was abandoned does not re-trigger the
        // flow on a later resume.
        needLoginSync = false;

        updateOtherSettingsVisibility();
        // Runs after the reconciliation above, so the switch and dependent preferences reflect the
        // final stored state.
        updateCloudSyncPreferences();

        lastPageShowTime = System.currentTimeMillis();
        updateSettingsDot();
        if (recyclerView != null && DeviceUtils.isFloatToolbarStyle()) {
            int bottomPadding = this.getResources().getDimensionPixelSize(R.dimen.padding_none);
            bottomPadding += this.getResources().getDimensionPixelSize(R.dimen.notes_edit_float_toolbar_content_height);
            boolean isNavigationBarShown = SplitScreenUtils.isNavigationBarShown(this.activity);
            bottomPadding += isNavigationBarShown ? StaticUtils.getNavigationBarHeight() : 0;
            ViewLayoutUtils.setPaddingBottom(recyclerView, bottomPadding);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By this point the list exists, so a target set before creation can be scrolled to.
        if (!TextUtils.isEmpty(this.pendingScrollTarget)) {
            scrollToPreferenceDelayed(this.pendingScrollTarget);
        }

    }

    protected void updateBadgeCount() {
        // badgeCount holds a theme color from ThemeColorManager. It is applied as the creation
        // count text color and as the tips card action color, and is called from initView and on a
        // matching configuration change.
        int badgeCount = ThemeColorManager.getInstance().getColor(false);
        if (this.myCreationPreference != null) {
            myCreationPreference.setCountTextColor(badgeCount);
        }

        if (this.cloudSpaceTipsPreference != null) {
            this.cloudSpaceTipsPreference.setActionTextColor(badgeCount);
        }

    }

    @EventBus.EventSubscribe(
            scheduler = 5
    )
    @PushSyncSubscriber
    public void receivePushSyncEvent(PushSyncEvent event) {
        // Delivered only while registered on the event bus, which is between showing or resuming
        // and hiding or pausing. The event's message and extra are passed on to a sync start.
        SyncUtils.startSync(6, 0, 0, event.getMessage(), event.getExtra());
    }

    protected void initView() {
        NoteLogger.d("MyFragment", "---initView---");
        // activity and context must be set before initPreferences, which reads context, appContext
        // and activity throughout.
        activity = getActivity();
        context = getContext();
        lastConfiguration = new Configuration();
        appContext = context.getApplicationContext();
        initPreferences();
        updateBadgeCount();
    }
}
