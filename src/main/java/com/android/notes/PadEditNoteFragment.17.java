package com.android.notes;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.utils.AttachmentHandler;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ActivityResultState;
import com.android.notes.utils.NoteTrackingState;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.StoragePermissionChecker;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;

import appwidget.WidgetUpdater;
import chooser.ChooserDialog;
import cloudshare.CloudShareManager;
import cloudsync.SyncCallback;
import encryption.PassEncryptionSettings;
import fileselect.FileSelectionParser;
import richtext.TextStyleApplier;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PadEditNoteFragment extends BaseNoteFragment implements
        View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {

    private ImageView mDeleteButton;
    private CharacterStyleDraggableButton mCharacterStyleButton;
    private View mOverlayView;
    private LinearLayout mToolbarLayout;
    private LinearLayout mContentRow;
    private Activity mActivity;
    private BottomToolbar mBottomToolbar;
    private CharacterStyleDraggableButton mBoldButton3;
    private CharacterStyleDraggableButton mItalicButton;
    private CharacterStyleDraggableButton mUnderlineButton;
    private CharacterStyleDraggableButton mFontColorButton;
    private boolean shouldSaveInfoOnStop = false;
    private float mAlphaValue = 0.0f;
    private boolean mHasPendingResult;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public void disconnectSynergyDevice() {
        NoteLogger.log("Synergy_Notes", "NoteSynergyHelper.getInstance().hasSynergy() = " + NoteSynergyHelper.getInstance().hasSynergy() + ", hashcode = " + this.hashCode());
        if (NoteSynergyHelper.getInstance().hasSynergy()) {
            // Only one path continues past this block: synergy is active, its current guid matches
            // the open note, and the hand-off guid does not. Every other path only clears the
            // activity's synergy state and returns.
            if (NoteSynergyHelper.getInstance().getSynergyCurrentGuid().equals(mNoteManager.getCurrentNote().getGuid())) {
                if (NoteSynergyHelper.getInstance().getSendHandOffGuid().equals(mNoteManager.getCurrentNote().getGuid())) {
                    NoteLogger.log("Synergy_Notes", "the same note synergy do not disconnect");
                    return;
                }
            } else {
                if (mActivity instanceof Notes) {
                    ((Notes) mActivity).updateSynergyState(false);
                }
                return;
            }
        } else {
            if (mActivity instanceof Notes) {
                ((Notes) mActivity).updateSynergyState(false);
            }
            return;
        }
        // While the activity reports it is in synergy, its state is cleared and the device is kept
        // connected.
        boolean isSynergy = false;
        if (mActivity instanceof Notes) {
            isSynergy = ((Notes) mActivity).isInSynergy();
        }
        NoteLogger.log("Synergy_Notes", "disConnectDevice  isSynergy  = " + isSynergy);
        if (isSynergy && mActivity instanceof Notes) {
            ((Notes) mActivity).updateSynergyState(false);
            return;
        }
        NoteLogger.log("Synergy_Notes", "Notes  ---disConnectDevice --- screenOn = " + NoteSynergyHelper.getInstance().getScreenOn() + ", mGoEncryptNote =" + mGoEncryptNote + ", mStopDisconnectSyncer = " + mStopDisconnectSyncer);

        // This is the only place mGoEncryptNote is cleared, so one encryption trip skips exactly
        // one disconnect. Disconnecting also needs mStopDisconnectSyncer to be true, which
        // onActivityResult sets.
        if (mGoEncryptNote || !mStopDisconnectSyncer) {
            mGoEncryptNote = false;
            return;
        }
        // Disconnect after a short delay if the screen is still on
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                NoteLogger.log("Synergy_Notes", "Notes  ---disConnectDevice --- screenOn = " + NoteSynergyHelper.getInstance().getScreenOn() + ", mGoEncryptNote =" + mGoEncryptNote + ", mStopDisconnectSyncer = " + mStopDisconnectSyncer);
                if (NoteSynergyHelper.getInstance().getScreenOn()) {
                    NoteSynergyHelper.getInstance().disconnectDevice();
                    NoteLogger.log("Synergy_Notes", "  padEditNoteFragment disconnectDevice");
                }
            }
        }, 1000L);
    }

    /**
     * Both branches must name the same views. A view added to only one branch stays in its
     * previous accessibility state after toggling.
     */
    public void setViewsImportantForAccessibility(boolean isImportant) {
        if (isImportant) {
            mContentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mOverlayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mContentRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mBoldButton3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mItalicButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mUnderlineButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mFontColorButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mDeleteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mCharacterStyleButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mBottomView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            mContentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mOverlayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mContentRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mBoldButton3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mItalicButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mUnderlineButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mFontColorButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mDeleteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mCharacterStyleButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mBottomView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Restores the stored edit state and clears the modified and dirty flags, so the current note
     * no longer counts as changed.
     */
    public void resetNoteState() {
        mNoteManager.getCurrentNote().setEditState(mEditState);
        mNoteManager.getCurrentNote().setModified(false);
        mNoteManager.getCurrentNote().setDirty(false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This is set before the null-activity check, so every returned result, even one that
        // arrives while detached, allows a later disconnect.
        mStopDisconnectSyncer = true;
        NoteLogger.log("PadEditNoteFragment", "72162517 ----onActivityResult--requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Results that arrive with no attached activity are ignored after the flag above is set.
        if (mActivity == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            boolean isPermissionGranted = PermissionUtils.hasStoragePermission(mContext);
            switch (requestCode) {
                case 1:
                    if (!FileUtils.getInstance(mContext).hasManageStoragePermission() && !StoragePermissionChecker.isGranted(mContext)
                            && !isPermissionGranted) {
                        NoteLogger.log("PadEditNoteFragment", "Permission Denied");
                        mActivity.finish();
                    }
                    ArrayList<Uri> uris = IntentExtrasReader.getArrayListExtra(intent, Intent.EXTRA_STREAM, null);
                    AttachmentHandler.insertAttachments(PadEditNoteFragment.this, uris, mMaterialScene);
                    if (null != uris && !uris.isEmpty()) {
                        NoteLogger.log("PadEditNoteFragment", "----onActivityResult---count:" + uris.size());
                    } else {
                        NoteLogger.log("PadEditNoteFragment", "----onActivityResult---uris is isEmpty");
                    }
                    shouldSaveInfoOnStop = true;
                    StaticUtils.applicationTransitionAnimationFinish(mActivity);
                    break;
                case 2:
                    if (!isPermissionGranted) {
                        mActivity.finish();
                    }
                    insertRecording();
                    shouldSaveInfoOnStop = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 3:
                    // A missing time extra gives -1 and a missing mode gives 0. The mode is stored
                    // as a string.
                    long time = IntentExtrasReader.getLongExtra(intent, "alarmTimeMillis", -1L);
                    // The page source is set before setAlarmTime.
                    NoteTrackingState.sPageSource = "view".equals(mMode) ? "com.notes.view" : "com.notes.edit";
                    int alarmMode = IntentExtrasReader.getIntExtra(intent, "alarmMode", 0);
                    mNoteManager.getCurrentNote().setValue("alarm_mode", String.valueOf(alarmMode));
                    setAlarmTime(time);
                    updateTitleVisibility(true);
                    break;
                // Codes 4 and 5 act the same whatever the result code is.
                case 4:
                    mNoteManager.deleteAlarmReminder();
                    break;
                case 5:
                    mNoteManager.deleteAllItems();
                    break;
                case 8:
                    onNoteDeleted();
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    WidgetUpdater.updateNote(mContext, mNoteManager.getCurrentNote().getId());
                    WidgetUpdater.refreshAll(mContext);
                    break;
                // On OK, 9 and 12 both mark the return from a child screen. On cancel, only 12
                // does, and 9 just finishes the transition.
                case 9:
                case 12:
                    mReturnedFromChild = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 10:
                    showTitleMode();
                    DisplayUtils.isScreenOff = false;
                    StaticUtils.blurEncryptedContent(mContext);
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    WidgetUpdater.updateNote(mContext, mNoteManager.getCurrentNote().getId());
                    WidgetUpdater.refreshAll(mContext);
                    // The pass-encryption check broadcast is sent only when that setting is
                    // enabled.
                    if (PassEncryptionSettings.getInstance().isEnabled()) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.android.notes.inner.pass.encrypted.check").putExtra("isPassEncryptedCheck", true));
                    }
                    break;
                case 11:
                    removeEncryption();
                    showTitleMode();
                    refreshContent();
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    break;
                case 13:
                    if (!PermissionUtils.isBelowAndroidT() && !PermissionUtils
                            .hasPermission(mContext, "android.permission.READ_MEDIA_AUDIO")) {
                        mActivity.finish();
                    }
                    // Which result format is parsed depends on whether the file manager is
                    // supported. Supported managers return a selection parsed from the intent, and
                    // others return a list of paths under attachment_select_list, defaulting to an
                    // empty list.
                    if (StaticUtils.isFileManagerVersionSupport(mContext)) {
                        //启动文件选择界面返回结果
                        insertSelectedFiles(FileSelectionParser.parse(intent));
                    } else {
                        // 对应版版本使用自定义的文件管理页面返回选择结果
                        insertFilePaths(IntentExtrasReader.getArrayListExtra(intent, "attachment_select_list", new ArrayList<>()));
                    }
                    break;
                case 22:
                    if (!isPermissionGranted) {
                        mActivity.finish();
                    }
                    // Index 0 of the located position is the table start. A negative start inserts
                    // no table, but styles are still reapplied and the editor updated.
                    int[] curPosition = TableCellLocator.create(1,
                            this).locate(mEditText);
                    int startPos = curPosition[0];
                    NoteLogger.log("PadEditNoteFragment", "onActivityResult table startPos:" + startPos);

                    if (startPos >= 0) {
                        // Insert a table
                        insertTable(startPos, startPos
                                + 1);

                        // In view mode the table is only recorded and saved on the next save, so
                        // the view is refreshed here.
                        if ("view".equals(mMode)) {
                            setTableInserted(true);
                            setNeedSave(true);
                            refreshViewMode();
                        }
                    }

                    TextStyleApplier.applyStyles(
                            mEditText.getEditableText(),
                            mNoteManager.getCurrentNote().getNoteType());
                    updateEditor();
                    break;
                case 105:
                    // Move the note to the selected folder
                    try {
                        // The message starts as the failure text. It is replaced by the success
                        // text only when the update touched at least one row.
                        String fail_notification = mContext.getString(2131756399);
                        long folderID = IntentExtrasReader.getLongExtra(intent,
                                "selectFolderID", 0L);
                        String folderName = IntentExtrasReader.getStringExtra(intent,
                                "selectFolderName", "");

                        boolean result = false;
                        int updatedNum = 0;
                        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + mNoteManager.getCurrentNote().getId());
                        if (noteUri != null) {
                            NoteLogger.log("PadEditNoteFragment", "the uri is " + noteUri);
                            ContentValues values = new ContentValues();
                            values.put("folderID", folderID);
                            // The row is flagged dirty along with the new folder. The password
                            // flag is cleared only when mClearPassword is set.
                            values.put("dirty", 1);
                            if (mClearPassword) {
                                values.put("has_passwd", 0);
                            }
                            updatedNum = NotesApplication.getInstance().getContentResolver().update(noteUri,
                                    values, null, null);

                            if (updatedNum > 0) {
                                result = true;
                            } else {
                                NoteLogger.log("PadEditNoteFragment", "the move fail!");
                            }
                        } else {
                            NoteLogger.log("PadEditNoteFragment", "the url is null");
                        }

                        if (result) {
                            fail_notification = String.format(mContext
                                    .getString(2131757321), folderName);
                            mNoteManager.getCurrentNote().setFolderId(folderID);
                            onFolderChanged();
                        }
                        // Texts of 15 characters or fewer, and empty texts, get a short toast. A
                        // 16-character text gets a long one.
                        if (TextUtils.isEmpty(fail_notification) || fail_notification.length() <= 15) {
                            Toast.makeText(mContext, fail_notification, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, fail_notification, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        NoteLogger.log("PadEditNoteFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
                        Toast.makeText(mContext, mContext.getString(2131756399),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 107:
                    // The callback is registered before start so that completion reloads the
                    // current note.
                    CloudShareManager.getInstance().setCallback(new SyncCallback() {
                        @Override
                        public void onComplete() {
                            reloadNote(mNoteManager.getCurrentNote().getId());
                        }
                    });
                    CloudShareManager.getInstance().start(mNoteManager.getCurrentNote());
                    // The cloud-call flag is cleared on both the OK and the cancel path.
                    ActivityResultState.sCloudCalling = false;
                    break;
                default:
                    break;
            }
            // Every RESULT_OK, including unlisted request codes, marks the content changed and
            // relayouts.
            setContentChanged(true);
            refreshLayout();
        } else {
            switch (requestCode) {
                case 1:
                case 8:
                case 9:
                case 11:
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    break;
                case 2:
                    // A cancelled recording deletes the file at mRecordPath and still saves on
                    // stop.
                    FileUtils.getInstance(mContext).deleteFile(mRecordPath);
                    shouldSaveInfoOnStop = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 4:
                    mNoteManager.deleteAlarmReminder();
                    break;
                case 5:
                    mNoteManager.deleteAllItems();
                    break;
                // A failed or cancelled check for code 10 goes to onSensorCheckFailed. The OK path
                // reveals the title and refreshes widgets instead.
                case 10:
                    onSensorCheckFailed();
                    break;
                case 12:
                    mReturnedFromChild = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 107:
                    FeatureUnlockUtils.reportEvent("040|112|1|12", true, "type", "1", "pos", "2", "result", "3");
                    ActivityResultState.sCloudCalling = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity must be assigned before the decor view is reached through it. The layout
        // listener is registered on every attach.
        this.mActivity = activity;
        mActivity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(mGlobalLayoutListener);
        setEditResultListener();
    }
}
