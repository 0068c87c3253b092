package com.android.notes;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.AnimationHelper;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.noteseditor.imageselector.ImageSelectorAdapter;
import com.android.notes.noteseditor.imageselector.ImageSelectorHelper;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.ImmersiveHelper;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.PopupItemAdapter;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.bottomtool.StateButton;
import java.util.ArrayList;
import java.util.List;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    public static String STATE_ADD = EditorActions.actionAdd;
    EditWidget editWidget;
    private ImageView toolbarIcon;
    private LinearLayout toolbarLayout;
    private LinearLayout fontBarLayout;
    private ImageView arrowIcon;
    private RelativeLayout rootLayout;
    private StateButton bottomToolFirst, bottomToolSecond;
    private LayoutInflater layoutInflater;
    private StateButton btnEraser;
    private StateButton voiceButton;
    private StateButton recordButton;
    private String currentMode;
    private boolean contextMenuPending;
    private String callerName;
    private long lastEditTime;
    private int editMode = 0;
    private LinedEditText contentEditText;
    private CustomScrollView scrollView;
    private ScrollView scrollView2;
    private StyleButton boldButton2;
    private SkinButton confirmButton2;
    private SkinButton skinGradGreenButton;
    private SkinButton skinGradRedButton;
    private SkinButton skinGradBlueButton;
    private ImageButton closeButton;
    private StyleButton boldButton3;
    private StyleButton italicButton;
    private StyleButton underlineButton;
    private boolean isNoteSaving = false;
    private AlertDialog alertDialog;
    private TelephonyManager telephonyManager;
    private AlertDialog dialogC;
    private boolean shareExportBusy;
    private ProgressDialog progressDialog;
    private View toolbarView;
    private Context context;
    NotesSaveLoadHelper noteEditor;
    public boolean alarmEnabled = false;
    private int pendingAction = 0;
    private boolean isExiting = false;
    private SpeechHelper speechHelper;
    private boolean micPermissionAsked = false;
    /**
     * Added to the keyboard height when the root slides up.
     */
    private int bottomHeight = 48;
    private boolean isInsertingCheckbox = false;
    private boolean isLongPress = false;
    /**
     * Values used here: 0 idle, 7 panel waiting for the keyboard to close, 8 panel hidden while
     * the keyboard stays up.
     */
    private int editState = 0;

    private ArrayList<Uri> imageUriList = null;
    private ArrayList<Uri> imageUriTempList;
    private ViewGroup overlayLayout = null;
    private StateButton dragSourceButton = null;
    private boolean keyboardHidden;
    private LinearLayout imageSelectorLayout;
    private ImageSelectorAdapter imageSelectorAdapter;
    private NoteSkinHelper backgroundHelper;
    private LinearLayout remindLayout;
    private RelativeLayout bbkTimeParent;
    private BBKNoteAlarmTimePicker alarmTimePicker;
    private TextView alarmModeText;
    private int alarmMode;
    private long alarmTime;
    private LinearLayout voiceLayout;

    /*弹出底部按钮和之前弹出按钮逻辑有区别
     * 需要判断当前是否有弹出窗口以及当前弹出窗口*/
    private void showBottomSelector(StateButton selectorBtn, ViewGroup newSelectorLayout) {
        // Two pieces of state are kept: the active button and the open panel. A repeat tap on the
        // same button toggles it, while a new button deactivates the old one. A repeat tap on a
        // visible panel hides it, and any other panel replaces the one that is open. Editing is
        // switched off before any of this.
        NoteLog.debug("EditWidgetFragment", "showBottomSelectorLayout selectorBtn = " + selectorBtn + " newSelectorLayout = " + newSelectorLayout);
        setEditable(false);
        if (dragSourceButton == null) {
            dragSourceButton = selectorBtn;
            dragSourceButton.setActiveState(true);
        } else {
            // 判断点击按钮是否为同一个按钮，如果是同一个则设置按钮是否开启
            if (dragSourceButton.equals(selectorBtn)) {
                if (dragSourceButton.getActiveState()) {
                    // 按钮开启状态，则关闭按钮状态
                    selectorBtn.setActiveState(false);
                } else {
                    // 按钮未开启状态，则打开按钮
                    selectorBtn.setActiveState(true);
                }
            } else {
                // 不是同一按钮,将之前按钮置为未激活状态
                dragSourceButton.setActiveState(false);
                selectorBtn.setActiveState(true);
            }
        }
        if (overlayLayout == null) {
            overlayLayout = newSelectorLayout;
            showSpecialBottomSelectorAnimation();
        } else {
            if (overlayLayout.equals(newSelectorLayout)) {
                // 如果为同一窗口且可见，则隐藏
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    // View mode and long press use the slide-out. Otherwise the panel goes at once
                    // and the keyboard is brought back.
                    if (EditorActions.actionView.equals(currentMode) || isLongPress) {
                        hideBottomSelector(250);
                    } else {
                        hideBottomSelectorLayout(newSelectorLayout, true);
                    }
                    // Returns before the tracking fields are rewritten. hideBottomSelectorLayout
                    // has already cleared overlayLayout, and a slide-out clears it only at its
                    // end.
                    return;
                } else {
                    showSpecialBottomSelectorAnimation();
                }
            } else {
                // 隐藏原窗口，显示当前窗口
                hideBottomSelectorLayout(overlayLayout, false);
                showBottomSelectorAnimation(newSelectorLayout);
            }
        }

        // Both are recorded after showing, so the next call can tell a repeat tap on the same
        // button or panel from a switch.
        dragSourceButton = selectorBtn;
        overlayLayout = newSelectorLayout;
    }

    private void showBottomSelectorAnimation(ViewGroup selectorLayout) {
        NoteLog.debug("EditWidgetFragment", "showBottomSelectorAnimation selectorLayout = " + selectorLayout);
        overlayLayout = selectorLayout;
        hideSoftKeyboard();
        // Resets translation and alpha, because the hide animations leave the panel moved or
        // faded.
        overlayLayout.setTranslationY(0);
        overlayLayout.setAlpha(1f);

        // The time picker's parent is resized to the window before the reminder panel shows.
        if (overlayLayout == remindLayout) {
            NotesUtils.adjustViewHeight(bbkTimeParent, editWidget);
        }

        // Images are loaded only when the image panel opens. A non-empty cached list is reused,
        // but a null or empty one triggers a fresh load each time.
        if (overlayLayout.equals(imageSelectorLayout)) {
            // 只有打开图片窗口时才会去加载缓存
            if (imageUriList != null && !imageUriList.isEmpty()) {
                if (imageSelectorAdapter != null) {
                    imageSelectorAdapter.setImages(imageUriList);
                }
            } else {
                ImageSelectorHelper.loadImages(context, uris -> {
                    setImageUrisAsync(uris);
                });
            }
        }

        // The font bar is sized through its scroll container, which has to be visible first.
        if (overlayLayout == fontBarLayout) {
            scrollView2.setVisibility(View.VISIBLE);
            NotesUtils.adjustGroupHeight(scrollView2, editWidget);
        } else {
            NotesUtils.adjustGroupHeight(overlayLayout, editWidget);
        }
        // 设置控件可见
        overlayLayout.setVisibility(View.VISIBLE);
        // The keyboard height becomes the bottom margin of the root, so the panel takes the space
        // the keyboard held.
        int keyboardHeight = ImmersiveHelper.getImmersiveHeight(editWidget);
        NoteLog.debug("EditWidgetFragment", "<showBottomSelectorLayout> keyboardHeight: " + keyboardHeight);
        backgroundHelper.applyBottomMarginOffset(keyboardHeight);
        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, keyboardHeight);
        AnimationHelper.getInstance().fadeIn(overlayLayout);
        scrollView.setIsAutoAdjustArea(true);
        // This path leaves no pending keyboard state, unlike the value 7 set in
        // showSpecialBottomSelectorAnimation.
        editState = 0;
    }

    private void setImageUrisAsync(ArrayList<Uri> uris) {
        // The loader result is stored first and the adapter is then updated on the UI thread, so
        // the callback may arrive on any thread.
        imageUriList = uris;
        // 切换到 UI 线程刷新图片
        editWidget.runOnUiThread(() -> refreshCachedPictures());
    }

    private void refreshCachedPictures() {
        if (imageSelectorAdapter != null) {
            imageSelectorAdapter.setImages(imageUriList);
        }
    }

    /**
     * 键盘未收起时只收起键盘并记录状态，否则以滑动动画显示底部选择栏
     */
    private void showSpecialBottomSelectorAnimation() {
        NoteLog.debug("EditWidgetFragment", "<showSpecialBottomSelectorAnimation>");
        overlayLayout.setTranslationY(0);
        overlayLayout.setAlpha(1f);

        if (overlayLayout == remindLayout) {
            NotesUtils.adjustViewHeight(bbkTimeParent, editWidget);
        }
        // The panel shows now only if the root already reaches the screen bottom, the window is
        // split, or the keyboard is known to be hidden. Otherwise the keyboard is only closed and
        // the panel is not made visible on this path.
        if (rootLayout.getBottom() >= DisplayHelper.getInstance().getScreenHeight() || StaticUtils.isInMultiWindowMode(editWidget) || keyboardHidden) {
            hideSoftKeyboard();
            if (overlayLayout == fontBarLayout) {
                scrollView2.setVisibility(View.VISIBLE);
            }
            if (overlayLayout.equals(imageSelectorLayout)) {
                // 只有打开图片窗口时才会去加载缓存
                if (imageUriList != null && !imageUriList.isEmpty()) {
                    if (imageSelectorAdapter != null) {
                        imageSelectorAdapter.setImages(imageUriList);
                    }
                } else {
                    ImageSelectorHelper.loadImages(context, uris -> {
                        setImageUris(uris);
                    });
                }
            }
            // 设置控件可见
            overlayLayout.setVisibility(View.VISIBLE);
            if (overlayLayout == fontBarLayout) {
                NotesUtils.adjustGroupHeight(scrollView2, editWidget);
            } else {
                NotesUtils.adjustGroupHeight(overlayLayout, editWidget);
            }
            int keyboardHeight = ImmersiveHelper.getImmersiveHeight(editWidget);
            backgroundHelper.applyBottomMarginOffset(keyboardHeight);
            StaticUtils.setViewMargins(rootLayout, 0, 0, 0, keyboardHeight);

            AnimationHelper.getInstance().slideTranslateNoListener(overlayLayout, 0, keyboardHeight, 300);
            // The root moves by the keyboard height plus bottomHeight. For example, a keyboard
            // height of 800 gives a slide of 848 over 300 ms.
            AnimationHelper.getInstance().slideUp(rootLayout, keyboardHeight + bottomHeight, 300);
        } else {
            // 隐藏键盘
            hideSoftKeyboard();
            // editState 7 records that this panel is still to be shown once the keyboard has
            // closed. Auto-adjusting of the scroll area stays off until then.
            editState = 7;
            scrollView.setIsAutoAdjustArea(false);
        }
    }

    private void setImageUris(ArrayList<Uri> uris) {
        imageUriList = uris;
        editWidget.runOnUiThread(() -> refreshCachedPicturesOnUi());
    }

    private void refreshCachedPicturesOnUi() {
        if (imageSelectorAdapter != null) {
            imageSelectorAdapter.setImages(imageUriList);
        }
    }

    /**
     * 隐藏已经显示的底部选择栏，并恢复布局位置
     *
     * @param selectorLayout 选择栏布局
     * @param showSoftInput 是否显示软键盘
     */
    private void hideBottomSelectorLayout(ViewGroup selectorLayout, boolean showSoftInput) {
        // Hides at once with no slide. dragSourceButton must already be set, because it is used
        // here without a null check. With the keyboard in use outside view mode and multi-window,
        // the bottom margin is kept and editState becomes 8. Otherwise the margin is reset and the
        // voice button is refreshed. overlayLayout is always null on return.
        overlayLayout = selectorLayout;
        dragSourceButton.setActiveState(false);
        if (overlayLayout == fontBarLayout) {
            scrollView2.setVisibility(View.GONE);
        }
        overlayLayout.setVisibility(View.GONE);
        // show SoftInput control
        if(showSoftInput){
            showSoftKeyboard(contentEditText);
        }
        AnimationHelper.getInstance().fadeOutFast(overlayLayout);
        if (!EditorActions.actionView.equals(currentMode) && !StaticUtils.isInMultiWindowMode(editWidget) && !keyboardHidden) {
            editState = 8;
        } else {
            StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
            editState = 0;
            refreshVoiceButtonState(noteEditor.getNote().getNoteType());
        }
        overlayLayout = null;
    }

    private void hideBottomSelector(int delayMills) {
        backgroundHelper.applyBottomMargin();
        if (dragSourceButton != null) {
            dragSourceButton.setActiveState(false);
        }
        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
        int keyboardHeight = ImmersiveHelper.getImmersiveHeight(editWidget);
        AnimationHelper.getInstance().slideUp(rootLayout, -keyboardHeight, delayMills);
        // Visibility and editState change only when the slide ends. overlayLayout is not cleared
        // here, so the next showBottomSelector call for the same panel finds it hidden and shows
        // it again.
        AnimationHelper.getInstance().slideTranslateWithListener(overlayLayout, 1, keyboardHeight, delayMills, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // overlayLayout is read when the animation ends, not when it starts, so it may
                // have been changed or cleared in the meantime.
                if (overlayLayout == fontBarLayout) {
                    scrollView2.setVisibility(View.GONE);
                }
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(View.GONE);
                }

                backgroundHelper.applyBottomMargin();
                editState = 0;
                refreshVoiceButtonState(noteEditor.getNote().getNoteType());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 显示更多菜单
     */
    public void showMoreMenu(View anchor) {
        // The item order fixes the click positions: 0 shares and 1 exports.
        List<String> moreItems = new ArrayList<>();
        String itemShare = context.getString(R.string.dialog_share);
        moreItems.add(itemShare);
        String itemExport = context.getString(R.string.view_note_export);
        moreItems.add(itemExport);

        boolean isZH = LanguageUtils.isFlagEnabled();
        int vOffset = 0;
        // The offset is in dp and converted below: -100 when the language flag is set, -96
        // otherwise.
        int hOffset = isZH ? -100 : -96;

        final ListPopupWindow popup = new ListPopupWindow(editWidget);
        popup.setAdapter(new PopupItemAdapter(context, moreItems));
        popup.setAnchorView(anchor);
        popup.setVerticalOffset(vOffset);
        popup.setHorizontalOffset(StaticUtils.dipToPx(context, hOffset));
        popup.setAnimationStyle(R.style.vigour_editnote_list_popwindow_animation);
        popup.setBackgroundDrawable(context.getDrawable(R.drawable.vigour_popup_background));
        popup.setModal(true);
        popup.setWidth(StaticUtils.dipToPx(context, 126));


        if (!StaticUtils.isFtOs12OrLater()) {
            popup.setListSelector(context.getResources().getDrawable(R.drawable.list_popupwindow_ripple_bg, null));
        }

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "4");
                        shareOrExportNote(true);
                        break;
                    case 1:
                        //导出
                        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "8");
                        shareOrExportNote(false);
                        break;
                    default:
                        break;
                }
                // Dismisses only while the activity is still alive.
                if (popup.isShowing() && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
                    popup.dismiss();
                }
            }
        });

        // The list view exists only after show(), so it is configured afterwards. The popup is not
        // shown once the activity is finishing or destroyed.
        if (!editWidget.isFinishing() && !editWidget.isDestroyed()) {
            popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.show();
            popup.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            popup.getListView().setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * true shares and false exports. Dialogs and the recorder are released first. The request is
     * refused under the super power save property or when external storage is not mounted. While
     * shareExportBusy is set, a repeat request is dropped without a message.
     */
    public void shareOrExportNote(boolean b) {
        dismissDialogs(0);
        releaseRecorder();
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(editWidget, context.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!shareExportBusy) {
                shareExportBusy = true;
                if (b) {
                    shareNote();
                } else {
                    exportNote();
                }
                StaticUtils.isShareOrExport = true;
            }
        } else {
            Toast.makeText(editWidget, context.getString(R.string.dialog_storagemode), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        NoteLog.debug("EditWidgetFragment", "onClick");
        final int id = v.getId();
        // The fast-click check runs before the switch, so a rapid repeat of any button is ignored.
        if (StaticUtils.isFastClick()) {
            return;
        }
        switch (id) {
            case R.id.view_note_decrypt:
                onDecryptClick();
                break;
            case R.id.edit_note_reminder:
                VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "5");
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "6");
                // The reminder panel is built on first use only.
                if (remindLayout == null) initAlarmView();
                showBottomSelector(voiceButton, remindLayout);
                handleEditEntry(false);
                break;
            case R.id.edit_note_photo:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "3");
                // When the storage permission is not yet granted, the action stops and nothing is
                // inserted.
                if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    break;
                }
                insertPhoto(v);
                break;
            case R.id.edit_note_skin:
            case R.id.view_note_skin:
                refreshBottomButtons();
                break;
            case R.id.edit_note_style:
                com.android.notes.vcd.DataReporter.reportTraceImmediateEvent(context, "006|007|01|040", com.android.notes.vcd.DataReporter.priorityHigh, null, null, Boolean.valueOf(false));
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "1");
                if (toolbarLayout == null) initFontStyleBar();
                showBottomSelector(btnEraser, toolbarLayout);
                resetStyleButtons();
                contentEditText.getSelectionStart();
                contentEditText.getSelectionEnd();
                // Stops the keyboard from opening on focus while the style bar is shown.
                contentEditText.setShowSoftInputOnFocus(false);
                refreshEditText();
                break;
            case R.id.edit_note_table:
                if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    break;
                }
                insertTable();
                break;
            case R.id.edit_note_todo_icon:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "2");
                insertEnterKey();
                break;
            case R.id.edit_note_tuya:
                if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    break;
                }
                addTuyaSketch();
                break;
            case R.id.edit_note_voice:
                if (!PermissionUtils.requestNotesPermissions(editWidget)) {
                    break;
                }
                // For new users, the microphone dialog comes before the voice bar is ever shown.
                if (NotesUtils.isNewUsers(context) && NotesUtils.isMicrophonePermission(context)) {
                    showMicPermissionDialog();
                } else {
                    if (voiceLayout == null) initVoiceBar();
                    showBottomSelector(recordButton, voiceLayout);
                }
                break;
            case R.id.view_note_reminder:
                if (remindLayout == null) initAlarmView();
                showBottomSelector(bottomToolFirst, remindLayout);
                handleEditEntry(false);
                break;
            case R.id.open_note:
                launchSettings(10);
                break;
            case R.id.alarm_date_view:
            case R.id.alarm_time_view:
            case R.id.alarm_expired:
            case R.id.img_alarm:
            case R.id.alarm_layout:
                handleEditEntry(true);
                break;
            case R.id.folder_layout:
                showFolderChooser();
                break;
            case R.id.bottom_time_layout:
                // The time dialog is blocked while speech recognition is running.
                if (null != speechHelper && speechHelper.isRecognizing()) {
                    return;
                }
                NotesUtils.showNoteTimeDialog(editWidget, this);
                VcdAssistantUtils.sendEventWithVarargs("013|014|01|040", true, new String[0]);
                break;
            case R.id.btn_cancel:
                // Cancel discards the chosen time. The mode picked in the dialog stays only in the
                // alarmMode field.
                alarmTime = 0;
                if (isLongPress) {
                    hideBottomSelector(200);
                } else if (EditorActions.actionView.equals(currentMode)) {
                    hideBottomSelectorLayout(remindLayout, false);
                } else {
                    hideBottomSelector(200);
                }
                break;
            case R.id.btn_set: {
                // Only Set stores the picker time, and it saves the mode index as a string under
                // "alarm_mode".
                alarmTime = alarmTimePicker.getTimeInMillis();
                noteEditor.getNote().putValue("alarm_mode", String.valueOf(alarmMode));
                showReminder(alarmTime);
                editWidget.enableTitleSaveButton();

                if (isLongPress) {
                    hideBottomSelector(200);
                } else if (EditorActions.actionView.equals(currentMode)) {
                    hideBottomSelectorLayout(remindLayout, false);
                } else {
                    hideBottomSelector(200);
                }

                break;
            }
            case R.id.alarm_mode_layout:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "5-1");
                popupAlarmModeDialog();
                break;
            case R.id.speech_button:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "7");
                // A zero duration hides the panel at once before speech input starts.
                hideBottomSelector(0);
                onSpeechClick();
                break;
            case R.id.tv_speech_finish:
                if (null != speechHelper) {
                    NoteLog.verboseIfEnabled("EditWidgetFragment", "<onClick> speech_finish, cancleRecognize.");
                    speechHelper.cancelRecognize();
                }
                break;
            case R.id.view_note_delete:
                confirmDelete();
                break;
            case R.id.view_note_encrypt:
                onEncryptClick();
                break;
            case R.id.view_note_desktop:
                onDesktopClick();
                break;
            case R.id.view_note_more:
                showMoreMenu(v);
                break;
            case R.id.record_button:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "4");
                hideBottomSelector(250);
                insertRecord();
                break;
            default:
                break;
        }
    }

    private void popupAlarmModeDialog() {
        NoteLog.debug("EditWidgetFragment", "popupAlarmModeDialog");
        final ArrayList<String> items = new ArrayList<>();
        final String modeNotification = getString(R.string.alarm_mode_notification);
        final String modeRing = getString(R.string.alarm_mode_ring);
        items.add(modeNotification);
        items.add(modeRing);

        AlertDialog.Builder alarmModeDialog = new AlertDialog.Builder(editWidget)
                .setPositiveButton(null, null).setNegativeButton(null, null);
        String[] modes = new String[items.size()];
        items.toArray(modes);

        alarmModeDialog.setSingleChoiceItems(modes, Math.min(alarmMode, modes.length), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String clickName = items.get(which);
                NoteLog.debug("EditWidgetFragment", "popupAlarmModeDialog onItemClick clickName: " + clickName);
                alarmModeText.setText(clickName);
                // alarmMode is the list index: 0 is notification and 1 is ring. It reaches the
                // note only through Set.
                alarmMode = which;
                dialog.dismiss();
            }
        });
        alarmModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        AlertDialog create = alarmModeDialog.create();
        create.setCanceledOnTouchOutside(true);
        showDialog(create);
    }

    /**
     * onEncryptClick
     */
    private void onEncryptClick() {
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "8");
        refreshWidgetState();
    }

    /**
     * onDesktopClick
     */
    private void onDesktopClick() {
        // This is a 900 ms debounce. If the clock reads earlier than lastEditTime, the second
        // condition lets the click through. For example, last 10,000 and now 10,500 is ignored,
        // while now 10,900 proceeds.
        if (System.currentTimeMillis() - lastEditTime < 900L && System.currentTimeMillis() > lastEditTime) {
            NoteLog.debug("EditWidgetFragment", " too fast, return!");
            return;
        }
        // Only accepted clicks move the timestamp, so rejected taps do not extend the wait.
        lastEditTime = System.currentTimeMillis();
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "3");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "7");
        releaseRecorder();
        // With the alarm flag set, a confirm dialog is shown instead of adding the widget straight
        // away.
        if (alarmEnabled) {
            showDecryptConfirmDialog();
        } else {
            addWidgetToDesktop();
        }
    }

    /**
     * onDecryptClick
     */
    private void onDecryptClick() {
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "2");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "8");
        releaseRecorder();
        decryptNote();
    }

    public void onStampClick() {
        NotesUtils.toggleStamp(EditWidgetFragment.this, stampResultCallback);
        VcdAssistantUtils.sendEventWithVarargs("013|019|01|040", true, "module_name", "1");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "2");
    }

    /**
     * 当前获得焦点的编辑框及其光标位置
     */
    private class FocusedEditState {
        int cursorPosition;

        LinedEditText editText;

        RelativeLayout focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();

        /**
         * Field initializers run before this body, so focusedLayout has already been read from
         * contentLayout2. When the focused child is the content layout, the cursor goes to the end
         * of its text; otherwise editText stays null.
         */
        FocusedEditState() {
            if (editText == null) {
                if (focusedLayout != null
                        && focusedLayout.getId() == R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
                return;
            }
            cursorPosition = editText.getSelectionStart();
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }
    }

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            NoteLog.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // Resets the count when a save begins. isNoteSaving is set here and not cleared in
            // this class.
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            // The URI and edit mode are taken from the saved note. The view updates are posted to
            // uiHandler and skipped when it is null.
            noteUri = noteEditor.getNote().getUri();
            setEditMode(noteEditor.getEditMode());
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNote().title);
                        alarmHintText.setText(noteEditor.getNote().alarmHint);
                    }

                });
            }
        }

    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes from the shared gallery cache the bitmap keyed by the "picture" extra.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picture = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picture);
            }

        }
    }

}
