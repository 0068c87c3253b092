package com.android.notes;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.common.WordCountUtils;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.recorder.ceiling.CeilingRecordHolderLayout;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.utils.AttachmentHandler;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StyleConfigUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.StringResUtils;
import com.android.notes.utils.DimensUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.StoragePermissionChecker;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.NotesGridLayoutManager;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.base.HoverEventHelper;

import chooser.ChooserDialog;
import folder.FolderManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import menu.MenuItemInfo;
import popup.PopupMenuAdapter;
import uidialog.NotesDialogBuilder;

public class PadEditNoteFragment extends BaseNoteFragment  implements View.OnClickListener,
        BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private static final int PICK_IMAGE = 17;
    private static final int ALARM = 273;

    private PadNotesEditTitleView titleView;

    private LinearLayout mExtraPanel;

    private Activity activity;
    private RelativeLayout rootLayout;
    private FrameLayout frameContainer;

    private CustomRelativeLayout fontStylePanel;
    private CustomRelativeLayout bottomContainer;

    private View bodyView;

    private ImageView redoIcon;


    private ImageView checkImage;

    private PopupMenuAdapter menuAdapter;
    private TypedArray lightDividerStyles;

    private ImageView anchorArrowTwo;

    private LinearLayout extraToolsLayout;
    private ImageTextButton primaryActionButton;
    private ImageTextButton secondaryActionButton;

    private SymbolDraggableButton symbolButton;
    private BottomToolbar bottomToolbar;

    private BroadcastReceiver encryptionReceiver;


    private void initUpnpShareDocument() {
        NoteLogger.d("PadEditNoteFragment", "<initUpnpDocShare> isFromUpnp: " + (widgetFrom == 7));
        // This proceeds when any one of the three access checks passes. Without all of them it
        // returns before reading widgetFrom.
        if (!FileUtils.getInstance(appContext).hasAllFilesAccess() && !StoragePermissionChecker.isGranted(appContext)
                && !PermissionUtils.hasReadPermission(appContext)) {
            NoteLogger.d("PadEditNoteFragment", "Permission Denied");
            return;
        }
        if (widgetFrom == 7) {
            // If the editor cannot be prepared, nothing from the shared document is applied.
            if (!prepareContentEdit(2)) {
                return;
            }
            String docTitle = upnpDocHelper.getUpnpDocTitle();
            ArrayList<Uri> docUris = upnpDocHelper.getUpnpDocShareImages();

            // The document title is used only when the note has no title yet, so an existing title
            // is kept.
            if (TextUtils.isEmpty(noteHolder.getNoteInfo().getTitle())) {
                titleEdit.setText(docTitle);
            }
            requestContentFocus(contentEdit.getText().length(), true, false, false);
            // The change flags are set whenever docUris is non-empty, even if filtering leaves
            // nothing to insert.
            if (!(docUris == null || docUris.isEmpty())) {
                shareImageList = new ArrayList<>();
                shareImageList.addAll(AttachmentHandler.filterShareUris(docUris, 1));
                StaticUtils.configBitmapShowWidth(activity);
                int nextIndex = shareImageList.size();
                // The full filtered list is passed. Three surviving uris give insertImages(list,
                // 0, 3).
                insertImages(shareImageList, 0, nextIndex);
                setDataChanged(true);
                setNeedSave(true);
            }
        }
    }

    // Applies the alarm picked on the alarm screen
    private void handleAlarmResult(ActivityResult result, AlarmInfo alarmInfo) {
        applyAlarm(alarmInfo);
    }

    // 底部字体样式 ICON 初始颜色
    private void applyFontStyleColors() {
        if (styleConfigs == null || styleConfigs.fontStyle == null) {
            return;
        }
        if (fontStyleButtons == null) {
            return;
        }
        boolean isApply = styleConfigs.fontStyle.apply == 1;
        int IconColor = styleConfigs.fontStyle.getConfigColor();
        // The span helper receives the colour even when apply is not 1. The buttons are recoloured
        // only when it is 1.
        FontStyleSpanHelper.applyConfigColor(IconColor, isApply);
        if (isApply) {
            Arrays.stream(fontStyleButtons).forEach(
                    button -> applyButtonState(IconColor, isApply, button));
        }
    }

    private void showBottomBar() {
        // bringToFront raises frameContainer above its siblings, so the panel it holds is drawn on
        // top.
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initFontStylePanel();
        setPanelVisibility(fontStylePanel, bodyView, secondaryPanel);
        FeatureUnlockUtils.reportEvent("040|69|2|10", true,
                "btm_name", "1",
                "oper_type", "1",
                "page_type", getPageType());
    }

    private void initExtraButtons() {
        // A ViewStub can be inflated only once. After that it leaves its parent, and a second
        // inflate of the same stub throws.
        ViewStub viewStub = rootView.findViewById(R.id.extra_tools_layout);
        extraToolsLayout = (LinearLayout) viewStub.inflate();
        extraToolsLayout.setBackgroundColor(ListenerUtils.getBgColor(noteHolder.getNoteInfo().getBgStyle()));
        primaryActionButton = extraToolsLayout.findViewById(R.id.m_inner_tool_extra_primary);
        secondaryActionButton = extraToolsLayout.findViewById(R.id.m_inner_tool_extra_secondary);
        // In export builds the primary button stays hidden and gets no click listener.
        if (StaticUtils.isExportProject()) {
            primaryActionButton.setVisibility(View.GONE);
        } else {
            primaryActionButton.setVisibility(View.VISIBLE);
            primaryActionButton.setOnClickListener(this);
            primaryActionButton.setText(R.string.insert_fingerprint);
            primaryActionButton.setTextColor(StringResUtils.getColor(R.color.forestgreen));
            primaryActionButton.setImgResource(R.drawable.note_ic_insert_fp);
        }
        secondaryActionButton.setOnClickListener(this);
        secondaryActionButton.setText(R.string.k_33_insert_symbol);
        secondaryActionButton.setTextColor(StringResUtils.getColor(R.color.forestgreen));
        secondaryActionButton.setImgResource(R.drawable.note_ic_insert_emoji);
    }


    /**
     * 处理触摸事件
     * @param v 视图
     * @param event 触摸事件
     * @return 是否终止事件分发
     *     ACTION_DOWN时延迟20ms 处理
     */
    private boolean handleFloatingTouch(View v, MotionEvent event) {
        View visibleView = findVisibleLayout();
        if (visibleView != null && visibleView.getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN schedules work. The panel check runs 20 ms later, after this
                // dispatch has finished.
                rootView.postDelayed(() -> handleTouchAfterDelay(v, event), 20L);
            }
        }
        // This always returns false, so the event is never consumed and the touched view still
        // gets it.
        return false;
    }

    /**
     * 延迟后处理触摸逻辑
     * @param v 视图
     * @param event 触摸事件
     */
    private void handleTouchAfterDelay(View v, MotionEvent event) {
        dismissPanelOnTouch(v.getId(), event, false);
    }

    private void registerReceivers() {
        IntentFilter closeDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // These receivers are registered on appContext, so they must also be unregistered through
        // appContext.
        appContext.registerReceiver(closeSystemDialogsReceiver, closeDialogsFilter);
        registerOtherReceivers();
        IntentFilter clearCacheFilter = new IntentFilter();
        clearCacheFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        appContext.registerReceiver(clearCacheReceiver, clearCacheFilter);
        IntentFilter generalFilter = new IntentFilter();
        generalFilter.addAction("android.intent.action.TIME_SET");
        generalFilter.addAction("android.intent.action.DATE_CHANGED");
        generalFilter.addAction("android.settings.ACTION_AREA_SETTINGS_CHANGED");
        generalFilter.addAction("android.settings.ACTION_DATE_FORMAT_CHANGED");
        generalFilter.addAction("android.settings.ACTION_THAI_CALENDAR_CHANGED");
        generalFilter.addAction("com.vivo.notes.voice_share_note");
        generalFilter.addAction("com.vivo.notes.voice_cancel_note");
        generalFilter.addAction("com.vivo.notes.voice_add_alarm");
        generalFilter.addAction("com.vivo.notes.voice_save_note");
        generalFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        generalFilter.addAction("desktop_type_changed_action");
        generalFilter.addAction("com.android.settings.privacy.decrypt");
        appContext.registerReceiver(generalReceiver, generalFilter);
        new IntentFilter().addAction("com.vivo.notes.SAVE_TUYA_ACTION");
        encryptionReceiver = new EncryptionChangeReceiver();
        // Encryption changes arrive only as local broadcasts from inside the app.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(encryptionReceiver, new IntentFilter("encryption_change"));
    }

    // Shows the note details (times, word count, folder) in a dialog
    private void showNoteInfoDialog() {
        View view = LayoutInflater.from(activity).inflate(2131493417, null, false);
        TextView createLabel = view.findViewById(2131296979);
        FontUtils.FontWeight weight = FontUtils.FontWeight.LEGACY_W550;
        FontUtils.setFontWeight(createLabel, weight);
        TextView createText = view.findViewById(2131296978);
        FontUtils.setFontWeight(createText, weight);
        FontUtils.setFontWeight(view.findViewById(2131299611), weight);
        TextView modifyText = view.findViewById(2131299610);
        FontUtils.setFontWeight(modifyText, weight);
        FontUtils.setFontWeight(view.findViewById(2131299277), weight);
        TextView countText = view.findViewById(2131299276);
        FontUtils.setFontWeight(countText, weight);
        FontUtils.setFontWeight(view.findViewById(2131299002), weight);
        TextView folderText = view.findViewById(2131299001);
        FontUtils.setFontWeight(folderText, weight);
        FontUtils.setFontWeight(view.findViewById(2131298328), weight);
        TextView sourceText = view.findViewById(2131298327);
        FontUtils.setFontWeight(sourceText, weight);
        String createTime = StaticUtils.formatDateTime(activity, noteHolder.getNoteInfo().getCreateTime());
        String modifyTime = StaticUtils.formatDateTime(activity, noteHolder.getNoteInfo().getModifyTime());
        String wordCount = String.valueOf(WordCountUtils.count(noteHolder.getNoteInfo().getContent()));
        String folderName = FolderManager.getInstance().getFolderName(noteHolder.getNoteInfo().getFolderId());
        String source = noteHolder.getNoteInfo().getSourceText();
        createText.setText(createTime);
        modifyText.setText(modifyTime);
        countText.setText(wordCount);
        sourceText.setText(source);
        // When the folder name is null or empty, the layout's default text is kept.
        if (!TextUtils.isEmpty(folderName)) {
            folderText.setText(folderName);
        }
        NotesDialogBuilder builder = new NotesDialogBuilder(activity, -2);
        builder.setTitle(2131756610).setView(view).setCancelable(true);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        showManagedDialog(dialog);
        // The window exists only after show, so the WRAP_CONTENT (-2) size is set here and again
        // after layout.
        dialog.getWindow().setLayout(-2, -2);
        dialogPosition = 0;
        // re-applies the wrap-content size once the content has been laid out
        view.post(() -> dialog.getWindow().setLayout(-2, -2));
    }

    private void initWidgetFrom() {
        NoteLogger.d("PadEditNoteFragment", "<initWidgetFrom> mWidgetFrom: " + widgetFrom);
        switch (widgetFrom) {
            case 3:
                // The widget-create path is posted, so it runs on a later pass of the main loop
                // after the current setup finishes.
                editorContainer.post(() -> handleWidgetCreate());
                break;
            case 5:
                handleWidgetEntry();
                break;
            case 6:
                // This path only sets the flag and does no work here.
                isWidgetEntry = true;
                break;
            case 7:
                initUpnpShareDocument();
                break;
            default:
                break;
        }
    }

    // Clears the hover targets that still reference the title view
    private void clearHoverTargets() {
        // Hover cleanup happens only when hosted by Notes and a hover effect exists. Otherwise
        // nothing is cleared.
        if (activity instanceof Notes) {
            HoverEffect hoverEffect = ((Notes) activity).getHoverEffect();
            if (hoverEffect != null) {
                hoverEffect.clearTargetsByParent(titleView);
                hoverEffect.removeBbkTitleView(titleView);
                try {
                    // The hover helper's private fields are reached by reflection. Any failure
                    // lands in the catch below and is only logged. The public clearTargetsByParent
                    // and removeBbkTitleView calls above have already run by then.
                    HoverEventHelper hoverEventHelper = (HoverEventHelper) ReflectUtils.getFieldValue(hoverEffect,
                            "mHoverEventHelper", HoverEventHelper.class);
                    if (hoverEventHelper != null) {
                        List mTargets = (List) ReflectUtils.getDeclaredFieldValue(hoverEventHelper, "mTargets",
                                List.class, HoverEventHelper.class);
                        if (mTargets != null) {
                            NoteLogger.d("PadEditNoteFragment", "mTargets clear");
                            // This empties every hover target held by the helper, not only the
                            // ones under titleView.
                            mTargets.clear();
                        } else {
                            NoteLogger.d("PadEditNoteFragment", "mTargets is null");
                        }

                        Map mTargetInformation = (Map) ReflectUtils.getDeclaredFieldValue(hoverEventHelper,
                                "mTargetInformation", Map.class, HoverEventHelper.class);
                        if (mTargetInformation != null) {
                            // The title view's entry is removed from the map, and its list is also
                            // cleared in case something else still holds a reference to it.
                            List targets = (List) mTargetInformation.remove(titleView);
                            if (targets != null) {
                                NoteLogger.d("PadEditNoteFragment", "mTargetInformation mTargets clear");
                                targets.clear();
                            } else {
                                NoteLogger.d("PadEditNoteFragment", "mTargetInformation mTargets is null");
                            }
                        }
                        Map mStayInformation = (Map) ReflectUtils.getDeclaredFieldValue(hoverEventHelper,
                                "mStayInformation", Map.class, HoverEventHelper.class);
                        NoteLogger.d("PadEditNoteFragment", "mStayInformation " + mStayInformation);
                        if (mStayInformation != null) {
                            // Removing the title view's entry from mStayInformation is the point
                            // of this step. The returned value is not used.
                            Boolean stayBoolean = (Boolean) mStayInformation.remove(titleView);
                        }
                    } else {
                        NoteLogger.d("PadEditNoteFragment", "hoverEventHelper is null");
                    }
                } catch (Exception e) {
                    NoteLogger.e("PadEditNoteFragment", "hoverEventHelper is error " + e.getMessage());
                }
            } else {
                NoteLogger.d("PadEditNoteFragment", "hovereffect is null");
            }
        }
    }


    private void showPopupMenu() {
        // Calling this while the popup is showing closes it instead of opening a second one.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.recycle_view_layout, null);
        int[] xyWindow = new int[2];
        // The popup anchors to redoIcon when it is shown, otherwise to anchorArrowTwo.
        if (redoIcon.getVisibility() == View.VISIBLE) {
            redoIcon.getLocationInWindow(xyWindow);
        } else {
            anchorArrowTwo.getLocationInWindow(xyWindow);
        }
        // 这里采取用 Dialog 根据弹窗位置进行平移的方式。
        moreDialog = new Dialog(activity);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_LAYOUT_NO_LIMITS keeps the window from being clamped to the screen, so the computed
        // x and y offsets are applied as given.
        moreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        moreDialog.setContentView(layout);
        moreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.getWindow().getAttributes().width = DisplayUtils.dpToPx(288.0F);
        moreDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        moreDialog.getWindow().setWindowAnimations(2131821650);
        moreDialog.getWindow().setGravity(Gravity.TOP | Gravity.START);
        if (DisplayUtils.isRtl()) {
            moreDialog.getWindow().getAttributes().x = xyWindow[0];
        } else {
            // The dialog uses TOP|START gravity, so x is measured from the left edge. In LTR it is
            // shifted 195dp left of the anchor. For example, an anchor at 1800px at density 2
            // gives 1800 − 390 = 1410px. In RTL the anchor x is used unchanged.
            moreDialog.getWindow().getAttributes().x = xyWindow[0] - DimensUtils.dp2px(195f);
        }
        moreDialog.getWindow().getAttributes().y = xyWindow[1] - DimensUtils.dp2px(4f);
        moreDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch with negative y lies above the dialog's window. It dismisses the popup
                // and is consumed. Other outside touches are left to setCanceledOnTouchOutside.
                if (event != null && event.getY() < 0) {
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Every dismiss path restores both icons, matching the dimming applied after show.
        moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setViewDimmed(redoIcon, false);
                setViewDimmed(anchorArrowTwo, false);
            }
        });
        RecyclerView recyclerView = layout.findViewById(R.id.popup_recycleview);
        // The grid has three columns, so the three items below fill one row.
        recyclerView.setLayoutManager(new NotesGridLayoutManager(appContext, 3));
        List<MenuItemInfo> list = new ArrayList<>();
        list.add(new MenuItemInfo(R.drawable.all_toolbar_photo_20, R.string.insert_image, true));
        list.add(new MenuItemInfo(R.drawable.all_toolbar_camera_20, R.string.camera_shoot, true));
        list.add(new MenuItemInfo(R.drawable.all_toolbar_alarm_20, R.string.alert, true));
        menuAdapter = new PopupMenuAdapter(activity, list);
        menuAdapter.setOnItemClickListener(new PopupMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FeatureUnlockUtils.reportMoreMenuClick(getPageType());

                // If the content is not focused, the cursor moves to the end of the content first,
                // so any insertion lands in the body.
                if (!isContentFocused()) {
                    requestContentFocus(contentEdit.length(), true, false, false);
                }
                String insert = FeatureUnlockUtils.getInsertFrom();
                // Items are matched by title resource, not by position, so the list order can
                // change without breaking the switch.
                switch (list.get(position).getTitleRes()) {
                    case R.string.insert_image:
                        if (NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                        } else if (NotesUtils.needShowPermissionTip(activity)) {
                            NotesUtils.showPermissionTipDialog(activity, (dialog, which) -> pickImageFromGallery(), null);
                        } else {
                            pickImageFromGallery();
                        }
                        break;
                    case R.string.camera_shoot:
                        // pendingAction is set before any tip or permission dialog, so it is
                        // already in place whichever branch runs.
                        pendingAction = PICK_IMAGE;
                        if (NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                        } else if (NotesUtils.needShowPermissionTip(activity)) {
                            NotesUtils.showPermissionTipDialog(activity, (dialog, which) -> openPickerIfAvailable(insert), null);
                        } else {
                            openPickerIfAvailable(insert);
                        }
                        break;
                    case R.string.alert:
                        pendingAction = ALARM;
                        // The restricted tip is shown only when the new VTouch path is unsupported
                        // or cannot be resolved, and the window is restricted.
                        if ((!StaticUtils.isSupportNewVTouch(appContext)
                                || !StaticUtils.checkActivityResolve(appContext, StaticUtils.getNewVersionVtouchIntent()))
                                && NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                        } else if (NotesUtils.needShowPermissionTip(activity)) {
                            NotesUtils.showPermissionTipDialog(activity, (dialog, which) -> onAlarmMenuClicked(), null);
                        } else {
                            onAlarmMenuClicked();
                        }
                        break;
                    default:
                }
            }
        });
        recyclerView.setAdapter(menuAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 4dp on every side, so adjacent items sit 8dp apart.
                outRect.top = DisplayUtils.dpToPx(4.0F);
                outRect.bottom = DisplayUtils.dpToPx(4.0F);
                outRect.left = DisplayUtils.dpToPx(4.0F);
                outRect.right = DisplayUtils.dpToPx(4.0F);
            }
        });
        DialogUtils.safeShow(moreDialog, activity);
        setViewDimmed(redoIcon, true);
        setViewDimmed(anchorArrowTwo, true);
    }

    private View getAnchorView() {
        // The anchor priority is an expanded recording layout, then a visible extra panel, then
        // the note widget. If none is present, this returns null.
        if (ceilingRecordLayout != null && ceilingRecordLayout.isExpanded()) {
            return ceilingRecordLayout;
        }
        if (mExtraPanel != null && mExtraPanel.getVisibility() == View.VISIBLE) {
            return mExtraPanel;
        }
        return getNoteWidget() != null ? (View) getNoteWidget() : null;
    }

    /**
     * Follows encryption changes made to this note from another screen.
     */
    private class EncryptionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this fragment is resumed. Only a change made elsewhere,
            // while this screen is in the background, updates it.
            if (isResumed()) {
                return;
            }
            // A missing id becomes -1. A missing isEncrypted extra is treated as encrypted.
            long noteId = intent.getLongExtra("_id", -1);
            if (noteId == PadEditNoteFragment.this.noteId) {
                boolean isEncrypt = intent.getBooleanExtra("isEncrypted", true);
                if (isEncrypt) {
                    updateLayoutVisibility();
                } else {
                    showTitleMode();
                }
                NoteLogger.i("PadEditNoteFragment", "EncryptionChangeForOtherDetail : isEncrypt = " + isEncrypt);
                if (noteHolder != null && noteHolder.getNoteInfo() != null) {
                    // The note is marked dirty and changed, so the new encryption state counts as
                    // an edit.
                    noteHolder.getNoteInfo().setDirty(1);
                    noteHolder.getNoteInfo().setChanged(true);
                }
                isEncryptedNote = isEncrypt;
            }
        }
    }

    SystemDialogReceiver closeSystemDialogsReceiver;
    int dialogPosition;
    BroadcastReceiver generalReceiver;
    ClearPicCacheReceiver clearCacheReceiver;
}
