/*
 * Shows a handwritten note as a vertical list of page previews and lets the user open, edit,
 * share, export, rename, encrypt, restore or delete it. Pages are requested from a shared view
 * model, usually ten at a time. The page-data observer inserts a title header and any placeholder
 * or PDF-import item, then either replaces or appends the adapter data depending on loadingMore;
 * scrolling to the last item asks for the next batch. An encryption mask, which swaps the content
 * layout for a transition layout, is switched by home-key broadcasts, encryption broadcasts,
 * fragment results, the encrypted-check observer, push sync events, lifecycle callbacks and
 * password results in onActivityResult. Event-bus events from the editor and the resource
 * downloader keep the list, the edit button and the mask in step with the stored note, and in the
 * recycle bin a bottom menu and long press offer restore and permanent delete instead of editing.
 */
package com.android.notes.handwritten.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import annotation.Keep;

import base.BaseHandwrittenFragment;

import config.ActivityBindingConfig;

import batch.BatchOperator;

import bindingvars.PageBindingVariables;

import blur.BlurCallback2;

import broadcast.BroadcastSender;

import cloud.DbHelper;

import com.android.notes.HandwrittenDeleteEvent;
import com.android.notes.VersionUpgradeManager;
import com.android.notes.cloudsync.data.GetSingleNoteInformation;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.data.bean.PageItem;
import com.android.notes.handwritten.domain.viewmodel.PageMessenger;
import com.android.notes.handwritten.ui.adapter.PreviewAdapter;
import com.android.notes.handwritten.ui.adapter.PreviewItemClickListener;
import com.android.notes.handwritten.ui.page.widget.HandwrittenPreviewRecyclerView;
import com.android.notes.handwritten.ui.view.NotePreviewListTileView;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.handwritten.utils.ErrorReporter;
import com.android.notes.handwritten.utils.HandwrittenManager;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.ActivityStackUtils;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.BarAnchorHelper;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.ExternalStorageUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.InputMethodUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NestedScrollListener;
import com.android.notes.utils.NoteSessionTracker;
import com.android.notes.utils.PipUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.view.NoteMaskView;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.snackbar.VBaseSnackbarBuilder;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.scene.HorizontalScene;

import databinding.PreviewListBinding;

import event.HandWrittenEvent;

import editresult.PageEditEvent;

import encrypt.EncryptedCheckManager;

import eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import handwritingstore.FileConstants;
import handwritingstore.LayerPreviewFile;
import handwritingstore.PreviewFile;
import notestore.ThumbnailManager;

import operator.NoteOperator;

import pdf.DocumentManager;

import event.ActionEvent;
import event.PageActionData;

import push.PushSyncEvent;

import snackbar.NoteSnackbarBuilder;

import viewmodel.BaseResponse;
import viewmodel.PageSaveTask;

/**
 * Acts as the listener for title-bar actions (back, title, edit, right button) and for preview
 * item clicks. It subscribes itself to the event bus in onCreate and unsubscribes in onDestroy.
 */
public class HandwrittenNotePreviewListFragment extends BaseHandwrittenFragment implements NotePreviewListTileView.OnTileActionListener, PreviewItemClickListener {

    private static final String TAG = "HandwrittenNotePreviewListFragment";

    /**
     * Set by HomeKeyReceiver when the home or recent-apps key is pressed. onResume reads it to
     * re-show the mask for an encrypted note, then clears it.
     */
    private boolean wasHomeKeyPressed;
    // 已加载的分页次数
    private int pageNumber = 0;
    /**
     * Orientation handed to the adapter and to the photo-preview screen. The default of 1 is kept
     * only when the cached note cannot be found.
     */
    private int noteOrientation = 1;
    private HandwrittenNote note;
    private boolean isEncrypted;
    /**
     * True when the last page response was a full batch of ten real pages, so more may follow. The
     * scroll listener requests another batch only while it is true, and the PDF-import item is
     * added or removed only while it is false.
     */
    private boolean hasMorePages = false;
    /**
     * Decides whether the next page response is appended or replaces the list. Scroll paging and a
     * save just past the list end set it to true. Only the event handlers that reload from index 0
     * reset it to false.
     */
    private boolean loadingMore = false;
    /**
     * Set when the scroll listener sends a request and cleared when the page-data observer fires.
     * Because of this, repeated onScrolled calls at the list end send a single request.
     */
    private boolean pageRequestPending = false;
    private PageSaveTask pageSaveTask;
    private PreviewAdapter previewAdapter;
    /**
     * Position the list opens at, or -1 for none. The adapter index used for highlighting and
     * scrolling is this value minus one, so 3 means index 2. It stays -1 when the bean asks to
     * scroll to the last page.
     */
    private int scrollPosition = -1;
    private VTipsPopupWindow bubbleTipsWindow;
    // 设备类型，主要用于多窗和回收站布局适配
    private int deviceType;
    // 页面title
    private String noteTitle;
    /**
     * Bean read from the arguments. It is later replaced by beans returned from the editor and the
     * save task, and its encrypted flag is kept in step with isEncrypted.
     */
    private NoteHandwrittenBean noteBean;
    private boolean isUnbounded;
    /**
     * Recycle-bin mode adds the title header on every device, shows the restore/delete bottom
     * menu, hides the edit button and ignores preview taps.
     */
    private boolean inRecycleBin;
    /**
     * False when the stored note needs a newer preview format. The mask then shows the new-type
     * state with an update action.
     */
    private boolean supportsPreview = true;
    private int sourceType = 0;

    private LinearLayoutManager layoutManager;
    /**
     * Shared page-list model. requestPageData(guid, offset, count) is answered through
     * getPageData(), which observeViewModels watches.
     */
    private BaseResponse pageListViewModel;
    private HandwrittenPreviewViewModel viewModel;
    private PageMessenger pageMessenger;
    private int paperWidth;
    private int paperHeight;
    /**
     * Limits the edit bubble to one showing per fragment instance.
     */
    private boolean bubbleShown = false;
    // 回收站复原 dialog
    private Dialog restoreDialog;
    // 永久删除 dialog
    private Dialog deletingDialog;
    protected VBaseSnackbarBuilder privacySnackbar;

    private NoteSettings bubblePrefs;
    /**
     * Guid stored under bubble_last_show_guid by whichever note was opened before. It is read just
     * before initData overwrites it with this note's guid.
     */
    private String bubbleLastShowGuid;
    private PreviewListBinding binding;
    private HandwrittenPreviewRecyclerView recyclerView;
    private NestedScrollLayout nestedScrollLayout;
    private NotePreviewListTileView tileView;
    /**
     * Key used for every page request, resource path, event filter and database update in this
     * fragment.
     */
    private String noteGuid;
    private BroadcastReceiver encryptionReceiver;
    private NoteOperator noteOperator;
    /**
     * True while the list shows only a placeholder item. A saved page then triggers a full
     * refresh, and delete-page events are ignored so the placeholder is not removed.
     */
    private boolean addedPlaceholder = false;
    private View transitionLayout;
    private View transitionContent;
    private RelativeLayout contentLayout;
    private VLinearMenuView bottomMenuView;
    // DB 查询到的资源下载状态,默认为0
    private int resourceState = 0;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private VButton openNoteButton;
    private BatchOperator batchOperator;
    /**
     * Vertical scroll offset of the list in pixels, refreshed on each scroll. updateDividerState
     * shows the title divider while it is above zero.
     */
    private int scrollOffset;
    private NoteMaskView maskView;

    private HomeKeyReceiver systemDialogReceiver;

    /**
     * Title-bar views given to the hover effect in addHoverEffect. They are kept so
     * removeHoverEffect can unregister the same list together with editButtonParent.
     */
    private List hoverTargetViews;

    private View editButtonParent;

    private List hoverBottomViews;


    /**
     * Bound to the main looper so the delayed mask message can touch views. onDestroyView clears
     * its queue and sets it to null, which is why the home-key receiver checks for null before
     * posting.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives 300 ms after a home or recent-apps press. At that point an encrypted
                // note is masked again and the manager's home-key flag is cleared.
                case 4112:
                    if (isEncrypted) {
                        setEncryptedMask(true);
                        EncryptedCheckManager.getInstance().setHomeKeyPressed(false);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Forwards drag and scroll updates from the nested scroll layout to the blur helper. The
     * helper reports the resulting blur radius through scrollTopCallback.
     */
    private NestedScrollListener nestedScrollListener = new NestedScrollListener() {
        @Override
        public void onDragDistanceChanged(float dragY) {
            int blurOffset = BlurSupportUtils.getBlurOffset(recyclerView, null);
            getBlurHelper().updateOnDrag(recyclerView, null, tileView, dragY, blurOffset, scrollTopCallback);
        }

        @Override
        public void onScrollChanged(View target, int dx, int dy, int xVelocity, int yVelocity) {
            getBlurHelper().updateOnScroll(recyclerView, tileView, null, null, false, scrollTopCallback);
        }
    };

    /**
     * Maps the blur radius computed during scrolling onto the title bar. Any radius above zero is
     * treated as the list being scrolled under the bar.
     */
    private BlurCallback2 scrollTopCallback = new BlurCallback2() {
        @Override
        public void onScrollTopCalculated(float radius) {
            // Callbacks can arrive after the fragment is detached, when getResources would throw,
            // so they are dropped with a log.
            if (!isAdded()) {
                LogUtils2.error(TAG, "onScrollTopCalculated fragment is not added");
                return;
            }
            if (radius > 0) {
                // 显示分割线
                tileView.showDivider();
            } else {
                // 隐藏分割线
                tileView.hideDivider();
            }
            // Only with blur support is the bar made transparent and its blur alpha tied to the
            // radius. Without it, only the divider changes.
            if (BlurSupportUtils.isBlurSupported()) {
                // 滚动后，标题栏背景色设为透明
                if (radius > 0) {
                    tileView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    tileView.setBackgroundColor(getResources().getColor(R.color.homepage_background));
                }
                nestedScrollListener.getBlurHelper().setBlurAlpha(radius);
                VBlurUtils.setMaterialAlpha(tileView, radius);
            }
        }

        @Override
        public void onScrollBottomCalculated(float radius) {
        }
    };

    /**
     * Receives the result of the version query started in initData. It enables or disables the
     * mask's update action and reports whether a new version exists.
     */
    private OnUpgradeQueryListener upgradeQueryListener = new OnUpgradeQueryListener() {

        @Override
        public void onUpgradeQueryResult(AppUpdateInfo updateInfo) {
            LogUtils2.debug(TAG, "<onUpgradeQueryResult> state: " + updateInfo.stat);
            Map data = new HashMap();
            // A status of 210 is the only one treated as a new version: the mask gets its version
            // code and the update button is enabled. Every other status disables it.
            if (updateInfo.stat == 210) {
                data.put("if_new_version", "1");
                maskView.setVersionCode(updateInfo.vercode);
                maskView.setUpdateVersionEnable(true);
            } else {
                data.put("if_new_version", "0");
                maskView.setUpdateVersionEnable(false);
            }
            StatisticsUtils.reportExposureEvent("040|77|12|7", true, data);

        }
    };


    /**
     * Puts the bean under the "note" key, which initData reads back. This argument is the only way
     * the fragment receives its note.
     */
    public static HandwrittenNotePreviewListFragment newInstance(NoteHandwrittenBean noteBean) {
        HandwrittenNotePreviewListFragment fragment = new HandwrittenNotePreviewListFragment();
        Bundle args = new Bundle();
        args.putParcelable("note", noteBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type code sent to the preview, share and batch screens. PDF is checked first, so a PDF note
     * gives "1" even if it is also unbounded; unbounded gives "3", anything else "2". Before
     * initData finds the note it returns empty text.
     */
    private String getNoteType() {
        if (note == null) {
            return "";
        }
        return note.isPdfNote() ? "1" : note.isUnbounded() ? "3" : "2";
    }

    /**
     * Width handed to the adapter: the whole window width in picture-in-picture, otherwise width ×
     * ratio / (ratio + 1). For example, a 1200-pixel window with ratio 2 gives 1200 × 2 / 3 = 800.
     */
    private int calculateSpanCount() {
        if (PipUtils.isPicInPic(hostActivity)) {
            return DisplayUtils2.getWindowWidth(hostActivity);
        }
        return (int) (DisplayUtils2.getWindowWidth(hostActivity) * DisplayUtils2.getWidthRatio(hostActivity)
                / (DisplayUtils2.getWidthRatio(hostActivity) + 1.0F));
    }

    /**
     * Returns false in this class. As a result, the full-screen exits in the snackbar actions and
     * the full-screen term in setEncryptedMask have no effect here.
     */
    public boolean isFullScreen() {
        return false;
    }


    /**
     * Builds the adapter with an empty list and the current width, and binds the adapter and the
     * empty view model to the layout. The page-data observer fills the adapter later.
     */
    @Override
    protected ActivityBindingConfig createContentView() {
        previewAdapter = new PreviewAdapter(getContext(), new ArrayList<>(), calculateSpanCount());
        return new ActivityBindingConfig(R.layout.handwritten_fragment_handwritten_note_preview_list,
                PageBindingVariables.VIEW_MODEL, viewModel)
                .addBindingParam(PageBindingVariables.ADAPTER, previewAdapter);
    }

    /**
     * Listens for results the editor screen posts under its key. Clearing first drops any listener
     * registered earlier under the same key on the parent manager.
     */
    private void registerFragmentResultListener() {
        // 注册结果监听器来接收编辑页面返回的数据
        String key = "handwritten_edit_note_fragment";
        getParentFragmentManager().clearFragmentResultListener(key);
        getParentFragmentManager().setFragmentResultListener(key, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                LogUtils2.debug(TAG, "----onFragmentResult requestKey=" + requestKey);
                if (requestKey.equals(key)) {
                    // Lets the editor tell this screen directly whether to show or hide the
                    // encryption mask.
                    if (bundle.containsKey("showShade")) {
                        boolean showShade = bundle.getBoolean("showShade", false);
                        setEncryptedMask(showShade);
                    }
                    // update_ids lists notes whose encryption changed. Only when this note's id is
                    // in the list is isEncrypted taken from the result. Any value other than 1,
                    // including the -1 used when the value is missing, means not encrypted.
                    if (bundle.containsKey("update_ids")) {
                        int isEncrypted = bundle.getInt("isEncrypted", -1);
                        ArrayList<Integer> updateIds = bundle.getIntegerArrayList("update_ids");
                        if (updateIds == null) {
                            return;
                        }
                        try {
                            String id = noteBean.getId();
                            if (!TextUtils.isEmpty(id)) {
                                // A non-numeric id throws NumberFormatException, which the catch
                                // below logs, leaving the encryption state unchanged.
                                long noteId = Long.valueOf(id);
                                for (Integer updateId : updateIds) {
                                    if (noteId == updateId.intValue()) {
                                        HandwrittenNotePreviewListFragment.this.isEncrypted = isEncrypted == 1;
                                        noteBean.setEncrypted(HandwrittenNotePreviewListFragment.this.isEncrypted);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils2.error(TAG, e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void setupPageViewModels() {
        this.pageListViewModel = this.getAppViewModel(BaseResponse.class);
        this.viewModel = this.getAppViewModel(HandwrittenPreviewViewModel.class);
        this.pageMessenger = this.getActivityViewModel(PageMessenger.class);
        this.pageSaveTask = this.getAppViewModel(PageSaveTask.class);
        this.handwrittenManager = HandwrittenManager.getInstance();
        systemDialogReceiver = new HomeKeyReceiver();
        // Listens for the system broadcast that closes system dialogs; its reason extra tells a
        // home press from a recent-apps press. It is unregistered in onDestroy.
        ReceiverRegistrar.register(getContext(), systemDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"), true);
        encryptionReceiver = new EncryptionChangeReceiver();
        // Receives encryption changes made on other screens through the app's broadcast sender. It
        // is unregistered in onDestroy together with the encrypted-check observer added on the
        // next line.
        BroadcastSender.getInstance(getContext()).registerReceiver(encryptionReceiver, new IntentFilter("handwritten_encryption_change"));
        EncryptedCheckManager.getInstance().addObserver(this.encryptedCheckObserver);
        noteOperator = new NoteOperator(getActivity());
    }

    /**
     * Records that the user left through home or recent apps and queues the delayed mask message.
     * Other reasons are ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = BundleUtils.getStringExtra(intent, "reason", "");
            // String.valueOf turns a null reason into the text "null", so both a missing reason
            // and that literal text are skipped.
            if (!"null".equals(String.valueOf(reason))) {
                if ("homekey".equals(reason)) {
                    LogUtils2.debug(TAG, "---homekey has touched---");
                    //有按过home按键
                    wasHomeKeyPressed = true;
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessageDelayed(4112, 300);
                    }
                } else if ("recentapps".equals(reason)) {
                    LogUtils2.debug(TAG, "---menukey has touched---");
                    //有按过多任务菜单按键
                    wasHomeKeyPressed = true;
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessageDelayed(4112, 300);
                    }
                }

            }
        }
    }

    /**
     * Applies an encryption change for this note when another screen broadcasts it.
     */
    private class EncryptionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while this fragment is resumed. The mask and state follow the broadcast only
            // when it arrives while the fragment is not in the foreground.
            if (isResumed()) {
                return;
            }
            if (noteBean == null) {
                return;
            }
            String _id = noteBean.getId();
            if (TextUtils.isEmpty(_id)) {
                return;
            }
            if (_id.equals(intent.getStringExtra("_id"))) {
                // A missing extra counts as encrypted, so the mask is shown in that case.
                boolean isEncrypted = intent.getBooleanExtra("isEncrypted", true);
                setEncryptedMask(isEncrypted);
                LogUtils2.info(TAG, "EncryptionChangeForOtherDetail : isEncrypt = " + isEncrypted);
                HandwrittenNotePreviewListFragment.this.isEncrypted = isEncrypted;
                noteBean.setEncrypted(isEncrypted);
            }
        }
    }

    /**
     * Shows the privacy snackbar through showPrivacyTips. Posting to the anchor defers it to the
     * anchor's message queue. Nothing is shown when the activity has no anchor view.
     */
    public void showRestoreBubble(boolean isPassEncryptedCheck, boolean exitAfterJump, String enterFolderId, String enterNotesId) {
        View anchorView = BarAnchorHelper.getAnchorView(getActivity());
        if (anchorView != null) {
            anchorView.post(() -> showPrivacyTips(anchorView, isPassEncryptedCheck, exitAfterJump, enterFolderId, enterNotesId));
        }
    }


    /**
     * Shared helper for menus, password checks, the rename dialog and note-state updates. It is
     * assigned in setupPageViewModels.
     */
    private HandwrittenManager handwrittenManager;

    /**
     * Reads the bean, then the cached note, then sets the device type and bubble preference, and
     * only then builds the views. This order matters because setupViews reads the title,
     * recycle-bin flag, preview support and device type set here.
     */
    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // Any exception in this block, such as a missing bean, is logged and reported. The
                // fragment then continues with default field values.
                noteBean = bundle.getParcelable("note");
                isEncrypted = noteBean.isEncrypted();

                noteGuid = noteBean.getGuid();
                noteTitle = noteBean.getTitle();
                // When the bean asks for the last page, scrollPosition stays -1 and
                // scrollToLastPosition uses the item count instead.
                if (!noteBean.isScrollToLast()) {
                    scrollPosition = noteBean.getPosition();
                }
                inRecycleBin = noteBean.isRecycle();
                sourceType = noteBean.getSourceType();
                // The cached note supplies orientation, the unbounded flag, paper size, layer
                // state and the PDF flag. When it is missing these keep their defaults and the
                // title comes only from the bean.
                HandwrittenNote handwrittenNote = ThumbnailManager.getInstance().getNote(noteGuid);
                if (handwrittenNote != null) {
                    if (previewAdapter != null) {
                        HandwrittenNote.MultiLayerManager multiLayerManager = new HandwrittenNote.MultiLayerManager(
                                handwrittenNote.getMultilayerStates(), handwrittenNote.getCurrentMultiLayerId());
                        previewAdapter.setMultiLayer(handwrittenNote.getGuid(), multiLayerManager);
                        previewAdapter.setPdfNote(handwrittenNote.isPdfNote());
                    }
                    note = handwrittenNote;
                    supportsPreview = DbHelper.getInstance().isSupportPreview(noteGuid);
                    noteOrientation = handwrittenNote.getOrientation();
                    isUnbounded = handwrittenNote.isUnbounded();
                    // The bean's title takes priority; the note's title is used only when the bean
                    // has none.
                    if (TextUtils.isEmpty(noteTitle)) {
                        noteTitle = note.getTitle();
                    }
                    // Paper size is passed on to the editor and stays 0 when the note has no
                    // paper.
                    if (note.getPaper() != null) {
                        paperWidth = note.getPaper().getWidth();
                        paperHeight = note.getPaper().getHeight();
                    }
                    LogUtils2.debug(TAG, "initData guid = " + noteGuid + ";isEncrypted = " + isEncrypted + ";isRecycleBin = " + inRecycleBin + ";isPdfNote = " + handwrittenNote.isPdfNote() + ";mIsSupportPreview = " + supportsPreview + ";mNoteOrientation = " + noteOrientation + ";mIsUnbounded = " + isUnbounded);
                } else {
                    LogUtils2.debug(TAG, "initData handwrittenNote is null, guid = " + noteGuid + ";isEncrypted = " + isEncrypted + ";isRecycleBin = " + inRecycleBin);
                }
            } catch (Exception e) {
                LogUtils2.exception(TAG, "<initData> failed", e);
                ErrorReporter.reportException(0, "<initData> failed", e);
            }
        }
        // The checks run in this order, so a device matching several types gets the first one:
        // foldable 1, tablet 2, flip 3, otherwise 0.
        if (DeviceUtils3.isFoldable()) {
            deviceType = 1;
        } else if (DeviceUtils3.isTablet()) {
            deviceType = 2;
        } else if (DeviceUtils3.isFlip()) {
            deviceType = 3;
        } else {
            deviceType = 0;
        }
        // Tablets get no batch operator. showBatchSelectDialog launches a separate batch activity
        // for them instead.
        if (deviceType != 2) {
            batchOperator = new BatchOperator(getActivity(), null, deviceType);
        }
        bubblePrefs = NoteSettings.getInstance("sp_bubble");
        // The previous guid is read before this note's guid is written. showEditBubbleIfNeeded
        // uses it to skip the bubble when the same note is opened twice in a row.
        bubbleLastShowGuid = bubblePrefs.getString("bubble_last_show_guid", "");
        bubblePrefs.putString("bubble_last_show_guid", noteGuid);

        setupViews();
        // A from value of 10 adds status-bar padding on foldables, applies the bean's mask state
        // immediately, and tells the notes list which note is current.
        if (noteBean != null && noteBean.getFrom() == 10) {
            if (deviceType == 1) {
                DensityUtils2.setPaddingTop(tileView, DimenUtils.getStatusBarHeight(AppContextHolder.getContext().getApplicationContext()));
            }
            this.setEncryptedMask(noteBean.isEncrypted());
            sendResultToNotesFragment();
        }
        // The version query runs only after privacy is authorized, and its result arrives in
        // upgradeQueryListener.
        if (PrivacyUtils.isAuthorized(AppContextHolder.getContext())) {
            VersionUpgradeManager.queryProgress(AppContextHolder.getContext(), upgradeQueryListener);
        }
        addHoverEffect();
    }

    /**
     * Tablet only. Registers the four title-bar buttons and, when present, the bottom menu items
     * with the activity's hover effect. The host activity must be a HoverFragmentActivity for the
     * cast to succeed.
     */
    private void addHoverEffect() {
        if (hostActivity == null || !DeviceUtils3.isTablet()) {
            LogUtils2.debug(TAG, "<addHoverEffect> not table, return");
            return;
        }
        HoverFragmentActivity activity = (HoverFragmentActivity) hostActivity;
        HoverEffect effect = activity.getHoverEffect();
        if (effect != null) {
            // A slop of 36 is used on every side except for the edit button, which gets 100 in the
            // first list and 50 in the second.
            final int topBtnSlop = 36;
            hoverTargetViews = Arrays.asList(getBindingRoot().getRoot().findViewById(R.id.back_btn),
                    getBindingRoot().getRoot().findViewById(R.id.edit_btn),
                    getBindingRoot().getRoot().findViewById(R.id.preview_btn),
                    getBindingRoot().getRoot().findViewById(R.id.right_btn));
            editButtonParent = (View) getBindingRoot().getRoot().findViewById(R.id.edit_btn).getParent();
            effect.addHoverTargets(hoverTargetViews,
                    editButtonParent,
                    new HorizontalScene(),
                    Arrays.asList(topBtnSlop, 100, topBtnSlop, topBtnSlop),
                    Arrays.asList(topBtnSlop, 50, topBtnSlop, topBtnSlop),
                    8);

            bottomMenuView = (VLinearMenuView) getBindingRoot().getRoot().findViewById(R.id.bottom_view);
            // Null menu items are filtered out before their item views are collected. The
            // resulting list is kept for removeHoverEffect.
            if (bottomMenuView.getListMenuNew() != null) {
                hoverBottomViews = bottomMenuView.getListMenuNew().stream()
                        .filter(Objects::nonNull)
                        .map(com.torviria.widget.vlinearmenu.MenuItem2::getItemView)
                        .collect(Collectors.toList());
                final int bottomBtnSlop = 50;
                LogUtils2.debug(TAG, "<addHoverEffect> mHoverBottomViews: " + hoverBottomViews.size());
                effect.addHoverTargets(hoverBottomViews,
                        bottomMenuView,
                        new HorizontalScene(),
                        bottomBtnSlop,
                        bottomBtnSlop,
                        8);
                bottomMenuView.setHoverEffect(effect);
            }
        }
    }

    /**
     * Reads the hover helper from a private field by reflection. Both target groups are removed
     * only when it is a CloudSecondPageHoverHelper, and any failure is logged instead of thrown.
     */
    private void removeHoverEffect() {
        if (hostActivity == null || !DeviceUtils3.isTablet()) {
            LogUtils2.debug(TAG, "<removeHoverEffect> not table, return");
            return;
        }
        try {
            HoverFragmentActivity activity = (HoverFragmentActivity) hostActivity;
            HoverEffect effect = activity.getHoverEffect();
            if (effect != null) {
                HoverEventHelper hoverEventHelper = (HoverEventHelper) ReflectUtils.on(effect).field("mHoverEventHelper").get();
                if (hoverEventHelper instanceof CloudSecondPageHoverHelper) {
                    CloudSecondPageHoverHelper helper = (CloudSecondPageHoverHelper) hoverEventHelper;
                    helper.removeHoverTargets(hoverTargetViews, editButtonParent);
                    if (hoverBottomViews != null && bottomMenuView != null) {
                        helper.removeHoverTargets(hoverBottomViews, bottomMenuView);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.exception(TAG, "removeHoverEffect", e);
        }
    }

    /**
     * 检测资源是否存在
     */
    private void checkResource() {
        // Sets the first resource state from the note's resource directory. If the directory is
        // missing, the mask shows loading and a download request is posted. If it exists, the
        // state becomes 1 (edit allowed) and an update request is posted.
        maskView = binding.maskView;
        maskView.setIsHandwrittenPreview(true);
        final File dir = new File(FileConstants.getResourcePath(noteGuid));
        if (!dir.exists()) {
            maskView.setState(NoteMaskView.State.LOADING);
            downloadOrUpdateResource(true);
        } else {
            LogUtils2.debug(TAG, "<checkResource> file size : " + dir.length());
            updateResourceState(1);
            downloadOrUpdateResource(false);
        }
        // Retry restarts the same download path that a missing directory takes.
        maskView.setLoadFailRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setState(NoteMaskView.State.LOADING);
                downloadOrUpdateResource(true);
            }
        });
        // A note needing a newer preview format overrides the loading state with the new-type
        // state and shows the mask, even when the resource exists.
        if (!supportsPreview) {
            maskView.setSupportPreviewVersion(DbHelper.getInstance().getSupportPreviewVersion(noteGuid));
            maskView.setState(NoteMaskView.State.NEW_TYPE_NOTE);
            bindUpdateClick();
            maskView.setVisibility(View.VISIBLE);
        }

        updateMaskVisibility();
        maskView.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Posts a HandWrittenEvent for this note: type 0 when the resource must be downloaded, type 3
     * when it exists. Download results of types 0, 1 and 2 are handled in
     * receiveDownloadHandWrittenEvent.
     */
    private void downloadOrUpdateResource(boolean isNeedDownload) {
        LogUtils2.info(TAG, "downloadOrUpdateResource isNeedDownload：" + isNeedDownload);
        HandWrittenEvent handWrittenEvent = new HandWrittenEvent();
        handWrittenEvent.setNoteGuid(noteGuid);
        if (isNeedDownload) {
            handWrittenEvent.type = 0;
        } else {
            handWrittenEvent.type = 3;
        }
        EventBus.getDefault().post(handWrittenEvent);
    }

    /**
     * The full mask layout is used only outside the recycle bin, in a normal window that is
     * neither split nor freeform, on a non-foldable device, and on a flip device only on its inner
     * screen. Every other case uses compact mode.
     */
    private void updateMaskVisibility() {
        if (!inRecycleBin && !PipUtils.isSplitScreen(getActivity()) && !PipUtils.isFreeform(getActivity())
                && !DeviceUtils3.isFoldable() && (!DeviceUtils3.isFlip() || DeviceUtils3.isFlipInnerScreen(getContext()))) {
            maskView.setCompactMode(false);
        } else {
            maskView.setCompactMode(true);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        requestInitialPages();
    }

    /**
     * Either loads straight through to a requested page or continues from the adapter's current
     * item count.
     */
    private void requestInitialPages() {
        int position = scrollPosition;
        if (position >= 0) {
            // 需要定位到指定页时，一次加载到该页
            pageNumber = position % 10;
            // Example: position 25 sets pageNumber to 5 and requests 25 items from 0. Position 3
            // sets pageNumber to 3 and still requests 10, because at least one batch is loaded. A
            // non-zero pageNumber stops the title header from being added and changes how
            // hasMorePages is counted.
            pageListViewModel.requestPageData(noteGuid, 0, Math.max(10, position));
        } else {
            // Without a target page the offset is the adapter's item count, which is 0 on a first
            // load.
            pageListViewModel.requestPageData(noteGuid, previewAdapter.getItemCount(), 10);
        }
    }

    /**
     * Recycle bin only. Adds restore (order 0) and delete-forever (order 1) to the bottom menu;
     * the click listener maps the order back to these actions.
     */
    private void setupBottomMenu() {
        bottomMenuView = binding.bottomMenuView;
        bottomMenuView.setVisibility(View.VISIBLE);
        final Drawable restoreDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.sl_restore, null);
        final com.torviria.widget.vlinearmenu.MenuItem2 restoreItem = new com.torviria.widget.vlinearmenu.MenuItem2(restoreDrawable, getString(R.string.handwritten_restore), 0);
        final Drawable forverDeleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.sl_forever_delete, null);
        final com.torviria.widget.vlinearmenu.MenuItem2 foreverDeleteItem = new com.torviria.widget.vlinearmenu.MenuItem2(forverDeleteDrawable, getString(R.string.handwritten_delete_forever), 1);
        bottomMenuView.setShowPopItemIcon(true);
        bottomMenuView.addMenuItem(restoreItem).addMenuItem(foreverDeleteItem);
        bottomMenuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {

            @Override
            public void onItemClick(int order) {
                // Fast repeated taps are dropped so restore or delete runs once.
                if (FastClickUtils.isDefaultFastClick()) {
                    return;
                }
                if (order == 0) {
                    // 复原笔记
                    restoreNote();
                } else {
                    // 永久删除
                    HandwrittenDeleteEvent deleteEvent = new HandwrittenDeleteEvent();
                    // Permanent delete is not done here. A type 1 delete event carries the guid
                    // and activity to its subscribers.
                    deleteEvent.setType(1);
                    deleteEvent.setGuid(noteGuid);
                    deleteEvent.setConsumed(false);
                    deleteEvent.setActivity(hostActivity);
                    EventBus.getDefault().post(deleteEvent);
                }
            }
        });
        bottomMenuView.setMode(3);
        bottomMenuView.setSeletedState(false);
        bottomMenuView.refreshMenuItems();
        bottomMenuView.setMaxItems(5);
    }

    /**
     * Maps the resource state onto the title buttons. State 2 shows the update button and hides
     * edit. State 1 shows edit (hidden in the recycle bin) when storage is ready, otherwise a
     * preview-only label. If the title bar or either button is missing, it returns before storing
     * the new state, so resourceState keeps its old value.
     */
    private void updateResourceState(int resourceState) {
        LogUtils2.debug(TAG, "mResourceState111" + this.resourceState);
        if (tileView == null) {
            return;
        }
        TextView rightBtn = tileView.getPreviewBtn();
        if (rightBtn == null) {
            return;
        }
        TextView editBtn = tileView.getEditBtn();
        if (editBtn == null) {
            return;
        }

        this.resourceState = resourceState;
        LogUtils2.debug(TAG, "mResourceState" + this.resourceState);
        if (resourceState == 2) {
            editBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(R.string.hand_written_update);
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.handwritten_update, 0, 0, 0);
        } else if (resourceState == 1) {
            if (ExternalStorageUtils.isStorageReady()) {
                if (inRecycleBin) {
                    editBtn.setVisibility(View.GONE);
                } else {
                    editBtn.setVisibility(View.VISIBLE);
                }
                rightBtn.setVisibility(View.GONE);

            } else {
                editBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(R.string.hand_written_only_preview);

                final String title = ResourceUtils2.getSymbolString(R.string.symbol_level_large, R.string.symbol_preview);
                // Builds the preview symbol icon at runtime; explicit bounds are set before it is
                // attached.
                final Drawable drawable = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimension(R.dimen.symbol_preview_size), 600, R.color.handwritten_preview_symbol_color, 5, title, R.drawable.handwritten_ic_preview);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                rightBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    /**
     * Registers the editor-result listener, then wires the title bar, mask, list, scroll paging,
     * adapter settings, open button and, in the recycle bin, the bottom menu. When the binding is
     * not a PreviewListBinding, only the listener is registered.
     */
    private void setupViews() {
        registerFragmentResultListener();

        if (getBindingRoot() instanceof PreviewListBinding) {
            binding = (PreviewListBinding) getBindingRoot();
            tileView = binding.tileView;
            // Brought to the front so the title bar stays above the list, whose top padding starts
            // it below the bar.
            tileView.bringToFront();
            tileView.setListener(this);
            tileView.setTitle(noteTitle);
            tileView.setInRecycleBin(inRecycleBin);
            tileView.setDeviceType(deviceType);
            tileView.setIsSupportPreview(supportsPreview);
            tileView.setIsPicInPic(PipUtils.isPicInPic(getActivity()));
            if (BlurSupportUtils.isBlurSupported()) {
                VBlurUtils.setBlurEffect(tileView, 2, null,
                        false, true, false, false, (visible) -> updateBlurAlpha(visible));
            }
            // Status-bar height is left out when the window hides the status bar. For example, a
            // 48-pixel status bar and an 80-pixel title give a minimum height of 128.
            int paddingTop = PipUtils.isHideStatusBar(hostActivity) ? 0 : DimenUtils.getStatusBarHeight(hostActivity);
            tileView.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.title_bar_height_level_2) + paddingTop);
            DensityUtils2.setPaddingTop(tileView, paddingTop);
            // Runs after tileView is set, because the resource state updates the title buttons.
            checkResource();
            recyclerView = binding.recyclerView;
            // The initial list padding is title height plus status bar. The layout listener below
            // replaces it with the title bar's real height whenever the bar is laid out.
            DensityUtils2.setPaddingTop(recyclerView, getResources().getDimensionPixelOffset(R.dimen.title_bar_height_level_2) + DimenUtils.getStatusBarHeight(hostActivity));

            tileView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (recyclerView != null) {
                        DensityUtils2.setPaddingTop(recyclerView, v.getHeight());
                    }
                }
            });

            recyclerView.setRecycleBin(inRecycleBin);
            recyclerView.setListener(new HandwrittenPreviewRecyclerView.LongPressListener() {
                @Override
                public void onLongPress() {
                    showRestoreDialog();
                }
            });
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemViewCacheSize(10);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // While dragging or settling, the divider is forced on; at rest it depends on
                    // the scroll offset.
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                        tileView.showDivider();
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateDividerState();
                    }
                    // On tablets, the first drag outside the recycle bin may show the edit hint
                    // bubble.
                    if (DeviceUtils3.isTablet() && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (!inRecycleBin) {
                            showEditBubbleIfNeeded(tileView.getEditBtn());
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Reads the fragment's list field; the callback parameter with the same name
                    // shadows it.
                    scrollOffset = HandwrittenNotePreviewListFragment.this.recyclerView.computeVerticalScrollOffset();
                    updateDividerState();
                    // The next batch is requested only when the last item is visible, more pages
                    // are expected and no request is pending.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        if (hasMorePages && !pageRequestPending) {
                            pageRequestPending = true;
                            loadingMore = true;
                            // The offset is the number of real pages already shown. With a title
                            // header, 11 adapter items give offset 10. Tablets outside the recycle
                            // bin have no header, so their full count is used.
                            int loadSize = previewAdapter.getItemCount();
                            if (inRecycleBin || deviceType != 2) {
                                // 去掉标题项后再计算偏移
                                loadSize = Math.max(0, loadSize - 1);
                            }
                            pageNumber += 1;
                            pageListViewModel.requestPageData(noteGuid, loadSize, 10);
                        }
                    }
                }


            });
            nestedScrollLayout = binding.nestedScrollLayout;
            nestedScrollLayout.setNestedListener(nestedScrollListener);
            previewAdapter.setUnbounded(isUnbounded);
            previewAdapter.setOrientation(noteOrientation);
            previewAdapter.setSelectedPosition(scrollPosition - 1);
            previewAdapter.setItemClickListener(this);

            // The scroll waits 200 ms. The offset and divider are computed right away, before that
            // scroll takes place.
            if (scrollPosition >= 1 || noteBean.isScrollToLast()) {
                recyclerView.postDelayed(() -> scrollToLastPosition(), 200);
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                updateDividerState();
            }
            transitionLayout = binding.getRoot().findViewById(R.id.transition_layout);
            transitionContent = binding.getRoot().findViewById(R.id.transition_layout_content);
            contentLayout = binding.contentLayout;
            openNoteButton = (VButton) getBindingRoot().getRoot().findViewById(R.id.open_note);
            // Tapping open starts a password check with request code 3; a successful result in
            // onActivityResult removes the mask.
            openNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handwrittenManager.checkPassword(hostActivity, HandwrittenNotePreviewListFragment.this, 3);
                }
            });
            if (inRecycleBin) {
                setupBottomMenu();
            }
            TextView titleView = (TextView) getBindingRoot().getRoot().findViewById(R.id.title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                titleView.setAccessibilityHeading(true);
            }
            AccessibilityUtils.setButtonRole(tileView.getRightBtn());
        }
    }

    // 将回收站中的笔记复原
    private void restoreNote() {
        // The content-provider update runs on a worker thread: it sets has_passwd 0, dirty 1 and a
        // new attribute time for this guid. The UI work is then posted to the UI thread, and is
        // skipped when the activity is gone or finishing.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // 标记为正常, 未加密
                values.put("has_passwd", Integer.valueOf(0));
                values.put("dirty", Integer.valueOf(1));
                values.put("attr_update_time", Long.valueOf(System.currentTimeMillis()));
                getContext().getContentResolver().update(
                        VivoNotesContract.Note.CONTENT_URI, values,
                        "guid=?",
                        new String[] {
                                noteGuid
                        });
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves this screen first, then reports the restore, shows a toast and
                        // broadcasts the state change.
                        if (hostActivity != null) {
                            getActivity().onBackPressed();
                        }

                        Map map = new HashMap();
                        map.put("note_guid", noteGuid);
                        map.put("restore_time", String.valueOf(System.currentTimeMillis()));
                        StatisticsUtils.reportSingleEvent("040|10098", true, map);

                        Toast.makeText(hostActivity, R.string.handwritten_restore_single_note,
                                Toast.LENGTH_SHORT).show();
                        BroadcastSender.getInstance(getContext()).sendBroadcast(new Intent("com.android.notes.NOTE_STATE_CHANGE"));
                    }
                });

            }
        });

    }

    /**
     * Applies only the left, right and bottom system-bar insets as padding. Top padding is left
     * unchanged here; the title-bar code sets it from the status-bar height.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarInsets.left, view.getPaddingTop(), systemBarInsets.right, systemBarInsets.bottom);

        return insets;
    }

    /**
     * The update button does nothing until privacy is authorized.
     */
    private void bindUpdateClick() {
        maskView.setUpdateClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PrivacyUtils.isAuthorized(getContext())) {
                    return;
                }
                StatisticsUtils.reportClickEvent("040|77|13|10", true);
                VersionUpgradeManager.checkVersionForNote(AppContextHolder.getContext(), 2);
            }
        });
    }

    @Override
    protected void observeViewModels() {
        super.observeViewModels();
        this.pageListViewModel.getPageData().observe(getViewLifecycleOwner(), new Observer<List<PageItem>>() {
            @Override
            public void onChanged(@Nullable List<PageItem> datas) {
                pageRequestPending = false;
                // The header is inserted before any size check, so the sizes below include it on
                // the first batch. The list passed in is changed in place.
                addTitleHeader(datas);
                if (!CollectionUtils2.isEmpty(datas)) {
                    LogUtils2.debug(TAG, "mPageListViewModel.getPageData() UPDATE datas.size" + datas.size());
                    // A full batch means more pages may follow. Batches after the first, and
                    // tablets outside the recycle bin, carry no header, so 10 items means full; a
                    // first batch with a header needs 11. For example, a first batch of 11 sets it
                    // true and one of 8 sets it false.
                    if ((!inRecycleBin && deviceType == 2) || pageNumber != 0) {
                        hasMorePages = datas.size() == 10;
                    } else {
                        // 首页数据包含标题项
                        hasMorePages = (datas.size() - 1) == 10;
                    }
                    // When appending, the old import item is removed from the adapter and, if the
                    // PDF is still importing, a new one is added at the new end; then the batch is
                    // appended.
                    if (loadingMore) {
                        removeImportingPdfItem();
                        appendPdfImportingItem(datas);
                        previewAdapter.appendData(datas);
                    } else {
                        // With a header present, a single item is the header alone, so a
                        // placeholder is added after it.
                        if (datas.size() == 1 && (inRecycleBin || deviceType != 2)) {
                            addPlaceholderItem(datas);
                        } else {
                            addedPlaceholder = false;
                        }
                        removeImportingPdfItem();
                        appendPdfImportingItem(datas);
                        previewAdapter.setData(datas);
                    }

                } else {
                    // An empty first batch still shows a lone placeholder so the list is not
                    // blank. Later empty batches only end paging.
                    if (pageNumber == 0) {
                        ArrayList<PageItem> defaultItem = new ArrayList<>();
                        addPlaceholderItem(defaultItem);
                        previewAdapter.setData(defaultItem);
                    }
                    hasMorePages = false;
                    if (loadingMore) {
                        removeImportingPdfItem();
                        appendPdfImportingItem(datas);
                    }
                }
            }

        });

        // Saved-note updates and delete results from the save task arrive here, scoped to the view
        // lifecycle.
        this.pageSaveTask.getNoteUpdate().observe(this.getViewLifecycleOwner(),
                noteBeanPageEditEvent -> handleNoteResult(noteBeanPageEditEvent));

        this.pageSaveTask.getDeleteNote().observe(getViewLifecycleOwner(),
                deleteNote -> onDeleteNoteResult(deleteNote)
        );
    }

    /**
     * The header (type 2) carries the title and goes in at index 0. This happens only on the first
     * batch, and only in the recycle bin or on non-tablets. A null title becomes empty text.
     */
    private void addTitleHeader(List<PageItem> items) {
        if ((inRecycleBin || deviceType != 2) && pageNumber == 0) {
            PageItem item = new PageItem();
            item.setType(2);
            if (noteTitle == null) {
                noteTitle = "";
            }
            item.setData(noteTitle);
            items.add(0, item);
        }
    }

    /**
     * Runs whatever the delete result is; on success for a PDF note, the note's stored settings
     * are cleared. The deleting dialog is then dismissed and the note state updated. Foldables
     * finish the activity, and picture-in-picture opened from the floating window goes back.
     */
    private void onDeleteNoteResult(Boolean deleteNote) {
        LogUtils2.debug(TAG, "getDeleteNote result = " + deleteNote);
        if (deleteNote) {
            if (note != null && note.isPdfNote()) {
                // 清理偏好设置
                NoteSettings.clearNoteRecord(noteBean.getGuid());
            }
        }


        dismissDialog(deletingDialog);
        if (handwrittenManager != null) {
            handwrittenManager.updateNoteState(noteBean.getId(), true);
        }
        if (DeviceUtils3.isFoldable()) {
            hostActivity.finish();
        } else if (PipUtils.isPicInPic(hostActivity) && noteBean.isFromFloatWindow()) {
            hostActivity.onBackPressed();
        }
    }

    /**
     * Null or hidden dialogs are ignored, and dismissal is skipped once the activity is finishing
     * or destroyed.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing() && hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Only a successful event with data replaces noteBean. The title, the manager's copy and the
     * privacy snackbar then follow the new bean. In picture-in-picture, the snackbar action also
     * leaves the screen.
     */
    private void handleNoteResult(PageEditEvent noteBeanPageEditEvent) {
        if (noteBeanPageEditEvent.getStatus().isSuccess() && noteBeanPageEditEvent.getData() != null) {
            NoteHandwrittenBean moder = (NoteHandwrittenBean) noteBeanPageEditEvent.getData();
            noteBean = moder;
            if (noteBean != null) {
                this.isEncrypted = noteBean.isEncrypted();
                tileView.setTitle(noteBean.getTitle());
                if (handwrittenManager != null) {
                    handwrittenManager.updateNote(getActivity(), noteBean);
                }
                showRestoreBubble(isEncrypted, PipUtils.isPicInPic(hostActivity), moder.getFolderID(), moder.getId());
            }

        }
    }

    /**
     * PDF 仍在导入时，在列表末尾追加一个导入中 item
     *
     * @param items
     */
    private void appendPdfImportingItem(List<PageItem> items) {
        // Type 3 marks a PDF that is still importing. It is added only when no more pages are
        // expected, so it sits after the true last page.
        if (note != null && note.isImportingPdf() && !hasMorePages) {
            PageItem pageItem = new PageItem();
            pageItem.setType(3);
            items.add(pageItem);
        }
    }

    /**
     * Searches from the end, since the import item is kept last, and removes only the last one
     * found. Nothing is removed while more pages are expected.
     */
    private void removeImportingPdfItem() {
        if (previewAdapter == null) {
            return;
        }
        if (note != null && note.isImportingPdf() && !hasMorePages) {
            int removePdfIndex = -1;
            PageItem removePdfItem = null;
            List<PageItem> data = previewAdapter.getData();
            for (int i = data.size() - 1; i >= 0; i--) {
                PageItem pageItem = data.get(i);
                if (pageItem.getType() == 3) {
                    removePdfIndex = i;
                    removePdfItem = pageItem;
                    break;
                }
            }
            if (removePdfItem != null) {
                previewAdapter.removeItem(removePdfIndex);
            }
        }
    }


    /**
     * The placeholder is type 1. Setting the flag changes how later save and delete-page events
     * are handled.
     */
    private void addPlaceholderItem(List<PageItem> items) {
        PageItem item = new PageItem();
        item.setType(1);
        addedPlaceholder = true;
        items.add(item);
    }

    /**
     * Finishes the activity before the base handling runs.
     */
    @Override
    protected boolean finishActivity() {
        getActivity().finish();
        return super.finishActivity();
    }


    /**
     * Shows the more menu and maps its positions: 0 posts a type 3 delete event, 1 toggles
     * encryption behind a password check, 2 opens the share submenu, 3 the export submenu. In each
     * submenu, 0 goes to batch selection and 1 acts on the whole note. Any edit bubble is closed
     * afterwards.
     */
    @Override
    public void onRightBtnClick(View view) {
        handwrittenManager.showMoreMenu(hostActivity, view, isEncrypted, true, false, true);
        handwrittenManager.setMenuItemClickListener(new HandwrittenManager.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        StatisticsUtils.reportClickEventWithParam("040|83|42|10", true, "btm_name", "3");
                        HandwrittenDeleteEvent deleteEvent = new HandwrittenDeleteEvent();
                        deleteEvent.setType(3);
                        deleteEvent.setGuid(noteGuid);
                        deleteEvent.setConsumed(false);
                        deleteEvent.setActivity(hostActivity);
                        EventBus.getDefault().post(deleteEvent);
                        break;
                    case 1:
                        StatisticsUtils.reportClickEventWithParam("040|83|42|10", true, "btm_name", "2");
                        checkEncryptionAndOpen();
                        break;
                    case 2:
                        StatisticsUtils.reportClickEventWithParam("040|83|42|10", true, "btm_name", "4");
                        handwrittenManager.showShareMenu(hostActivity, view, true, true, new HandwrittenManager.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case 0:
                                        showBatchSelectDialog(0, noteGuid);
                                        break;
                                    case 1:
                                        noteOperator.shareNote(note);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                        break;
                    case 3:
                        StatisticsUtils.reportClickEventWithParam("040|83|42|10", true, "btm_name", "5");
                        handwrittenManager.showExportMenu(hostActivity, view, true, true, new HandwrittenManager.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case 0:
                                        showBatchSelectDialog(1, noteGuid);
                                        break;
                                    case 1:
                                        noteOperator.exportNote(note);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        });
        dismissBubble();
    }

    /**
     * Request code 1 is used when the note is not encrypted and 2 when it is. On success both
     * toggle encryption; code 2 also clears the mask and may broadcast that the encrypted check
     * passed.
     */
    private void checkEncryptionAndOpen() {
        if (!this.noteBean.isEncrypted()) {
            handwrittenManager.checkPassword(hostActivity, this, 1);
        } else {
            handwrittenManager.checkPassword(hostActivity, this, 2);
        }
    }

    /**
     * Opens the editor at page -1 with open type 2, but only when the bean exists, storage is
     * ready and the resource state is 1. The editor's result returns under request code 10.
     */
    @Override
    public void onEditClick() {
        if (noteBean == null) {
            return;
        }
        if (!ExternalStorageUtils.isStorageReady()) {
            return;
        }
        if (resourceState != 1) {
            return;
        }
        Intent intent = new Intent(hostActivity, HandwrittenEditActivity.class);
        noteBean.setOpenType(2);
        noteBean.setNewFlag(false);
        intent.putExtra("note", noteBean);
        noteBean.setPage(-1);
        intent.putExtra("paper_width",
                paperWidth);
        intent.putExtra("paper_height",
                paperHeight);
        EncryptedCheckManager.getInstance().skipNextCheck();
        startActivityForResult(intent, 10);
        NoteSessionTracker.applyOpenTransition(hostActivity);
        // Clears the highlight of the page the screen opened at, redrawing only that item through
        // a payload update.
        previewAdapter.setSelectedPosition(-1);
        if (scrollPosition - 1 >= 0) {
            previewAdapter.notifyItemChanged(scrollPosition - 1, "payload");
        }
    }

    /**
     * Uses the same guards as onEditClick but opens a given page with open type 3. A missing bean
     * does nothing.
     */
    private void openEditActivity(int pageIndex) {
        if (!ExternalStorageUtils.isStorageReady()) {
            return;
        }
        if (resourceState != 1) {
            return;
        }
        if (noteBean != null) {
            Intent intent = new Intent(hostActivity, HandwrittenEditActivity.class);
            noteBean.setNewFlag(false);
            noteBean.setPage(pageIndex);
            noteBean.setOpenType(3);
            intent.putExtra("note", noteBean);
            intent.putExtra("paper_width", paperWidth);
            intent.putExtra("paper_height", paperHeight);
            EncryptedCheckManager.getInstance().skipNextCheck();
            startActivityForResult(intent, 10);
            NoteSessionTracker.applyOpenTransition(hostActivity);
        }
    }

    /**
     * Recycle-bin items and fast repeated taps are ignored. The PDF-import item opens the editor.
     * Non-tablets preview the page, and tablets edit the page when its image view is tapped.
     */
    @Override
    public void onPreviewItemClick(View view, int position, PageItem item) {
        if (inRecycleBin) {
            return;
        }
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (item.getType() == 3) {
            // A negative position is clamped to page 0.
            openEditActivity(Math.max(position, 0));
            return;
        }
        if (deviceType != 2) {
            if (isUnbounded) {
                // Unbounded notes go to the unbounded preview screen with share index 0 and
                // preview set to true.
                unboundShareAction(0, true);
            } else {
                List<PageItem> list = previewAdapter.getData();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                ArrayList<String> imagesList = new ArrayList<>();
                for (PageItem pageItem : list) {
                    if (pageItem == null) {
                        continue;
                    }
                    // Only type 0 items with String data are collected. With type 0 the type-1
                    // test is false, so the String test decides. Header, placeholder and import
                    // items are skipped.
                    if ((pageItem.getData() instanceof String
                            || pageItem.getType() == 1)
                            && pageItem.getType() == 0) {
                        imagesList.add((String) pageItem.getData());
                    }
                }
                bundle.putStringArrayList("ImagesUri", imagesList);
                // The index is one less than the position because the header sits at adapter index
                // 0 on these layouts. For example, tapping position 3 opens image 2.
                bundle.putInt("Index", position - 1);
                bundle.putString("guid", noteGuid);
                bundle.putInt("orientation", noteOrientation);

                bundle.putString("noteType", getNoteType());
                intent.putExtras(bundle);
                intent.putExtra("BBKNotes", true);
                intent.setClass(hostActivity, PhotoPreviewActivity.class);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils2.debug(TAG, "com.example.gallery.ACTION_VIEW FAILED!!!" + e);
                } catch (Exception e) {
                    LogUtils2.debug(TAG, "com.example.gallery.ACTION_VIEW FAILED!!!" + e);
                }
                // After the first page is opened, the initial highlight is cleared and
                // scrollPosition reset so that highlight is not redrawn.
                if (scrollPosition - 1 >= 0) {
                    previewAdapter.setSelectedPosition(-1);
                    previewAdapter.notifyItemChanged(scrollPosition - 1, "payload");
                    scrollPosition = -1;
                }
            }
        } else {
            // On tablets only taps on the image view open the editor; the payload update redraws
            // that item.
            if (view.getId() == R.id.image) {
                openEditActivity(position);
                previewAdapter.notifyItemChanged(position, "payload");
            }
        }
    }

    /**
     * Tells the notes list, through the parent fragment manager, which note id is shown.
     */
    private void sendResultToNotesFragment() {
        Bundle result = new Bundle();
        result.putInt("result_type", 101);
        result.putLong("current_note_id", Long.valueOf(noteBean.getId()));
        getParentFragmentManager().setFragmentResult("notes_fragment", result);
    }

    /**
     * The target is the item count minus one when the bean asks for the last page, otherwise
     * scrollPosition minus one. For example, 12 items give index 11, and scrollPosition 4 gives
     * index 3.
     */
    private void scrollToLastPosition() {
        if (recyclerView != null) {
            int recoverScrollPosition;
            if (noteBean.isScrollToLast()) {
                recoverScrollPosition = previewAdapter.getItemCount();
            } else {
                recoverScrollPosition = scrollPosition;
            }
            recoverScrollPosition -= 1;

            recyclerView.scrollToPosition(recoverScrollPosition);
        }
    }

    /**
     * Takes the first page item (index 1, past the header, or 0 on tablets). It resolves a share
     * image and, on non-tablets, a preview image, then opens the unbounded preview screen. Index 0
     * means share; any other value means export. With no usable file it shows the matching failure
     * toast.
     */
    private void unboundShareAction(int mShareIndex, boolean isPreview) {
        String shareImgFilePath;
        String previewImgFilePath;
        boolean isShare = (mShareIndex == 0) ? true : false;
        int cnt = DeviceUtils3.isTablet() ? 0 : 1;
        List<PageItem> list = previewAdapter.getData();
        if (list != null && list.size() > cnt) {
            PageItem pageItem = list.get(cnt);
            if (pageItem != null && pageItem.getData() != null) {
                Object data = pageItem.getData();
                if (data instanceof String) {
                    String fileName = (String) data;

                    // The current layer's image is preferred, with the plain preview image as
                    // fallback.
                    FileConstants handwrittenPreviewFile = new LayerPreviewFile(note.getGuid(), fileName, note.getCurrentMultiLayerId());
                    FileConstants handwrittenPreviewFileFolder = new PreviewFile(note.getGuid(), fileName);
                    shareImgFilePath = resolveFilePath(handwrittenPreviewFile.getFile(), handwrittenPreviewFileFolder.getFile());
                    if (!DeviceUtils3.isTablet()) {
                        // Non-tablets also resolve a second layer image built with the extra true
                        // flag, falling back to the same plain preview.
                        FileConstants handwrittenPreviewFileFolderFold = new LayerPreviewFile(note.getGuid(), fileName, note.getCurrentMultiLayerId(), true);
                        previewImgFilePath = resolveFilePath(handwrittenPreviewFileFolderFold.getFile(), handwrittenPreviewFileFolder.getFile());
                    } else {
                        previewImgFilePath = "";
                    }
                } else {
                    shareImgFilePath = "";
                    previewImgFilePath = "";
                }
            } else {
                shareImgFilePath = "";
                previewImgFilePath = "";
            }
        } else {
            shareImgFilePath = "";
            previewImgFilePath = "";
        }
        LogUtils2.debug(TAG, "unboundShareAction:shareImgFilePath = " + shareImgFilePath + ";previewImgFilePath = " + previewImgFilePath);
        if (!TextUtils.isEmpty(shareImgFilePath)) {
            try {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("intent_key_file_path_share", shareImgFilePath);
                bundle.putString("intent_key_file_path_preview", previewImgFilePath);
                bundle.putString("intent_key_guid", note.getGuid());
                bundle.putString("intent_key_type", getNoteType());
                bundle.putInt("intent_key_orientation", note.getOrientation());
                bundle.putBoolean("intent_key_is_Share", isShare);
                bundle.putBoolean("intent_key_is_preview", isPreview);
                intent.putExtras(bundle);
                intent.putExtra("BBKNotes", true);
                intent.setClass(hostActivity, UnboundPhotoPreviewActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                LogUtils2.error(TAG, "<unboundShareAction>===shareOrExportUnboundNote FAILED!!!" + e);
            }
        } else {
            Toast.makeText(getContext(),
                    getResources().getText(isShare ? R.string.handwritten_create_share_failed : R.string.handwritten_export_fail_prompt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first existing path, preferred before fallback, or empty text when neither
     * exists. Callers treat empty text as failure.
     */
    private String resolveFilePath(File preferredFile, File fallbackFile) {
        LogUtils2.debug(TAG, "resolveFilePath preferredFile exists = " + preferredFile.exists() + ";fallbackFile exists = " + fallbackFile.exists());
        if (preferredFile.exists()) {
            return preferredFile.getAbsolutePath();
        }
        if (fallbackFile.exists()) {
            return fallbackFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Only RESULT_OK results are handled by request code: 1 toggles encryption, 2 toggles it and
     * unmasks, 3 only unmasks, 10 takes the note back from the editor, and 20 deletes after a
     * password check. Result 11 from the editor, in picture-in-picture opened from the floating
     * window, goes back instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.debug(TAG, "----onActivityResult--requestCode=" + requestCode + ", resultCode=" + resultCode + "mActivity" + String.valueOf(hostActivity));
        if (hostActivity == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Clears the manager's pending request code when this result answers it.
            // refreshMaskOnStop masks only while that code is -1.
            if (EncryptedCheckManager.requestCode == requestCode) {
                EncryptedCheckManager.requestCode = -1;
            }
            switch (requestCode) {
                case 1:
                    pageSaveTask.toggleEncryption(noteBean);
                    break;
                case 2:
                    pageSaveTask.toggleEncryption(noteBean);
                    noteBean.setNeedShowMask(false);
                    setEncryptedMask(false);
                    // The pass broadcast is sent only when encrypted checking is enabled.
                    if (EncryptedCheckManager.getInstance().isCheckEnabled()) {
                        BroadcastSender sender = BroadcastSender.getInstance(getContext());
                        Intent passIntent = new Intent("com.android.notes.inner.pass.encrypted.check");
                        passIntent.putExtra("isPassEncryptedCheck", true);
                        sender.sendBroadcast(passIntent);
                    }
                    break;
                case 3:
                    noteBean.setNeedShowMask(false);
                    setEncryptedMask(false);
                    if (EncryptedCheckManager.getInstance().isCheckEnabled()) {
                        BroadcastSender sender = BroadcastSender.getInstance(getContext());
                        Intent passIntent = new Intent("com.android.notes.inner.pass.encrypted.check");
                        passIntent.putExtra("isPassEncryptedCheck", true);
                        sender.sendBroadcast(passIntent);
                    }
                    break;
                case 10:
                    NoteHandwrittenBean resultBean = (NoteHandwrittenBean) data.getParcelableExtra("note");
                    noteBean = resultBean;
                    if (resultBean != null) {
                        isEncrypted = resultBean.isEncrypted();
                        setEncryptedMask(isEncrypted);
                        tileView.setTitle(noteBean.getTitle());
                    }
                    break;
                case 20:
                    // Marks the note state first and keeps the built dialog in deletingDialog so
                    // onDeleteNoteResult can dismiss it, then starts the delete.
                    handwrittenManager.updateNoteState(noteBean.getId(), true);
                    com.torviria.widget.dialog.r_2 dialogBuilder = new com.torviria.widget.dialog.r_2(hostActivity, -1);
                    dialogBuilder.P(getString(R.string.handwritten_deleting_new));
                    deletingDialog = dialogBuilder.a();
                    pageSaveTask.deleteNote(noteBean);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 11 && requestCode == 10 && PipUtils.isPicInPic(hostActivity) && noteBean.isFromFloatWindow()) {
            hostActivity.onBackPressed();
        }
    }

    /**
     * Re-attaches the adapter between saving and restoring the layout manager's state, so the
     * scroll position survives. It then refreshes the picture-in-picture flags, width, mask mode,
     * bubble, batch UI and blur.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重新设置 RecyclerView 的适配器并恢复滚动状态
        if (binding.recyclerView != null && layoutManager != null) {
            Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
            binding.recyclerView.setAdapter(previewAdapter);
            layoutManager.onRestoreInstanceState(recyclerViewState);
        }
        boolean isPicInPic = PipUtils.isPicInPic(getActivity());
        tileView.setIsPicInPic(isPicInPic);
        previewAdapter.setSpanCount(calculateSpanCount());
        previewAdapter.setFullWindow(!isPicInPic);
        updateMaskVisibility();
        if (PipUtils.isFloating(hostActivity)) {
            dismissBubble();
        }

        if (batchOperator != null) {
            batchOperator.dismiss();
        }

        if (BlurSupportUtils.isBlurSupported()) {
            nestedScrollListener.getBlurHelper().updateOnScroll(recyclerView, tileView, null, null, false, scrollTopCallback);
        }
    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // Reloads the first batch of ten and re-reads the title and cached note, so orientation,
        // the unbounded flag, layers and the PDF flag follow changes made elsewhere.
        pageListViewModel.requestPageData(noteGuid, 0, 10);
        if (tileView != null && noteBean != null) {
            noteTitle = noteBean.getTitle();
            tileView.setTitle(noteTitle);
        }
        try {
            HandwrittenNote noteHandwrittenBean = ThumbnailManager.getInstance().getNote(noteGuid);
            if (noteHandwrittenBean != null) {
                note = noteHandwrittenBean;
                noteOrientation = noteHandwrittenBean.getOrientation();
                isUnbounded = noteHandwrittenBean.isUnbounded();
                previewAdapter.setOrientation(noteOrientation);
                previewAdapter.setUnbounded(isUnbounded);
                HandwrittenNote.MultiLayerManager multiLayerManager = new HandwrittenNote.MultiLayerManager(
                        noteHandwrittenBean.getMultilayerStates(),
                        noteHandwrittenBean.getCurrentMultiLayerId());
                previewAdapter.setMultiLayer(noteHandwrittenBean.getGuid(), multiLayerManager);
                previewAdapter.setPdfNote(noteHandwrittenBean.isPdfNote());
                LogUtils2.debug(TAG, "refreshPage note is null, guid = " + noteGuid + ";isEncrypted = " + isEncrypted + ";isRecycleBin = " + inRecycleBin + ";mNoteOrientation = " + noteOrientation + "mIsUnbounded = " + isUnbounded + ";isPdfNote = " + noteHandwrittenBean.isPdfNote());

            } else {
                LogUtils2.debug(TAG, "refreshPage note is null, guid = " + noteGuid + ";isEncrypted = " + isEncrypted + ";isRecycleBin = " + inRecycleBin);
            }
        } catch (Exception e) {
            LogUtils2.exception(TAG, "<refreshPage> failed", e);
            ErrorReporter.reportException(0, "<refreshPage> failed", e);
        }

    }


    /**
     * Only logs here.
     */
    public void exitFullScreen() {
        LogUtils2.debug(TAG, "exitFullScreen");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy, so the subscriber methods below receive
        // events for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        InputMethodUtils.hideSoftInput(hostActivity);
        // After a home or recent-apps press, the mask is re-shown unless a password check is in
        // progress, and the flag is cleared. Otherwise a pending mask request on the bean is
        // applied once and then cleared.
        if (wasHomeKeyPressed && isEncrypted && !EncryptedCheckManager.getInstance().isChecking()) {
            setEncryptedMask(isEncrypted);
            wasHomeKeyPressed = false;
        } else {
            if (isEncrypted && noteBean.isNeedShowMask()) {
                noteBean.setNeedShowMask(false);
                setEncryptedMask(isEncrypted);
            }
        }
        if (BlurSupportUtils.isBlurSupported()) {
            nestedScrollListener.getBlurHelper().updateOnScroll(recyclerView, tileView, null, null, false, scrollTopCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshMaskOnStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies system-bar insets as padding on the root view through applyInsetPadding.
        ViewCompat.setOnApplyWindowInsetsListener(view, HandwrittenNotePreviewListFragment::applyInsetPadding);

    }

    @Override
    public void onPause() {
        super.onPause();
        dismissBubble();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A PDF note's document is released when the view goes away.
        if (note != null && note.isPdfNote()) {
            DocumentManager.getInstance().release(note.getGuid(), false, null);
        }

        if (tileView != null) {
            tileView.setListener(null);
        }

        if (batchOperator != null) {
            batchOperator.dismiss();
        }
        if (nestedScrollLayout != null) {
            nestedScrollLayout.setNestedListener(null);
        }
        removeHoverEffect();
        if (handwrittenManager != null) {
            handwrittenManager.dismissMenu();
            handwrittenManager.setMenuItemClickListener(null);
        }
        // The handler is set to null after its queue is cleared. The home-key receiver checks for
        // null, so a later home press schedules nothing.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * Unregistering runs inside a try block; a failure is logged and the event-bus unregister and
     * disposal still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (systemDialogReceiver != null) {
                getContext().unregisterReceiver(systemDialogReceiver);
            }
            if (encryptionReceiver != null) {
                BroadcastSender.getInstance(getContext()).unregisterReceiver(encryptionReceiver);
            }
            EncryptedCheckManager.getInstance().removeObserver(this.encryptedCheckObserver);
        } catch (Exception e) {
            LogUtils2.error(TAG, "unregisterReceiver exception: " + e);
        }
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }

    /**
     * Ignored when the activity is going away or the tap repeats too quickly. A from value of 10
     * starts the Notes activity in a fresh task on tab 0 instead of going back.
     */
    @Override
    public void onBackClick() {
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            return;
        }
        if (FastClickUtils.isKeyFastClick(tileView)) {
            LogUtils2.error(TAG, "<onClick> fast click back");
            return;
        }
        if (noteBean != null && noteBean.getFrom() == 10) {
            Intent notesIntent = new Intent();
            notesIntent.setClassName("com.android.notes", "com.android.notes.Notes");
            notesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notesIntent.putExtra("tab_index", 0);
            try {
                startActivity(notesIntent);
            } catch (ActivityNotFoundException e) {
                LogUtils2.debug(TAG, "ActivityNotFoundException!!!" + e);
            }
        } else {
            getActivity().onBackPressed();
        }
        dismissBubble();
    }

    /**
     * Masks an encrypted note on stop only when the activity count is 0 and no encrypted-check
     * request is pending (code -1).
     */
    private void refreshMaskOnStop() {
        if (ActivityStackUtils.activityCount == 0) {
            if (isEncrypted && EncryptedCheckManager.requestCode == -1) {
                setEncryptedMask(isEncrypted);
            }
        }
    }

    private void showPrivacyTips(View anchorView, boolean isPassEncryptedCheck, boolean exitAfterJump, String enterFolderId, String enterNotesId) {
        showPrivacyModeSnackbar(anchorView, isPassEncryptedCheck, exitAfterJump, enterFolderId, enterNotesId);
    }

    /**
     * Parses both ids first and shows nothing if either is not a number. Without privacy space, it
     * also returns when encrypted checking is off or the check was passed. A passed check offers a
     * jump to the encrypted folder; otherwise the folder name chooses between a single-folder tip
     * with a jump action and a multi-folder tip without one.
     */
    private void showPrivacyModeSnackbar(View anchorView, boolean isPassEncryptedCheck, boolean exitAfterJump, String enterFolderId, String enterNotesId) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        long folderId;
        long noteId;
        try {
            folderId = Long.parseLong(enterFolderId);
            noteId = Long.parseLong(enterNotesId);
        } catch (NumberFormatException e) {
            LogUtils2.error(TAG, "folderId or notesId is illegal " + e);
            return;
        }
        LogUtils2.debug(TAG, "showPrivacyModeSnackbar");
        if (!NoteSessionTracker.isPrivacySpaceEnabled(context)) {
            if (!EncryptedCheckManager.getInstance().isCheckEnabled() || isPassEncryptedCheck) {
                LogUtils2.debug(TAG, "showPrivacyModeSnackbar not show");
                return;
            }
        }
        handwrittenManager.updateNoteState(noteBean.getId(), true);
        privacySnackbar = null;
        BroadcastSender sender = BroadcastSender.getInstance(context);
        Intent intent = new Intent("com.android.notes.inner.enter.encrypted_folder");
        intent.putExtra("isPassEncryptedCheck", isPassEncryptedCheck);
        // With a passed check, the folder id sent is -2 instead of the real one.
        intent.putExtra("enterFolderId", isPassEncryptedCheck ? -2L : folderId);
        intent.putExtra("enterNotesId", noteId);
        if (isPassEncryptedCheck) {
            privacySnackbar = new NoteSnackbarBuilder(context, anchorView,
                    context.getString(R.string.edit_page_encrypted_tips), 0)
                    .create()
                    .fitAnchorWidth(true, anchorView.getWidth())
                    .setAction(getActivity().getText(R.string.go_to_check),
                            view -> goToEncryptedCheck(sender, intent, exitAfterJump, view));
        } else {
            String toastStr;
            String folderName = NoteSessionTracker.getFolderName(context, folderId);
            // Folder id 0 always shows the uncategorized label, whatever the name lookup returned.
            if (0L == folderId) {
                folderName = context.getString(R.string.uncategorized_notes);
            }
            if (!TextUtils.isEmpty(folderName)) {
                toastStr = context.getString(R.string.edit_page_unencrypted_tips_single_folder, folderName);
                privacySnackbar = new NoteSnackbarBuilder(context, anchorView, toastStr, 0)
                        .create()
                        .fitAnchorWidth(true, anchorView.getWidth())
                        .setAction(getActivity().getText(R.string.go_to_check),
                                view -> goToFolderCheck(sender, intent, exitAfterJump, view));
            } else {
                toastStr = context.getString(R.string.edit_page_unencrypted_tips_muti_folder);
                privacySnackbar = new NoteSnackbarBuilder(requireContext(), anchorView, toastStr, 0)
                        .create()
                        .fitAnchorWidth(true, anchorView.getWidth());
            }
        }
        privacySnackbar.show();
    }


    /**
     * Sends the prepared enter-folder broadcast and, when asked, leaves this screen.
     */
    private void goToEncryptedCheck(BroadcastSender sender, Intent intent, boolean exitAfterJump, View view) {
        if (isFullScreen()) {
            exitFullScreen();
        }
        sender.sendBroadcast(intent);
        if (exitAfterJump) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Same steps as goToEncryptedCheck, used by the single-folder tip.
     */
    private void goToFolderCheck(BroadcastSender sender, Intent intent, boolean exitAfterJump, View view) {
        if (isFullScreen()) {
            exitFullScreen();
        }
        sender.sendBroadcast(intent);
        if (exitAfterJump) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Updates the bean's title and hands the bean to the save task.
     */
    private void saveNoteTitle(String title) {
        noteBean.setTitle(title);
        pageSaveTask.saveNote(noteBean);
    }

    /**
     * Opens the rename dialog filled with the current title; saveNoteTitle receives the entered
     * text.
     */
    @Override
    public void onTitleClick() {
        if (handwrittenManager != null) {
            handwrittenManager.showRenameDialog(hostActivity, noteBean.getTitle(), HandwrittenNotePreviewListFragment.this::saveNoteTitle);
        }
    }

    /**
     * Type 2 deletes forever at once. Type 4 asks for a password with request code 20 when the
     * note is encrypted. Otherwise it deletes through the save task, but only when the guid
     * matches and the event is not consumed.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveHandwrittenDeleteEvent(HandwrittenDeleteEvent event) {
        if (2 == event.getType()) {
            deleteNoteForever();
        } else if (4 == event.getType()) {
            if (noteBean.isEncrypted()) {
                if (handwrittenManager != null) {
                    handwrittenManager.checkPassword(hostActivity, this, 20);
                }
            } else {
                if (noteBean.getGuid().equals(event.getGuid())) {
                    if (event.isConsumed()) {
                        return;
                    } else {
                        pageSaveTask.deleteNote(noteBean);
                    }
                }
            }
        }

    }

    /**
     * Marks the row dirty 2 with no password and a timestamp; with cloud sync off it also sets
     * special_state 100. It then notifies, shows a toast, broadcasts the change and, with sync on,
     * asks the helper to delete from the cloud. An empty guid skips all of this but still goes
     * back.
     */
    private void deleteNoteForever() {
        if (!TextUtils.isEmpty(noteBean.getGuid())) {
            ContentValues values = new ContentValues();
            values.put("has_passwd", Integer.valueOf(0));
            values.put("dirty", Integer.valueOf(2));
            boolean isCloudSyncOn = NoteSessionTracker.isCloudSyncEnabled(AppContextHolder.getContext());
            if (!isCloudSyncOn) {
                values.put("special_state", Integer.valueOf(100));
                LogUtils2.debug(TAG, "deleteNoteForeverOperation cloud switch is not open");
            }
            values.put("curtimemillis",
                    Long.valueOf(System.currentTimeMillis()));
            hostActivity.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values,
                    "guid=?", new String[] {noteBean.getGuid()});
            DimenUtils.notifyDataChanged(hostActivity);
            Toast.makeText(hostActivity, R.string.handwritten_delete_note_toast, Toast.LENGTH_SHORT).show();
            BroadcastSender.getInstance(hostActivity).sendBroadcast(new Intent("com.android.notes.NOTE_STATE_CHANGE"));
            if (isCloudSyncOn) {
                DbHelper.getInstance().deleteFromCloud(noteGuid);
            } else {
                LogUtils2.debug(TAG, "deleteNoteForeverOperation cloud switch is not open");
            }
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    /**
     * Built once, on the first long press, and reused afterwards. Its restore listener calls
     * restoreNote, and the cancel listener does nothing.
     */
    private void showRestoreDialog() {
        if (restoreDialog == null) {
            restoreDialog = new com.torviria.widget.dialog.r_2(hostActivity, -2)
                    .H(R.string.handwritten_dialog_put_back)
                    .C(R.string.handwritten_restore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 复原笔记
                            restoreNote();
                        }
                    })
                    .v(R.string.handwritten_dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .a();
            restoreDialog.setCanceledOnTouchOutside(true);
        }
        showDialog(restoreDialog);
    }

    /**
     * Shows only a dialog that is not already showing, and only while the activity is alive.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * 显示或隐藏加密遮罩
     *
     * @param update true:加密，false:为非加密
     */
    private void setEncryptedMask(boolean update) {
        // Masking hides the content layout, shows the transition layout and closes any open menu.
        // The transition content stays hidden only when encrypted checking is enabled, outside
        // picture-in-picture and full screen. Unmasking swaps the two layouts back.
        if (update) {
            if (handwrittenManager != null) {
                handwrittenManager.dismissMenu();
            }
            contentLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.VISIBLE);
            if (EncryptedCheckManager.getInstance().isCheckEnabled() && !PipUtils.isPicInPic(hostActivity) && !isFullScreen()) {
                transitionContent.setVisibility(View.GONE);
            } else {
                transitionContent.setVisibility(View.VISIBLE);
            }

        } else {
            contentLayout.setVisibility(View.VISIBLE);
            transitionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the encrypted-check manager. The update is posted to the UI thread and dropped
     * once the fragment's view is gone.
     */
    private final EncryptedCheckManager.EncryptedCheckObserver encryptedCheckObserver = new EncryptedCheckManager.EncryptedCheckObserver() {
        @Override
        public void onUpdate(boolean update) {
            LogUtils2.debug(TAG, "EncryptedCheckObserver update = " + update);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            LogUtils2.debug(TAG, "EncryptedCheckObserver update getView is null");
                            return;
                        }
                        // Masks only when the update is false and checking is enabled; every other
                        // combination unmasks.
                        if (!update && EncryptedCheckManager.getInstance().isCheckEnabled()) {
                            setEncryptedMask(true);
                        } else {
                            setEncryptedMask(false);
                        }
                    }
                });
            } else {
                LogUtils2.debug(TAG, "EncryptedCheckObserver update getActivity is null");
            }
        }
    };

    /**
     * 滑动时展示编辑气泡提示，最多展示两次，且不在同一篇笔记中连续展示
     *
     * @param anchorView 展示气泡位置
     */
    private void showEditBubbleIfNeeded(View anchorView) {
        // Skipped in floating windows and while the mask is visible. Example: with a stored count
        // of 1 and a different previous guid, the bubble shows and the count becomes 2; once the
        // count is 2 it is not shown.
        if (PipUtils.isFloating(hostActivity)) {
            return;
        }

        // 遮罩显示时不展示气泡
        if (maskView.getVisibility() == View.VISIBLE) {
            return;
        }

        // 已展示的次数
        int editBubbleShowCount = bubblePrefs.getInt("bubble_show_count", 0);
        int maxLimitCount = 2;
        if (!bubbleShown
                && editBubbleShowCount < maxLimitCount
                && !noteGuid.equals(bubbleLastShowGuid)) {

            bubbleShown = true;
            // The count is saved before the bubble appears, so the attempt counts even if showing
            // fails.
            bubblePrefs.putInt("bubble_show_count", editBubbleShowCount + 1);
            showBubble(anchorView);
        }
    }

    /**
     * The popup is built 100 ms later on the anchor's queue and stored in bubbleTipsWindow so
     * dismissBubble can close it.
     */
    private void showBubble(View anchor) {
        LogUtils2.debug(TAG, "showBubble()");
        if (anchor == null) {
            LogUtils2.debug(TAG, "showBubble : anchorView == null");
            return;
        }

        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleTipsWindow = new VTipsPopupWindow(anchor.getContext());
                bubbleTipsWindow.O(anchor.getContext().getResources().getString(R.string.handwritten_click_edit_handwritten));
                bubbleTipsWindow.I(Gravity.TOP | Gravity.END);
                bubbleTipsWindow.setOutsideTouchable(true);
                bubbleTipsWindow.c0(anchor, 0, 0);
            }
        }, 100);

    }

    /**
     * Closes the bubble only when it exists and is showing. Called on pause, back, the more menu
     * and floating-window configuration changes.
     */
    private void dismissBubble() {
        PopupWindow window = bubbleTipsWindow;
        if (window != null && window.isShowing()) {
            bubbleTipsWindow.dismiss();
        }
    }

    /**
     * Applies the editor's page changes for this note to the list. Every case except the
     * multilayer one first checks the data type and that the guid matches; the multilayer case
     * casts the data directly.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    private void receivePreviewEvent(ActionEvent event) {
        switch (event.getAction()) {
            case "action_save_current_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData data = (PageActionData) event.getData();
                    if (data.getGuid() != null && data.getGuid().equals(noteGuid)) {
                        int index = data.getIndex();
                        // A save with an empty list reloads the first batch, and a list showing
                        // only a placeholder triggers a full refresh. Otherwise a loaded index is
                        // redrawn, an index one past the end fetches the next batch, and indexes
                        // further out are ignored.
                        if (previewAdapter.getItemCount() == 0) {
                            loadingMore = false;
                            pageListViewModel.requestPageData(noteGuid, 0, 10);
                        } else {
                            if (addedPlaceholder) {
                                hasMorePages = false;
                                addedPlaceholder = false;
                                refreshPage();
                            } else {
                                if (index < previewAdapter.getItemCount()) {
                                    previewAdapter.notifyItemChanged(index, "payload");
                                } else if (index == previewAdapter.getItemCount()) {
                                    loadingMore = true;
                                    pageListViewModel.requestPageData(noteGuid, previewAdapter.getItemCount(), 10);
                                }
                            }
                        }
                    }
                }

                break;
            case "action_move_preview_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData data = (PageActionData) event.getData();
                    if (data.getGuid() != null && data.getGuid().equals(noteGuid)) {
                        int fromIndex = data.getFromIndex();
                        int toIndex = data.getIndex();
                        // A move involving an unloaded position reloads all pages at once, using
                        // Integer.MAX_VALUE as the count.
                        if (fromIndex >= previewAdapter.getItemCount()
                                || toIndex >= previewAdapter.getItemCount()) {
                            // 超出已加载范围时重新加载全部数据
                            loadingMore = false;
                            pageListViewModel.requestPageData(noteGuid, 0, Integer.MAX_VALUE);
                            return;
                        }
                        previewAdapter.moveItem(fromIndex, toIndex);
                    }
                }
                break;
            case "action_multi_add_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData data = (PageActionData) event.getData();
                    if (data.getGuid() != null && data.getGuid().equals(noteGuid)) {
                        // An added page means there may be more to load. The new page is a type 0
                        // item holding the file name at the given index.
                        hasMorePages = true;
                        String fileName = data.getFileName();
                        PageItem item = new PageItem();
                        item.setType(0);
                        item.setData(fileName);
                        previewAdapter.addItem(item, data.getIndex());
                    }
                }
                break;
            case "action_delete_current_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData data = (PageActionData) event.getData();
                    if (data.getGuid() != null && data.getGuid().equals(noteGuid)) {
                        if (!addedPlaceholder) {
                            previewAdapter.removeItem(data.getIndex());
                        }
                    }
                }
                break;
            // Only flags that more pages may exist; nothing is inserted until they are loaded.
            case "action_add_new_page":
                hasMorePages = true;
                break;
            case "action_load_pdf_success":
                if (event.getData() instanceof PageActionData) {
                    PageActionData data = (PageActionData) event.getData();
                    if (data.getGuid() != null && data.getGuid().equals(noteGuid)) {
                        previewAdapter.setPdfNote(true);
                        // The index here is the page count. If it fits within the loaded range,
                        // only that many items are redrawn; otherwise the whole list is.
                        int pageSize = data.getIndex();
                        if (pageSize <= previewAdapter.getItemCount()) {
                            previewAdapter.notifyItemRangeChanged(0, pageSize);
                        } else {
                            previewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case "action_load_pdf_interrupt":
                if (event.getData() instanceof PageActionData) {
                    PageActionData data = (PageActionData) event.getData();
                    if (data.getGuid() != null && data.getGuid().equals(noteGuid)) {
                        previewAdapter.setPdfNote(true);
                        // Updates the importing flag, then reloads everything so the observer
                        // drops or keeps the import item.
                        note.setImportingPdf(data.isImportingPdf());
                        // 利用加载数据触发 pdf 导入item删除
                        loadingMore = false;
                        LogUtils2.debug(TAG, "requestPageData by ACTION_LOAD_PDF_INTERRUPT");
                        pageListViewModel.requestPageData(noteGuid, 0, Integer.MAX_VALUE);
                    }
                }
                break;
            case "action_notify_multilayer_changed": {
                // Builds a new layer manager from the event and redraws every item; exceptions are
                // logged.
                PageActionData data = (PageActionData) event.getData();
                if (data.getGuid().equals(noteGuid)) {
                    try {
                        if (previewAdapter != null) {
                            HandwrittenNote.MultiLayerManager multiLayerManager = new HandwrittenNote.MultiLayerManager(data.getMultilayerStates(), data.getCurrentLayerId());
                            previewAdapter.setMultiLayer(data.getGuid(), multiLayerManager);
                            previewAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LogUtils2.exception(TAG, "<receivePreviewEvent> failed", e);
                    }

                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Batch selection needs a batch operator or a tablet. Unbounded notes skip it and share or
     * export the single image directly. Foldables and flips use the batch operator, tablets launch
     * the batch activity with the item count, and other devices do nothing for bounded notes.
     */
    private void showBatchSelectDialog(int actionType, String guid) {
        boolean canHandleBatchAction = batchOperator != null || deviceType == 2;
        if (!canHandleBatchAction) {
            return;
        }

        if (isUnbounded) {
            unboundShareAction(actionType, false);
            return;
        }

        switch (deviceType) {
            case 1:
                batchOperator.showBatchSelect(actionType, guid, getNoteType());
                break;
            case 2:
                if (TextUtils.isEmpty(guid)) {
                    // An empty guid is reported, but the launch still goes ahead.
                    ErrorReporter.report(0, "<showBatchSelectDialog> guid null");
                }

                HandwrittenBatchSelectActivity.launch(getContext(), actionType, guid,
                        previewAdapter.getItemCount(),
                        0, getNoteType());
                break;

            case 3:
                batchOperator.showBatchSelect(actionType, guid, getNoteType());
                break;
            default:
                break;

        }
    }

    /**
     * Shows the divider when the list is scrolled and the divider is hidden, and hides it when the
     * list is at the top (offset 0 or less) and the divider is visible. Other states are left as
     * they are.
     */
    private void updateDividerState() {
        if (scrollOffset > 0 && tileView.getDividerLine().getVisibility() == View.GONE) {
            // 显示分割线
            tileView.showDivider();
        } else if (tileView.getDividerLine().getVisibility() == View.VISIBLE && scrollOffset < 1e-06) {
            // 隐藏分割线
            tileView.hideDivider();
        }
    }

    /**
     * When the blur becomes visible, the title bar turns transparent and its blur alpha is set to
     * 0; a hidden blur changes nothing here.
     */
    private void updateBlurAlpha(boolean visible) {
        if (visible) {
            tileView.setBackgroundColor(Color.TRANSPARENT);
            VBlurUtils.setMaterialAlpha(tileView, 0F);
        }
    }

    /**
     * Download results: type 2 sets state 1; type 1 sets state 2 when the resource directory
     * exists, or shows the load-failure mask when it does not; type 0 sets state 2. After a type 1
     * or 2 state change, a note that supports preview hides the mask and reloads; otherwise the
     * mask shows the new-type state with its update action.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveDownloadHandWrittenEvent(HandWrittenEvent event) {
        LogUtils2.info(TAG, "receiveDownloadHandWrittenEvent:" + event);
        int type = event.type;
        if (type == 2) {
            //资源更新状态
            updateResourceState(1);
            supportsPreview = DbHelper.getInstance().isSupportPreview(noteGuid);
            if (supportsPreview) {
                // 隐藏 tips
                maskView.setVisibility(View.GONE);
                refreshPage();
            } else {
                maskView.setSupportPreviewVersion(DbHelper.getInstance().getSupportPreviewVersion(noteGuid));
                maskView.setState(NoteMaskView.State.NEW_TYPE_NOTE);
                bindUpdateClick();
            }
        } else if (type == 1) {
            File file = new File(FileConstants.getResourcePath(noteGuid));
            if (!file.exists()) {
                maskView.setState(NoteMaskView.State.LOAD_FIAL);
                updateMaskVisibility();
            } else {
                //资源更新状态
                updateResourceState(2);
                supportsPreview = DbHelper.getInstance().isSupportPreview(noteGuid);
                if (supportsPreview) {
                    // 隐藏 tips
                    maskView.setVisibility(View.GONE);
                    refreshPage();
                } else {
                    maskView.setSupportPreviewVersion(DbHelper.getInstance().getSupportPreviewVersion(noteGuid));
                    maskView.setState(NoteMaskView.State.NEW_TYPE_NOTE);
                    bindUpdateClick();
                }
            }
        } else if (type == 0) {
            //资源更新状态
            updateResourceState(2);
        }

    }

    /**
     * Cloud push data for this note. When its encrypt type (1 means encrypted) differs from the
     * local flag, the flag, bean and mask follow it. Other notes and unchanged flags are ignored.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receivePushSyncEvent(PushSyncEvent event) {
        LogUtils2.debug(TAG, "receivePushSyncEvent event: " + event);
        GetSingleNoteInformation.DataBean singleNote = event.getData();
        if (singleNote != null && noteBean != null) {
            if (TextUtils.equals(singleNote.getGuid(), noteBean.getGuid())) {
                boolean isSyncEncrypted = singleNote.getEncryptType() == 1;
                LogUtils2.debug(TAG, "receivePushSyncEvent isSyncEncrypted: " + isSyncEncrypted + ", isEncrypted: " + isEncrypted);
                if (isSyncEncrypted != isEncrypted) {
                    isEncrypted = isSyncEncrypted;
                    noteBean.setEncrypted(isEncrypted);
                    setEncryptedMask(isEncrypted);
                }
            }
        }
    }

    /**
     * Empty model bound to the layout as its view-model variable.
     */
    public static class HandwrittenPreviewViewModel extends ViewModel {
    }

}
