/*
 * Runs the notes-list side of a split home screen and keeps the list's highlighted note in step
 * with the editor pane of the hosting activity. Selection changes, deletions, copies, moves,
 * results from the editor fragment, a local delete broadcast and push-sync events each end in
 * either a list reload or a choice of note, which openNoteWithOptions then asks the activity to
 * show as a handwritten, editable or unsupported note. Before switching notes or folders, several
 * paths check whether the edit fragment is generating or holding AI content, and put the action
 * behind a confirmation dialog. The activity reference lives between onAttach and onDetach, and
 * EventBus registration follows resume, pause and hidden state.
 */
package com.android.notes.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.BaseNoteFragment;
import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.utils.HandwrittenHelper;
import com.android.notes.home.view.recyclerview.HomeRecyclerView;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.recorder.voicetotext.utils.VoiceTextUtils;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.LayoutChangeHelper;
import com.android.notes.utils.NoteEvent;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NoteVersionUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.utils.ViewStyleUtils;
import com.vivo.rxui.view.splitview.impl.SplitView;

import passencrypt.PassEncryptionSettings;

import eventbus.EventBus;

import annotation.PushSyncSubscriber;

import newnote.NewNoteParameter;

import broadcast.LocalBroadcaster;

import splitsettings.SplitSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import aisettings.AiSettingsManager;

import folderdao.FolderDao;

import push.PushSyncEvent;

import homemodel.FolderSettings;

import notelist.NotesListAdapter;

import cloudnote.CloudNoteSyncer;

import splitactivity.SplitActivity;

import db.DataHelper;

import fullmode.ExitRunnable;

import appresources.ResourceHelper;

/**
 * Builds on HomeFragment and reads and writes its inherited fields directly: notesAdapter,
 * homeViewModel, handler, selectionHelper, homeRecyclerView and the toolbar views. Many methods
 * dereference notesActivity without a null check, so they assume the fragment is attached.
 */
public class BaseHomeSplitFragment extends HomeFragment {

    private static final String TAG = "BaseHomeSplitFragment";
    /**
     * Serves as both the throttle window and the post delay in onNotesUpdateInThisApplication.
     */
    private static final long MIN_NOTES_REFRESH_DELAY = 100L;
    /**
     * The dimension constants below are all in dp and are read only by updateSplitLayout. MOBILE_*
     * values apply in modal mode and NORMAL_* values otherwise, except that
     * MOBILE_SUBTITLE_MARGIN_LEFT_DP is used in both branches. PAD_* values apply only on pads in
     * modal mode.
     */
    private static final int MOBILE_CARD_ICON_SIZE_DP = 38;
    private static final int MOBILE_CARD_ICON_PADDING_NO_IMG_DP = 8;
    private static final int MOBILE_ADD_ICON_SIZE_DP = 36;
    private static final int MOBILE_TITLE_SIZE_DP = 15;
    private static final int MOBILE_SUBTITLE_MARGIN_LEFT_DP = 20;
    private static final int MOBILE_ROOT_VIEW_PADDING_TOP_DP = 0;
    private static final int PAD_TITLE_TEXT_SIZE_DP = 18;
    private static final int PAD_SUBTITLE_MARGIN_TOP_DP = 2;
    private static final int NORMAL_CARD_ICON_SIZE_DP = 24;
    private static final int NORMAL_CARD_ICON_PADDING_DP = 10;
    private static final int NORMAL_CARD_ICON_PADDING_LEFT_DP = 5;
    private static final int NORMAL_TITLE_SIZE_DP = 13;
    private static final int NORMAL_ROOT_VIEW_PADDING_TOP_DP = 8;
    /**
     * Sent with every folder enter or exit result under "folder_changed_enter_or_exit_delay_time",
     * so the receiving fragment gets the same delay in both directions.
     */
    private static final int FOLDER_CHANGED_DELAY_TIME = 350;
    /**
     * Applies only in multi-window mode, as the delay before the activity refreshes its notes once
     * a newly created note id arrives.
     */
    private static final int REFRESH_DELAY = 350;
    /**
     * Delay before the add-image button, which newNote disables, is turned back on after a new
     * note id arrives.
     */
    private static final int ADD_IMAGE_ENABLE_DELAY = 200;

    /**
     * The host cast in onAttach and set to null in onDetach; code that runs from posted or delayed
     * callbacks checks it for null first.
     */
    private Notes notesActivity;
    /**
     * Set by setNewNoteParameter and used once in onCurrentNoteIdChanged. That method writes the
     * created note id and folder into it, starts the note from it, and then clears it.
     */
    private NewNoteParameter pendingNoteParameter;
    /**
     * Set when the user confirms the AI-generating dialog in startEditNote, so that the retried
     * call skips that dialog. It is cleared only once a note is actually opened from the final
     * branch of startEditNote.
     */
    private boolean skipAiCheck;

    /**
     * Receives configuration changes from onConfigurationChanged; its listener, installed in
     * onViewCreated, applies updateSplitLayout with the modal flag it reports.
     */
    private final LayoutChangeHelper layoutChangeHelper = new LayoutChangeHelper();

    /**
     * Holds the shared helper so onDestroyView can detach this fragment's note-selected listener
     * from it.
     */
    private HandwrittenHelper handwrittenHelper;

    /**
     * Uptime in milliseconds of the last notification that was accepted, not the last one
     * received.
     */
    private long lastNotifyTime;
    /**
     * A single runnable instance, posted again for each accepted notification.
     */
    private Runnable refreshRunnable = () -> handleNotesUpdateRunnable();

    private final int refreshDelayMillis = 100;

    /**
     * Registered in onCreate for the "notes_fragment" request key.
     */
    private FragmentResultListener fragmentResultListener = (tag, bundle) -> onFragmentResult(tag, bundle);
    /**
     * Registered in onCreate for "action_delete_notes" and unregistered in onDestroy. It reacts
     * only when the deleted note is the one currently highlighted.
     */
    private BroadcastReceiver deleteNotesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The -2 default keeps an intent without the extra from matching -1, the "no current
            // note" value used elsewhere, so such an intent does nothing.
            int noteId = (int) IntentExtrasReader.getLongExtra(intent, "noteId", -2);
            if (notesAdapter != null && noteId == notesAdapter.getCurrentNoteId()) {
                // Routes the single id through handleNotesOperated, the same handler used after
                // delete, copy, move and editor results.
                handleNotesOperated(Arrays.asList(new Integer[]{noteId}), false, false);
            }
        }
    };

    /**
     * Turns a card into its boxed id for the stream mappings in onNotesDeleted and moveNotes.
     */
    private static Integer extractNoteId(NotesCardBean n) {
        return Integer.valueOf(n.getId());
    }

    /**
     * Same mapping as extractNoteId, used by onNotesCopied.
     */
    private static Integer extractNoteIdForCopy(NotesCardBean n) {
        return Integer.valueOf(n.getId());
    }

    /**
     * Body of refreshRunnable, which keeps the throttled refresh separate from the reload itself.
     */
    private void handleNotesUpdateRunnable() {
        onNotesUpdate();
    }

    /**
     * Used when the jump target stays in the current folder; it is posted directly from
     * onFragmentResult.
     */
    private void returnToEditNow(ArrayList guidList, long returnId, long returnFolderId) {
        notifyEditFragmentScrollAndReturn(guidList, returnId, returnFolderId);
    }

    /**
     * Reached through postReturnToEdit, so the return message is sent one handler turn after the
     * folder-entry callback runs.
     */
    private void returnToEditPosted(ArrayList guidList, long returnId, long returnFolderId) {
        notifyEditFragmentScrollAndReturn(guidList, returnId, returnFolderId);
    }

    /**
     * Adds an extra handler post inside the folder-entry callback, so the return request is not
     * sent synchronously from within enterFolderAndLoadNote's callback.
     */
    private void postReturnToEdit(ArrayList guidList, long returnId, long returnFolderId) {
        handler.post(() -> returnToEditPosted(guidList, returnId, returnFolderId));
    }

    /**
     * Handles results sent to "notes_fragment" and branches on "result_type". A value of 101 marks
     * a newly added note as saved, 102 asks for a jump to another note with an optional return,
     * and anything else reports a delete, move or load-next on a clicked note.
     */
    private void onFragmentResult(String fragmentTag, Bundle result) {
        // Ignores results for other keys and null bundles.
        if (!fragmentTag.equals("notes_fragment") || result == null) {
            return;
        }
        int resultCode = IntentExtrasReader.getInt(result, "result_type", -1);
        // The note just added now has a real id. The activity's pending parameter is switched from
        // "add" to "view" with that id, so it is no longer treated as a note still to be created,
        // and the list highlights it.
        if (resultCode == 101) {
            long noteId = IntentExtrasReader.getLong(result, "current_note_id", -1L);
            if (notesActivity.getDataHelper() != null) {
                NewNoteParameter param = notesActivity.getDataHelper().getNoteParameter();
                if (param != null && "add".equals(param.action)) {
                    param.noteId = noteId;
                    param.action = "view";
                }
            }
            notesAdapter.setCurrentNoteId(noteId);
        } else if (resultCode == 102) {
            long currentFolderId = homeViewModel.getCurrentFolderId();
            // Each missing extra falls back to the current note or the current folder. A bare 102
            // result therefore reloads the current note in place.
            long jumpNoteId = IntentExtrasReader.getLong(result, "jump_note_id", notesAdapter.getCurrentNoteId());
            long jumpFolderId = IntentExtrasReader.getLong(result, "jump_folder_id", currentFolderId);
            int jumpNoteIsEncrypted = IntentExtrasReader.getInt(result, "jump_note_is_encrypted", 0);
            long returnNoteId = IntentExtrasReader.getLong(result, "return_note_id", notesAdapter.getCurrentNoteId());
            NoteLogger.debug("BaseHomeSplitFragment",
                "currentFolderId = " + currentFolderId + ", jumpNoteId = " + jumpNoteId + ", jumpFolderId = "
                    + jumpFolderId + ", jumpNoteIsEncrypted = " + jumpNoteIsEncrypted + ", returnNoteId = "
                    + returnNoteId);
            // Stays null when the extra is absent. It is passed unchanged to
            // notifyEditFragmentScrollAndReturn.
            ArrayList<String> guidList = IntentExtrasReader.getStringArrayList(result, "jump_para_guid", null);

            // The encrypted flag counts only while encrypted-folder mode is on. Otherwise the note
            // is loaded like any other note.
            boolean isCurrentNoteEncrypted = jumpNoteIsEncrypted == 1 && NotesUtils.isEncryptedFolderMode(getContext());
            // By Java precedence this reads as (different folder AND current folder is not -1) OR
            // encrypted. With current 5 and jump 7, folder 7 is entered. With current -1 and jump
            // 7, the note is loaded in place. An encrypted note always enters folder -2.
            if (jumpFolderId != currentFolderId && currentFolderId != -1L || isCurrentNoteEncrypted) {
                // 加密便签跳转到加密文件夹（-2）
                long enterFolderId = isCurrentNoteEncrypted ? -2 : jumpFolderId;
                Runnable enterFolderCallback = null;

                // The return request is queued only when the sender supplied "return_note_id". It
                // carries the folder captured before the switch, so the editor can come back to
                // where the jump began.
                if (result.containsKey("return_note_id")) {
                    enterFolderCallback = () -> postReturnToEdit(guidList, returnNoteId, currentFolderId);

                }
                enterFolderAndLoadNote(enterFolderId, jumpNoteId, enterFolderCallback);
            } else {
                // Same folder: open the target directly and select it. The return message is then
                // posted so it reaches the editor after the note has been opened.
                loadNote(jumpNoteId, true);
                if (result.containsKey("return_note_id")) {
                    handler.post(() -> returnToEditNow(guidList, returnNoteId, currentFolderId));
                }
            }
        } else {
            // Despite its name, this value is compared with the current note id, so it carries a
            // note id. If it is -1, the "noteId" extra is used instead.
            int clickNotePostion = IntentExtrasReader.getInt(result, "currentId", -1);
            boolean isDelete = IntentExtrasReader.getBoolean(result, "isDelete", false);
            boolean isMove = IntentExtrasReader.getBoolean(result, "isMove", false);
            int noteId = (int) IntentExtrasReader.getLong(result, "noteId", -1);
            if (clickNotePostion == -1) {
                clickNotePostion = noteId;
            }
            boolean isNotFold = result.getBoolean("isNotFold", false);
            boolean isLoadNext = result.getBoolean("isLoadNext", false);
            // Acts when the deleted note is the current one, or when load-next is requested,
            // unless it is a move while the folder is -1 or -2. For example, isLoadNext true,
            // isMove true and folder -2 does nothing, while folder 5 moves on.
            if ((isDelete && clickNotePostion == notesAdapter.getCurrentNoteId())
                || (isLoadNext && !(isMove && (homeViewModel.getCurrentFolderId() == -1
                    || homeViewModel.getCurrentFolderId() == -2)))) {
                handleNotesOperated(Arrays.asList(new Integer[]{clickNotePostion}), isNotFold, false);
            }
        }
    }

    /**
     * This and the five handlers below are confirmation callbacks for the AI dialogs in onClick.
     * Each one ignores the dialog arguments and replays the click on the base class, so the
     * confirmed click does not pass through this class's AI checks again.
     */
    private void onAiConfirmSingleClick(View view, DialogInterface d, int w) {
        super.onClick(view);
    }

    private void onAiConfirmEditClick(View view, DialogInterface d, int w) {
        super.onClick(view);
    }

    private void onAiConfirmMoreClick(View view, DialogInterface d, int w) {
        super.onClick(view);
    }

    private void onAiConfirmFunctionClick(View view, DialogInterface d, int w) {
        super.onClick(view);
    }

    private void onAiConfirmEditorClick(View view, DialogInterface d, int w) {
        super.onClick(view);
    }

    private void onAiConfirmFormatClick(View view, DialogInterface d, int w) {
        super.onClick(view);
    }


    /**
     * Runs 50 ms after a configuration change. It first brings the editor in line with the
     * highlighted note, then makes the adapter redraw its selection state.
     */
    private void onConfigChangedDelayed() {
        checkSplitModalUniformity();
        NotesListAdapter adapter = notesAdapter;
        if (adapter != null) {
            adapter.notifySelectionChanged();
        }
    }

    /**
     * Confirmation callback from onFolderEnter's AI-generating dialog; it performs the folder
     * entry the dialog interrupted.
     */
    private void enterFolderAfterConfirm(NotesFolderEntity folder, DialogInterface d, int w) {
        enterFolder(folder);
    }

    private static Integer extractNoteIdForSelect(NotesCardBean n) {
        return Integer.valueOf(n.getId());
    }

    /**
     * Listener handed to the shared HandwrittenHelper in onViewCreated.
     */
    private void onHandwrittenNoteSelected(NoteHandwrittenBean b) {
        startHandwrittenNoteView(b);
    }

    /**
     * Observer of the view model's add-enabled value; it updates both the icon and the clickable
     * state.
     */
    private void onAddImageEnableChanged(Boolean enable) {
        setAddImageViewEnable(enable);
    }

    /**
     * Only a true value acts. The guide bubble is dismissed when the guide becomes visible, and a
     * false value is ignored.
     */
    private void onGuideVisibilityChanged(Boolean visible) {
        if (visible) {
            if (homeGuide != null) {
                homeGuide.dismissBubble();
            }
        }
    }

    /**
     * Runs 200 ms after a new note id arrives. It checks the view again because the view may have
     * gone by then.
     */
    private void enableAddImageDelayed() {
        if (addImageView != null) {
            setAddImageViewEnable(true);
        }
    }

    /**
     * Delayed variant used in multi-window mode. It re-checks notesActivity because the fragment
     * may have detached during the delay.
     */
    private void refreshNotesDelayed() {
        if (notesActivity != null) {
            notesActivity.refreshNotes(true);
        }
    }

    /**
     * Posted variant used outside multi-window mode, with the same detach check.
     */
    private void refreshNotesPosted() {
        if (notesActivity != null) {
            notesActivity.refreshNotes(true);
        }
    }

    /**
     * Observer of the new-note id that the view model publishes after newNote calls createNewNote.
     * An id above -1 means a note exists to open. Any other value just re-enables the add button
     * that newNote disabled.
     */
    private void onCurrentNoteIdChanged(Long i) {
        if (i > -1) {
            NotesFolderEntity currentFolder = homeViewModel.getCurrentFolder().getValue();
            if (pendingNoteParameter != null) {
                pendingNoteParameter.noteId = i;
                // A negative folder id is stored as 0 in the pending parameter. For example,
                // folder -2 gives 0 and folder 7 stays 7. The plain path below passes the raw id
                // unchanged.
                long currentFolderId = currentFolder.getFolderId() >= 0 ? currentFolder.getFolderId() : 0;
                pendingNoteParameter.folderId = currentFolderId;
                // The pending parameter is cleared after use, so a later new-note id takes the
                // addStartNormalEditNote path.
                notesActivity.startNewNote(pendingNoteParameter);
                pendingNoteParameter = null;
            } else {
                addStartNormalEditNote(currentFolder.getFolderId(), i);
            }
            notesAdapter.setCurrentNoteId(i);
            // The button stays disabled for ADD_IMAGE_ENABLE_DELAY after the note opens, so
            // repeated taps do not start a second note during the hand-off.
            addImageView.postDelayed(() -> enableAddImageDelayed(), ADD_IMAGE_ENABLE_DELAY);

            FrameLayout splitView = getSplitView();
            if (splitView != null) {
                // In multi-window mode the activity refresh waits REFRESH_DELAY (350 ms).
                // Otherwise it runs on the split view's next message.
                if (ResponsiveUtils.isInMultiWindow(getActivity())) {
                    splitView.postDelayed(() -> refreshNotesDelayed(), REFRESH_DELAY);
                } else {
                    splitView.post(() -> refreshNotesPosted());
                }
            }

        } else {
            setAddImageViewEnable(true);
        }
    }

    /**
     * Sets skipAiCheck before retrying, so the AI-generating check in startEditNote lets the
     * retried call through.
     */
    private void onAiConfirmEditNew(NotesCardBean n, int clickNotePosition, DialogInterface d, int w) {
        skipAiCheck = true;
        startEditNote(n, clickNotePosition);
    }

    /**
     * Retries startEditNote after the AI exit dialog is confirmed, leaving skipAiCheck as it was.
     */
    private void onAiConfirmEditOpen(NotesCardBean n, int clickNotePosition, DialogInterface d, int w) {
        startEditNote(n, clickNotePosition);
    }

    /**
     * Retries startEditNote after the AI creation dialog is confirmed, leaving skipAiCheck as it
     * was.
     */
    private void onAiConfirmEditReplace(NotesCardBean n, int clickNotePosition, DialogInterface d, int w) {
        startEditNote(n, clickNotePosition);
    }

    private void openNoteDeferred(NotesCardBean n, boolean lockIfEncrypted, boolean isNeedToSelect) {
        openNote(n, lockIfEncrypted, isNeedToSelect);
    }

    /**
     * Refreshes the notes list once the activity has left full mode.
     */
    private void onNotesUpdate() {
        // The reload is handed to the full-mode controller to run when full mode is exited. If
        // there is no activity or no controller, nothing reloads.
        NoteLogger.info(TAG, "onNotesUpdate: ");
        if (notesActivity != null && notesActivity.getFullModeController() != null) {
            NoteLogger.info(TAG, "onNotesUpdate:   executeOnFullModeExit()");
            notesActivity.getFullModeController().executeOnFullModeExit(new ExitRunnable() {
                @Override
                public void run() {
                    homeViewModel.reloadNotes();
                }
            });
        }
    }

    /**
     * start handwritten note view
     */
    private void startHandwrittenNoteView(NoteHandwrittenBean b) {
        // The list highlight is set before the activity opens the note. Any exception from either
        // step is logged and swallowed, so a failed open leaves the highlight moved.
        if (b != null) {
            try {
                setCurrentNoteId(b.getNoteId());
                notesActivity.startHandwrittenNote(b, false, true);
            } catch (Exception e) {
                NoteLogger.error(TAG, "startHandWittenNoteView e:" + e);
            }
        }
    }

    /**
     * The icon drawable and the enabled state change together. The call does nothing while the
     * view does not exist, which can happen before the view is created or after it is destroyed.
     */
    private void setAddImageViewEnable(boolean enable) {
        NoteLogger.debug(TAG, "setAddImageViewEnable enable:" + enable);
        if (addImageView == null) {
            return;
        }
        if (enable) {
            addImageView.setImageDrawable(notesActivity.getDrawable(R.drawable.custom_toolbar_add_image_icon));
        } else {
            addImageView.setImageDrawable(notesActivity.getDrawable(R.drawable.custom_toolbar_add_image_disable_icon));
        }
        addImageView.setEnabled(enable);
    }

    /**
     * Sets the enabled add-image icon and re-enables the view when the view's background is not
     * that same drawable instance. startEditNote calls it before opening a note.
     */
    private void resetAddImageDrawable() {
        Drawable currentDrawable = notesActivity.getDrawable(R.drawable.custom_toolbar_add_image_icon);
        if (addImageView.getBackground() != currentDrawable) {
            addImageView.setImageDrawable(currentDrawable);
            addImageView.setEnabled(true);
        }

    }

    /**
     * Called by layoutChangeHelper's listener. It stores the modal flag for other methods, such as
     * startEditNote and onFolderEnter, and then resizes the toolbar icons, title and paddings to
     * match.
     */
    private void updateSplitLayout(boolean isMobileShowModal) {
        isMobileShowModalMode = isMobileShowModal;
        // The icon resource depends on the modal flag, so it is reloaded first. Without an
        // iconStyle the current icon is kept.
        if (iconStyle != null) {
            iconImageView.setImageDrawable(
                ResourceHelper.getDrawable(getContext(), iconStyle.getIconRes(isMobileShowModalMode)));
        }
        if (isMobileShowModal) {
            ViewLayoutUtils.setSizeDp(toolbarIconView, MOBILE_CARD_ICON_SIZE_DP, MOBILE_CARD_ICON_SIZE_DP);
            ViewLayoutUtils.setSizeDp(toolbarMenuView, MOBILE_CARD_ICON_SIZE_DP, MOBILE_CARD_ICON_SIZE_DP);
            ViewLayoutUtils.setMarginsDp(toolbarMenuView, MOBILE_CARD_ICON_PADDING_NO_IMG_DP,
                MOBILE_CARD_ICON_PADDING_NO_IMG_DP);
            ViewLayoutUtils.setSizeDp(addImageView, MOBILE_CARD_ICON_SIZE_DP, MOBILE_CARD_ICON_SIZE_DP);
            ViewLayoutUtils.setSizeDp(iconImageView, MOBILE_ADD_ICON_SIZE_DP, MOBILE_ADD_ICON_SIZE_DP);
            // Foldable devices use 6 dp for the second margin value, all other devices 8 dp. The
            // same rule appears in the normal branch.
            ViewLayoutUtils.setMarginsDp(iconImageView, MOBILE_CARD_ICON_PADDING_NO_IMG_DP,
                DeviceUtils.isFoldable() ? 6 : 8);
            // These title sizes are applied in dp.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MOBILE_TITLE_SIZE_DP);
            ViewLayoutUtils.setMarginsDp(headerView, null, MOBILE_SUBTITLE_MARGIN_LEFT_DP);
            ViewLayoutUtils.setMarginsDp(titleContainer, 0, 0);
            // The modal top padding is zero, so the root keeps its left, right and bottom padding
            // and loses only the top.
            rootLayout.setPadding(rootLayout.getPaddingLeft(), MOBILE_ROOT_VIEW_PADDING_TOP_DP,
                rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());

            // On pads the modal title is enlarged from 15 to 18 dp and capped at the width from
            // R.dimen.icon_size_128. The subtitle gets a 2 dp top margin, converted to pixels
            // here.
            if (DeviceUtils.isPad()) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PAD_TITLE_TEXT_SIZE_DP);
                int titleMaxWidth = (int) NotesApplication.getInstance().getApplicationContext().getResources()
                    .getDimension(R.dimen.icon_size_128);
                titleTextView.setMaxWidth(titleMaxWidth);
                ViewGroup.MarginLayoutParams subTitleParams =
                    (ViewGroup.MarginLayoutParams) subtitleView.getLayoutParams();
                subTitleParams.setMargins(0, DisplayUtils.dpToPx(PAD_SUBTITLE_MARGIN_TOP_DP), 0, 0);
                subtitleView.setLayoutParams(subTitleParams);
            }
        } else {
            ViewLayoutUtils.setSizeDp(toolbarIconView, NORMAL_CARD_ICON_SIZE_DP, NORMAL_CARD_ICON_SIZE_DP);
            ViewLayoutUtils.setSizeDp(toolbarMenuView, NORMAL_CARD_ICON_SIZE_DP, NORMAL_CARD_ICON_SIZE_DP);
            ViewLayoutUtils.setMarginsDp(toolbarMenuView, NORMAL_CARD_ICON_PADDING_DP, NORMAL_CARD_ICON_PADDING_DP);
            ViewLayoutUtils.setSizeDp(addImageView, NORMAL_CARD_ICON_SIZE_DP, NORMAL_CARD_ICON_SIZE_DP);
            // Large layouts add inner padding to the three toolbar icons, which are otherwise
            // sized identically to small layouts.
            if (DeviceUtils.isLargeLayout()) {
                ViewStyleUtils.applyPaddingDp(addImageView, NORMAL_CARD_ICON_PADDING_LEFT_DP);
                ViewStyleUtils.applyPaddingDp(toolbarIconView, NORMAL_CARD_ICON_PADDING_LEFT_DP);
                ViewStyleUtils.applyPaddingDp(toolbarMenuView, NORMAL_CARD_ICON_PADDING_LEFT_DP);
            }
            // The header icon is 36 dp square on large layouts and 30 dp otherwise.
            ViewLayoutUtils.setSizeDp(iconImageView,
                DeviceUtils.isLargeLayout() ? 36 : 30,
                DeviceUtils.isLargeLayout() ? 36 : 30);
            ViewLayoutUtils.setMarginsDp(iconImageView, 8, DeviceUtils.isFoldable() ? 6 : 8);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NORMAL_TITLE_SIZE_DP);
            ViewLayoutUtils.setMarginsDp(headerView, null, MOBILE_SUBTITLE_MARGIN_LEFT_DP);
            ViewLayoutUtils.setMarginsDp(titleContainer, 3, 3);
            // Large layouts keep whatever top padding the root already has. Only small layouts get
            // the 8 dp top padding.
            if (!DeviceUtils.isLargeLayout()) {
                rootLayout.setPadding(rootLayout.getPaddingLeft(), DisplayUtils.dpToPx(NORMAL_ROOT_VIEW_PADDING_TOP_DP),
                    rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
            }
            // On pads the title cap widens to R.dimen.icon_size_200, and the subtitle margins
            // return to zero, undoing the 2 dp set in modal mode.
            if (DeviceUtils.isPad()) {
                int titleMaxWidth = (int) NotesApplication.getInstance().getApplicationContext().getResources()
                    .getDimension(R.dimen.icon_size_200);
                titleTextView.setMaxWidth(titleMaxWidth);
                ViewGroup.MarginLayoutParams subTitleParams =
                    (ViewGroup.MarginLayoutParams) subtitleView.getLayoutParams();
                subTitleParams.setMargins(0, 0, 0, 0);
                subtitleView.setLayoutParams(subTitleParams);
            }
        }
    }

    /**
     * Used when a new note id arrives with no pending parameter; it opens that id in the given
     * folder.
     */
    private void addStartNormalEditNote(long currentFolderId, long id) {
        NoteLogger.debug(TAG, "addStartNormalEditNote");
        notesActivity.startNormalEditNote(currentFolderId, id);
    }

    /**
     * Keeps the edit pane in step with the note selected in the list.
     */
    private void checkSplitModalUniformity() {
        // Called 50 ms after configuration changes. It compares the list's highlighted id with the
        // editor's note parameter and either creates a note, opens the highlighted card, shows the
        // encryption shade or leaves things as they are.
        NoteLogger.info(TAG, "checkSplitModalUniformity");
        if (notesActivity == null) {
            NoteLogger.warn(TAG, "checkSplitModalUniformity mActivity is null");
            return;
        }
        // Skipped in small-window mode, while this fragment is hidden, and whenever the adapter,
        // data helper or note parameter is missing.
        if (ResponsiveUtils.isSmallWindowMode(notesActivity) || !notesActivity.isFragmentVisible(this)
            || notesAdapter == null || notesActivity.getDataHelper() == null
            || notesActivity.getDataHelper().getNoteParameter() == null) {
            return;
        }

        // An id of -1 means nothing is highlighted. In that case a new note is created only when
        // the editor is still showing some note.
        long id = notesAdapter.getCurrentNoteId();
        if (id == -1) {
            if (notesActivity.getDataHelper().getNoteParameter().noteId != -1L) {
                createNote2();
            }
            return;
        }
        NoteLogger.info(TAG, "checkSplitModalUniformity: ");

        if (notesActivity.getDataHelper().getNoteParameter().noteId == 0
            || id == notesActivity.getDataHelper().getNoteParameter().noteId) {
            // Falls through to reopen the note only when the activity is a SplitActivity whose
            // split stack exists and whose top sub fragment is null. In every other case the method returns
            // here.
            if (!(notesActivity instanceof SplitActivity)
                || notesActivity.getSplitView() == null || notesActivity.getSplitView().getISplitStack() == null
                || notesActivity.getSplitView().getISplitStack().getTopSubFragment() != null) {
                // When the stack's focus level is 1 and the current card is encrypted and not yet
                // verified, the shade is shown instead of the note.
                if (notesActivity instanceof SplitActivity && notesActivity.getSplitView() != null
                    && notesActivity.getSplitView().getISplitStack() != null
                    && notesActivity.getSplitView().getISplitStack().getFocusLevel() == 1) {
                    NotesCardBean noteCard = findNoteCardById((int) id);
                    if (noteCard == null) {
                        return;
                    }
                    if (noteCard.isEncrypted() && !PassEncryptionSettings.getInstance().isPasswordVerified()) {
                        showShade2(noteCard.isIsHandwrittenNote());
                        return;
                    }
                }
                return;
            }
        }
        // Reached when the editor shows a different note, or in the split-stack case described
        // above. If the highlighted id is no longer in the list, a new note is created instead.
        NotesCardBean noteCard = findNoteCardById((int) id);
        if (noteCard == null) {
            newNote();
        } else {
            openNote(noteCard, true, false);
        }
    }

    /**
     * Resets the edit fragment's state controller before a toolbar click is handled. It does
     * nothing when there is no activity, data helper or edit fragment.
     */
    private void clearEditorState() {
        if (notesActivity != null && notesActivity.getDataHelper() != null
            && notesActivity.getDataHelper().getEditFragment() != null) {
            notesActivity.getDataHelper().getEditFragment().getStateController().updateState(false, 101, false);
        }
    }

    /**
     * Clears the highlight to -1 before asking the activity for a new note. In small-window mode
     * it first marks the screen as editing.
     */
    private void createNote2() {
        if (ResponsiveUtils.isSmallWindowMode(notesActivity)) {
            updateEditingState(Boolean.TRUE);
        }
        notesAdapter.setCurrentNoteId(-1);
        NoteLogger.debug(TAG, "createNote() called");
        notesActivity.createNote();
    }

    /**
     * Marks a folder change in progress, stores the new folder as current and publishes a
     * "FolderFragment" result. The result carries the entity under the package-name key, an enter
     * flag of true and the shared delay. The view model's folder is updated last, and the previous
     * id is read only for the log.
     */
    private void enterFolder(NotesFolderEntity folderEntity) {
        Context context = getContext();
        setFolderChanging(true);
        long currentFolder = NotesUtils.getCurrentFolderId(context);
        NotesUtils.setCurrentFolderId(folderEntity.getFolderId());
        Bundle bundle = new Bundle();
        bundle.putParcelable(getContext().getPackageName(), folderEntity);
        bundle.putBoolean("folder_changed_enter_or_exit", true);
        bundle.putInt("folder_changed_enter_or_exit_delay_time", FOLDER_CHANGED_DELAY_TIME);
        getParentFragmentManager().setFragmentResult("FolderFragment", bundle);
        updateCurrentFolder(folderEntity);
        NoteLogger.debug(TAG, String.format("<onFolderEnter> fd: %s, current fd: %s", currentFolder,
            folderEntity.getFolderId()));
    }

    /**
     * Linear scan over the adapter in list order. It returns the first card with the id, or null
     * when none matches.
     */
    private NotesCardBean findNoteCardById(int id) {
        for (int i = 0; i < notesAdapter.getItemCount(); ++i) {
            NotesCardBean noteCard = notesAdapter.getItem(i);
            if (noteCard.getId() == id) {
                return noteCard;
            }
        }
        return null;
    }

    /**
     * Assumes the host is a SplitActivity; the cast throws ClassCastException for any other host.
     * It returns null only before attach or after detach.
     */
    private SplitView getSplitView() {
        if (getActivity() == null) {
            NoteLogger.error(TAG, "!! getSplitView getContext is null, return null.");
            return null;
        }
        return ((SplitActivity) getActivity()).getSplitView();
    }

    /**
     * Whether the edit fragment is still generating AI content.
     */
    private boolean isAiGenerating() {
        // Each link is null-checked in order, and the result is false when the activity, data
        // helper or edit fragment is missing.
        return notesActivity != null && notesActivity.getDataHelper() != null
            && notesActivity.getDataHelper().getEditFragment() != null
            && notesActivity.getDataHelper().getEditFragment().isAiCreationGenerating();
    }

    @Override
    protected void startEditNote(NotesCardBean n, int clickNotePosition) {
        // In small-window mode the editing state is set before any dialog, so it is already on
        // even if a dialog then defers the open.
        if (ResponsiveUtils.isSmallWindowMode(notesActivity)) {
            updateEditingState(Boolean.TRUE);
        }
        NoteLogger.debug(TAG, "startEditNote: mIsMobileShowModalMode = " + isMobileShowModalMode);
        // The generating dialog appears only outside modal mode and only when the previous
        // confirmation has not set skipAiCheck. Confirming it sets that flag and calls
        // startEditNote again.
        if (isAiGenerating() && !skipAiCheck && !isMobileShowModalMode) {
            NoteLogger.debug(TAG, "startEditNote but Editfragment is AiCreation generating");
            notesActivity.getDataHelper().getEditFragment()
                .showAiGeneratingDialog((d, w) -> onAiConfirmEditNew(n, clickNotePosition, d, w), 1);
            return;
        }
        // When the AI settings report open mode 1 and an edit fragment exists, the exit dialog is
        // shown and the open waits for confirmation. This check comes before the AI-creation check
        // below.
        int switchOpenMode = AiSettingsManager.getInstance().getOpenMode();
        boolean isAutoOpen = (switchOpenMode == 1) ? true : false;
        if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null
            && isAutoOpen) {
            notesActivity.getDataHelper().getEditFragment()
                .showAiExitDialog((d, w) -> onAiConfirmEditOpen(n, clickNotePosition, d, w));
        } else if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null
            && notesActivity.getDataHelper().getEditFragment().getEditText() != null
            && VoiceTextUtils.isAiCreation(
                notesActivity.getDataHelper().getEditFragment().getEditText().getEditableText())) {
            notesActivity.getDataHelper().getEditFragment()
                .showAiCreationDialog((d, w) -> onAiConfirmEditReplace(n, clickNotePosition, d, w), true);
        } else {
            // Reached only when no dialog was needed. It clears skipAiCheck and any pending edit
            // or select flags, so they do not carry over to the next open.
            skipAiCheck = false;
            if (SplitSettings.isPendingEdit()) {
                SplitSettings.setPendingEdit(false);
            }
            if (SplitSettings.isPendingSelect()) {
                SplitSettings.setPendingSelect(false);
            }

            resetAddImageDrawable();
            // Opens without the encryption lock and without selection, then highlights the card's
            // id.
            openNote(n, false, false);
            notesAdapter.setCurrentNoteId(n.getId());
        }
    }

    /**
     * Opens the next note that is not among the operated notes, or creates a new one when none is left.
     */
    @Override
    protected int loadNextNote(List<Integer> operationNoteIds, boolean isNeedToSelect, boolean canRepeatNotes2,
                               boolean z) {
        NoteLogger.info(TAG, "loadNextNote: ");
        // Chooses which note to show after the given notes were operated on. It returns -1 when
        // nothing is highlighted, when the list of operated ids is null or empty, or when the
        // highlighted note was not among them.
        int currentNoteId = (int) notesAdapter.getCurrentNoteId();
        if (currentNoteId == -1) {
            NoteLogger.debug(TAG, "loadNextNote() currentNoteId == -1");
            return -1;
        }
        if (operationNoteIds == null || operationNoteIds.isEmpty()) {
            NoteLogger.debug(TAG, "loadNextNote() operationNoteIds.isEmpty()");
            return -1;
        }

        if (!operationNoteIds.contains(currentNoteId)) {
            NoteLogger.debug(TAG, "loadNextNote() !isOperationCurrentNotes");
            return -1;
        }
        int noteCount = notesAdapter.getItemCount();
        int targetPos;
        // With ids [10, 11, 12, 13], current 11 and operated {11, 12}, the forward scan passes 12
        // and picks position 3 (id 13). With {11, 12, 13} operated, the backward scan picks
        // position 0. A list of one item gives -1.
        if (noteCount > 1) {
            targetPos = 0;
            int currentPos = -1;
            for (int i = 0; i < noteCount; i++) {
                if (notesAdapter.getItem(i).getId() == currentNoteId) {
                    currentPos = i;
                    break;
                }
            }
            // If the current card is no longer in the list, currentPos stays -1. Both scans are
            // then skipped and targetPos keeps its initial 0, so the first card is chosen.
            if (currentPos != -1 || noteCount == 0) {
                // 先向后找第一条未被操作的便签
                targetPos = -1;
                for (int itemPosition = currentPos + 1; itemPosition < noteCount; itemPosition++) {
                    if (!operationNoteIds.contains(notesAdapter.getItem(itemPosition).getId())) {
                        targetPos = itemPosition;
                        break;
                    }
                }
            }
            if (targetPos == -1) {
                // 再向前找
                for (int itemPosition = currentPos - 1; itemPosition >= 0; --itemPosition) {
                    if (!operationNoteIds.contains(notesAdapter.getItem(itemPosition).getId())) {
                        targetPos = itemPosition;
                        break;
                    }
                }
            }
        } else {
            targetPos = -1;
        }

        NoteLogger.debug(TAG, "loadNextNote() called targetPos = " + targetPos);
        // In small window mode, when the split stack's top main fragment is this one and no selection
        // is requested, only the highlighted id moves. Nothing is opened, and -1 is returned even
        // if a target was found.
        if (ResponsiveUtils.isSmallWindowMode(notesActivity)
            && getSplitView() != null && getSplitView().getISplitStack() != null
            && getSplitView().getISplitStack().getTopMainFragment() == this
            && !isNeedToSelect) {
            notesAdapter.setCurrentNoteId(targetPos != -1 ? notesAdapter.getItem(targetPos).getId() : -1);
            return -1;
        }

        // No untouched note is left, so a new note is created and the highlight cleared. The
        // return value is still -1.
        if (targetPos == -1) {
            createNote2();
            notesAdapter.setCurrentNoteId(-1);
        } else {
            NotesCardBean n = notesAdapter.getItem(targetPos);
            // Only when the caller passes canRepeatNotes2 inside folder -2 is verification skipped
            // for the next open.
            if (canRepeatNotes2 && homeViewModel.getCurrentFolderId() == -2L) {
                PassEncryptionSettings.getInstance().setSkipVerify(true);
            }
            // Always opens with the encryption lock on. isNeedToSelect and z are passed through
            // unchanged.
            openNoteWithOptions(n, true, isNeedToSelect, z);
            notesAdapter.setCurrentNoteId(n.getId());
        }
        // Returns the list position of the opened note, not its id.
        return targetPos;
    }

    @Override
    public void loadNote(long id, boolean isNeedToSelect) {
        NoteLogger.debug(TAG, "loadNote noteId = " + id + " ,isNotFold = " + isNeedToSelect);
        if (id == -1) {
            return;
        }

        if (ResponsiveUtils.isSmallWindowMode(notesActivity)
            && getSplitView() != null && getSplitView().getISplitStack() != null
            && getSplitView().getISplitStack().getTopMainFragment() == this && !isNeedToSelect) {
            notesAdapter.setCurrentNoteId(id);
        } else {
            NotesCardBean n = notesAdapter.findNoteCard(id);
            if (n != null) {
                openNote(n, true, isNeedToSelect);
                notesAdapter.setCurrentNoteId(n.getId());
            }
        }
    }

    @Override
    public void newNote() {
        NoteLogger.debug(TAG, "newNote:");
        if (ResponsiveUtils.isSmallWindowMode(notesActivity)) {
            updateEditingState(Boolean.TRUE);
        }
        // The synergy add flag is raised only on foldable devices that have synergy.
        boolean isSynergy = NoteSynergyHelper.getInstance().hasSynergy() && DeviceUtils.isFoldable();
        if (isSynergy) {
            NoteSynergyHelper.getInstance().setFlagAddNewNote(true);
            NoteLogger.debug(TAG,
                " newNote addFlagAddNewNote = " + NoteSynergyHelper.getInstance().isFlagAddNewNote());
        }

        setAddImageViewEnable(false);
        if (homeViewModel != null) {
            homeViewModel.createNewNote();
        }
    }

    @Override
    public void onNotesDeleted(boolean z) {
        boolean isScrollToTop = this.selectionHelper.isSelected(notesAdapter.getCurrentNoteId());
        List<Integer> selectedNotes = selectionHelper.getSelectedNotes().stream()
            .map(n -> extractNoteId(n))
            .collect(Collectors.toList());
        int ret = handleNotesOperated(selectedNotes, false, false);
        // A -1 result means no other note was opened, so the add button is re-enabled here.
        if (ret == -1) {
            setAddImageViewEnable(true);
        }
        super.onNotesDeleted(isScrollToTop);
    }

    @Override
    protected void onNotesRefresh() {
        super.onNotesRefresh();
    }

    @Override
    protected void onCompleteEdit(boolean isFromCompleteItem) {
        Optional.ofNullable(notesActivity)
                .map(Notes::getDataHelper)
                .map(DataHelper::getEditFragment)
                .ifPresent(BaseNoteFragment::onHomeEditCompleted);

        super.onCompleteEdit(isFromCompleteItem);
    }

    @Override
    public void onFolderEnter(NotesFolderEntity folderEntity) {
        if (isAiGenerating() && !isMobileShowModalMode && notesActivity != null
            && notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null) {
            notesActivity.getDataHelper().getEditFragment()
                .showAiGeneratingDialog((d, w) -> enterFolderAfterConfirm(folderEntity, d, w), 1);
        } else {
            enterFolder(folderEntity);
        }
    }


    @Override
    public boolean onFolderExit() {
        if (notesActivity == null) {
            NoteLogger.error(TAG, "<onFolderExit> mActivity == null");
            return false;
        }
        boolean isLargeScreen = notesActivity.isLargeScreen();
        if (isLargeScreen) {
            return false;
        }
        // The default target is folder -1. At top level, leaving a valid folder goes to -1. In a
        // sub-folder, a parent that cannot be found also falls back to -1.
        NotesFolderEntity notesFolderEntity = new NotesFolderEntity(-1L);
        if (!FolderSettings.getInstance().isInSubFolder()) {
            NotesFolderEntity currentFolderEntity = folderViewModel.getCurrentFolder();
            if (currentFolderEntity == null || currentFolderEntity.getFolderId() == -1
                || currentFolderEntity.getFolderType() == 1) {
                return false;
            }
        } else {
            long parentFolderId = FolderSettings.getInstance().getParentFolderId();
            // Integer.MIN_VALUE is the value that marks an invalid parent id.
            if (parentFolderId == Integer.MIN_VALUE) {
                NoteLogger.error(TAG, "<onFolderExit> invaild folder id");
                return false;
            }
            NotesFolderEntity parentFolder = FolderDao.getInstance().getFolderById(parentFolderId);
            if (parentFolder != null) {
                notesFolderEntity = parentFolder;
            }
        }
        // Exit clears the folder-changing flag, where enterFolder sets it. The same result key is
        // published with the enter flag false.
        setFolderChanging(false);
        long currentFolder = notesFolderEntity.getFolderId();
        NotesUtils.setCurrentFolderId(currentFolder);
        Bundle bundle = new Bundle();
        bundle.putParcelable(getContext().getPackageName(), notesFolderEntity);
        bundle.putBoolean("folder_changed_enter_or_exit", false);
        bundle.putInt("folder_changed_enter_or_exit_delay_time", FOLDER_CHANGED_DELAY_TIME);
        getParentFragmentManager().setFragmentResult("FolderFragment", bundle);
        NoteLogger.debug(TAG, String.format("<onFolderExit> fd: %s", currentFolder));
        return true;
    }

    @Override
    protected void onNotesOperationDone() {
        List<Integer> selectedNotes = selectionHelper.getSelectedNotes().stream()
            .map(n -> extractNoteIdForSelect(n))
            .collect(Collectors.toList());
        handleNotesOperated(selectedNotes, false, false);

        super.onNotesOperationDone();
    }

    @Override
    protected void onNoteItemClick(NotesCardBean n, int clickNotePosition) {
        long currentNoteId = notesAdapter.getCurrentNoteId();
        if ((n.getId() == currentNoteId) && (notesActivity.getDataHelper().getNoteParameter() != null)) {
            long noteid = notesActivity.getDataHelper().getNoteParameter().noteId;
            if (noteid == n.getId()) {
                boolean isNormalOpen = ResponsiveUtils.isSmallWindowMode(notesActivity);
                if (!isNormalOpen) {
                    return;
                } else {
                    if (n.isEncrypted()) {
                        super.onNoteItemClick(n, clickNotePosition);
                        return;
                    }
                }
            }
        }
        super.onNoteItemClick(n, clickNotePosition);
    }

    /**
     * when the notes are updated in this application
     */
    @Override
    protected void onNotesUpdateInThisApplication() {
        NoteLogger.debug(TAG, "onNotesUpdateInThisApplication()");
        if (SystemClock.uptimeMillis() - lastNotifyTime < MIN_NOTES_REFRESH_DELAY) {
            NoteLogger.debug(TAG, "onNotesUpdateInThisApplication() called abandon");
            return;
        }
        handler.postDelayed(refreshRunnable, MIN_NOTES_REFRESH_DELAY);
        lastNotifyTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onFolderClick(NotesFolderEntity folderEntity) {
        super.onFolderClick(folderEntity);
        notesActivity.switchFolder(folderEntity.getFolderId(), 0);
    }

    @Override
    public void checkCurrentNoteReload() {
        if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null
            && notesActivity.getDataHelper().getEditFragment().needReloadNote()
            && notesActivity.getDataHelper().getNoteParameter() != null) {
            reloadNoteById((int) notesActivity.getDataHelper().getNoteParameter().noteId);
        }
    }

    @Override
    protected void onFolderClickFrom(NotesFolderEntity folderEntity, int fromSource) {
        super.onFolderClickFrom(folderEntity, fromSource);
        notesActivity.switchFolder(folderEntity.getFolderId(), fromSource);
    }

    @Override
    public void onSyncFinished() {
        if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null) {
            notesActivity.getDataHelper().getEditFragment().handleSyncFinished();
        }
    }

    /**
     * Reloads one note by passing it to handleNotesOperated as though it had just been operated
     * on, without selection.
     */
    public void reloadNoteById(int noteId) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(noteId);
        handleNotesOperated(ids, false, false);
    }


    @Override
    protected void onItemDragStarted(RecyclerView.ViewHolder vh) {
        if (bottomBarLayout != null && bottomBarLayout.getVisibility() != View.VISIBLE) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
        super.onItemDragStarted(vh);
    }

    /**
     * Same as reloadNoteById, except that the caller chooses the selection flag.
     */
    public void reloadNoteByIdWithFlag(int noteId, boolean isNeedToSelect) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(noteId);

        handleNotesOperated(ids, isNeedToSelect, false);
    }


    /**
     * Tells the edit fragment which note and folder to return to after a jump.
     *
     * @param guidList
     * @param returnId
     * @param returnFolderId
     */
    public void notifyEditFragmentScrollAndReturn(ArrayList guidList, long returnId, long returnFolderId) {
        // Publishes result_type 102 to "edit_note_fragment", using the same return keys that
        // onFragmentResult reads from "notes_fragment".
        NoteLogger.debug(TAG, "<notifyEditFragmentScrollAndReturn> put returnId = " + returnId
            + ", returnFolderId = " + returnFolderId + " , arrayList = " + guidList);
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 102);
        bundle.putLong("return_note_id", returnId);
        bundle.putLong("return_folder_id", returnFolderId);
        bundle.putStringArrayList("jump_para_guid", guidList);
        getParentFragmentManager().setFragmentResult("edit_note_fragment", bundle);
    }

    @Override
    protected void onNotesCopied() {
        boolean isScrollToTop = selectionHelper.isSelected(notesAdapter.getCurrentNoteId());
        List<Integer> selectedNotes = selectionHelper.getSelectedNotes().stream()
            .map(n -> extractNoteIdForCopy(n))
            .collect(Collectors.toList());
        handleNotesOperated(selectedNotes, false, false);
        super.finishNotesCopy(isScrollToTop);
    }


    @Override
    protected void moveNotes(final long[] arrayId, final long toFolderId, final String toFolderName,
                             final Set<Long> oldFolderIds) {

        // A one-shot observer is attached before super.moveNotes starts the move. It removes
        // itself after its first event.
        homeViewModel.getMoveEvent().observe(getViewLifecycleOwner(), new Observer<NoteEvent>() {
            @Override
            public void onChanged(NoteEvent event) {
                // The edit fragment's selection is updated before it is told about the moved ids
                // and target folder.
                if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null) {
                    notesActivity.getDataHelper().getEditFragment().updateSelection(selectionHelper.getSelectionState());
                    notesActivity.getDataHelper().getEditFragment().onNotesMoved(arrayId, toFolderId, toFolderName);
                }
                Collection<NotesCardBean> notesCardBeans = selectionHelper.getSelectedNotes();
                // The moved notes go through handleNotesOperated only when the current folder is
                // not -1.
                if (homeViewModel.getCurrentFolderId() != -1) {
                    List<Integer> guid = notesCardBeans.stream()
                        .map(n -> extractNoteId(n))
                        .collect(Collectors.toList());
                    handleNotesOperated(guid, false, false);
                }
                long currId = notesAdapter.getCurrentNoteId();
                // Only a move into folder -1 asks the activity to run executeMove, with the folder
                // and current note ids cast to int.
                if (toFolderId == -1) {
                    NoteLogger.info(TAG, "onChanged: executeMove");
                    notesActivity.executeMove((int) toFolderId, (int) currId, false, false);
                }
                homeViewModel.getMoveEvent().removeObserver(this);
            }
        });
        super.moveNotes(arrayId, toFolderId, toFolderName, oldFolderIds);
    }

    /**
     * Before the adapter and list exist, the id is persisted through NotesUtils.saveCurrentNoteId
     * instead of being lost.
     */
    public void setCurrentNoteId(long noteId) {
        NoteLogger.debug(TAG, "setCurrentNoteId : noteId = " + noteId);
        if (notesAdapter != null && homeRecyclerView != null) {
            notesAdapter.setCurrentNoteId(noteId);
        } else {
            NotesUtils.saveCurrentNoteId(noteId);
        }
    }

    /**
     * Sends a "showShade" flag to whichever result key the caller names. It does nothing without a
     * fragment manager.
     */
    public void showOrHideShade2(boolean isShow, String key) {
        NoteLogger.debug(TAG, "showOrHideShade()");
        if (getFragmentManager() == null) {
            NoteLogger.warn(TAG, "showOrHideShade getFragmentManager null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showShade", isShow);
        getParentFragmentManager().setFragmentResult(key, bundle);
    }


    /**
     * Shows the shade unless the password is both verified and still valid. For example, a
     * verified password whose verification has lapsed still sets showShade to true. The
     * handwritten flag picks the handwritten editor's key.
     */
    public void showShade2(boolean isMouHandwritten) {
        NoteLogger.debug(TAG, "showShade()");
        if (getFragmentManager() == null) {
            NoteLogger.warn(TAG, "showShade getFragmentManager null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showShade", !PassEncryptionSettings.getInstance().isPasswordVerified()
            || !PassEncryptionSettings.getInstance().isVerifyValid());
        try {
            if (isMouHandwritten) {
                getParentFragmentManager().setFragmentResult("handwritten_edit_note_fragment", bundle);
            } else {
                getParentFragmentManager().setFragmentResult("edit_note_fragment", bundle);
            }
        } catch (Exception e) {
            NoteLogger.error(TAG, "showShade with exception: " + e);
        }
    }

    /**
     * Open the note by current note card.
     */
    public void openNote(NotesCardBean n, boolean lockIfEncrypted, boolean isNeedToSelect) {
        // Plain open with the last option false.
        openNoteWithOptions(n, lockIfEncrypted, isNeedToSelect, false);
    }

    public void openNoteWithOptions(NotesCardBean n, boolean lockIfEncrypted, boolean isNeedToSelect, boolean z) {
        // Stops the current sync before anything else, even if the open then returns early.
        SyncUtils.stopCurrentSync();
        if (!isAdded()) {
            NoteLogger.warn(TAG, "fragment not attached to an activity.");
            return;
        }
        final RecyclerView.ItemAnimator animator = homeRecyclerView.getItemAnimator();
        final boolean vhAnimRunning = (animator != null && animator.isRunning());
        final boolean touchDragInProgress = homeRecyclerView.getHomeItemDragHelper().isDragging();

        // 列表动画或拖拽进行中时稍后再打开
        if (vhAnimRunning || touchDragInProgress) {
            // While a list animation or drag is running, the same call is retried on the animation
            // timeline after 100 ms. It keeps retrying until both have stopped, and each retry
            // checks attachment again.
            homeRecyclerView.postOnAnimationDelayed(() -> openNoteWithOptions(n, lockIfEncrypted, isNeedToSelect, z), 100);
            return;
        }
        InputMethodManager im = (InputMethodManager) notesActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from the window before switching notes.
        im.hideSoftInputFromWindow(requireActivity().getWindow().getDecorView().getWindowToken(), 0);

        // The note is locked only when locking was requested and the card is encrypted. Even then
        // it opens unlocked only when the password is verified and the current folder is -2. For
        // example, verified in folder 5 still locks.
        final boolean isEncrypted = lockIfEncrypted && n.isEncrypted()
            && (!PassEncryptionSettings.getInstance().isPasswordVerified() || homeViewModel.getCurrentFolderId() != -2);
        if (n.isIsHandwrittenNote()) {
            // Ids and folder ids are passed as strings here, and the guid, encryption and pin
            // state are copied over afterwards.
            NoteHandwrittenBean noteHandwrittenBean = new NoteHandwrittenBean(n.getNotesTitle(),
                n.getContentDigest(),
                n.getId() + "", n.getFolderGuid(), n.getFolderId() + "");
            noteHandwrittenBean.setGuid(n.getNoteGuid());
            noteHandwrittenBean.setEncrypted(n.isEncrypted());
            noteHandwrittenBean.setStickTop(n.isStickTop());
            notesActivity.openHandwrittenNote(noteHandwrittenBean, isEncrypted, isNeedToSelect, z);
        } else if (NoteVersionUtils.isSupportedVersion(n.getSyncProtocolVersion())) {
            // For a note with a supported protocol version, the note is marked opened and the
            // cloud sync for its guid is stopped before the editor opens.
            markNoteOpened(n);
            CloudNoteSyncer syncer = new CloudNoteSyncer(getContext());
            if (n.isCloudNote()) {
                syncer.stopSync(n.getNoteGuid());
            }
            notesActivity.openEditNote(n.getFolderId(), n.getId(), false, isEncrypted, isNeedToSelect, true, z);
        } else {
            notesActivity.openUnsupportedNote(isEncrypted);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        notesActivity = (Notes) context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sec_add_tv:
            case R.id.notes_item_app_icon:
            case R.id.notes_title_container_1:
            case R.id.notes_item_icon:
                if (StaticUtils.isFastClick()) {
                    NoteLogger.debug(TAG, "<onClick> fast click");
                    return;
                }
                if (isAiGenerating()) {
                    NoteLogger.debug(TAG, "click function btn but Editfragment is AiCreation generating");
                    notesActivity.getDataHelper().getEditFragment()
                        .showAiGeneratingConfirmDialog((d, w) -> onAiConfirmSingleClick(v, d, w));
                    // Break without clearing editor state. The dialog's callback later replays the
                    // click through super.onClick.
                    break;
                }
                clearEditorState();
                if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null
                    && notesActivity.getDataHelper().getEditFragment().getEditText() != null) {
                    if (VoiceTextUtils.isAiCreation(
                        notesActivity.getDataHelper().getEditFragment().getEditText().getEditableText())) {
                        NoteLogger.debug(TAG, "click function btn but Editfragment is AiCreation");
                        notesActivity.getDataHelper().getEditFragment()
                            .showAiCreationDialog((d, w) -> onAiConfirmEditClick(v, d, w), true);
                    } else if (VoiceTextUtils.hasAiResult(
                        notesActivity.getDataHelper().getEditFragment().getEditText().getEditableText())) {
                        notesActivity.getDataHelper().getEditFragment()
                            .showAiExitDialog((d, w) -> onAiConfirmMoreClick(v, d, w));
                    } else {
                        super.onClick(v);
                    }
                } else {
                    super.onClick(v);
                }
                break;
            case R.id.notes_item_containerfuntion:
                if (StaticUtils.isFastClick()) {
                    NoteLogger.debug(TAG, "<onClick> fast click");
                    return;
                }
                if (isAiGenerating()) {
                    NoteLogger.debug(TAG, "click function btn but Editfragment is AiCreation generating");
                    notesActivity.getDataHelper().getEditFragment()
                        .showAiGeneratingFunctionDialog((d, w) -> onAiConfirmFunctionClick(v, d, w), 3, true);
                    break;
                }
                // Same flow as the first group, but with the function-specific generating dialog
                // and its own confirmation callbacks.
                clearEditorState();
                if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null
                    && notesActivity.getDataHelper().getEditFragment().getEditText() != null) {
                    if (VoiceTextUtils.isAiCreation(
                        notesActivity.getDataHelper().getEditFragment().getEditText().getEditableText())) {
                        NoteLogger.debug(TAG, "click function btn but Editfragment is AiCreation");
                        notesActivity.getDataHelper().getEditFragment()
                            .showAiCreationDialog((d, w) -> onAiConfirmEditorClick(v, d, w), true);
                    } else if (VoiceTextUtils.hasAiResult(
                        notesActivity.getDataHelper().getEditFragment().getEditText().getEditableText())) {
                        notesActivity.getDataHelper().getEditFragment()
                            .showAiExitDialog((d, w) -> onAiConfirmFormatClick(v, d, w));
                    } else {
                        super.onClick(v);
                    }
                } else {
                    super.onClick(v);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 延时处理，避免配置变化连续回调
        handler.postDelayed(() -> onConfigChangedDelayed(), 50L);
        // The helper decides whether the layout mode changed; its listener then calls
        // updateSplitLayout.
        layoutChangeHelper.onConfigurationChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any stored "notes_fragment" result first. Otherwise a stored result would reach
        // the listener as soon as this fragment started.
        getParentFragmentManager().clearFragmentResult("notes_fragment");
        getParentFragmentManager().setFragmentResultListener("notes_fragment", this, fragmentResultListener);
        LocalBroadcaster.getInstance(getContext())
            .registerReceiver(deleteNotesReceiver, new IntentFilter("action_delete_notes"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives for the whole fragment
        // lifetime, not just its view.
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(deleteNotesReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handwrittenHelper != null) {
            handwrittenHelper.setOnNoteSelectedListener(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        notesActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        homeViewModel.getAddEnabled().observe(getViewLifecycleOwner(), c -> onAddImageEnableChanged(c));
        homeViewModel.getGuideVisible().observe(getViewLifecycleOwner(), c -> onGuideVisibilityChanged(c));
        // New-note ids published by the view model drive onCurrentNoteIdChanged, which completes
        // what newNote started.
        homeViewModel.getNewNoteId().observe(getViewLifecycleOwner(), c -> onCurrentNoteIdChanged(c));

        homeViewModel.getEditModeState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (notesActivity.getDataHelper() != null && notesActivity.getDataHelper().getEditFragment() != null) {
                    notesActivity.getDataHelper().getEditFragment().onEditModeChanged(aBoolean);
                }
            }
        });
        handwrittenHelper = HandwrittenHelper.getInstance();
        handwrittenHelper.setOnNoteSelectedListener(b -> onHandwrittenNoteSelected(b));
        layoutChangeHelper.setOnLayoutChangedListener(b -> updateSplitLayout(b));

        // Refreshes the side controller when a changed range covers the current view holder. With
        // positionStart 3 and itemCount 2, positions 3 and 4 are covered, so a holder at 4 is
        // refreshed and one at 5 is not.
        notesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                RecyclerView.ViewHolder viewHolder = homeRecyclerView.getSideController().getCurrentViewHolder();

                if (viewHolder != null &&
                    positionStart <= viewHolder.getBindingAdapterPosition()
                    && positionStart + itemCount > viewHolder.getBindingAdapterPosition()) {
                    NoteLogger.info(TAG, "onItemRangeChanged: changed current notes");
                    homeRecyclerView.getSideController().refreshCurrent();
                }
            }
        });

        // List selection waits behind the AI-generating confirmation. On confirm, the original
        // holder and position are selected.
        homeRecyclerView.setSelectedChangedListener(new HomeRecyclerView.SelectedChangedListener() {
            private void selectAfterConfirm(
                RecyclerView.ViewHolder vh,
                int clickNotePosition,
                DialogInterface d,
                int w) {
                homeRecyclerView.selectItem(vh, clickNotePosition);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int clickNotePosition) {
                if (isAiGenerating()) {
                    notesActivity.getDataHelper().getEditFragment()
                        .showAiGeneratingConfirmDialog(
                            (d, w) -> selectAfterConfirm(vh, clickNotePosition, d, w));
                } else {
                    homeRecyclerView.selectItem(vh, clickNotePosition);
                }
            }
        });

        // split view itself is not important for accessibility
        FrameLayout splitView = getSplitView();
        if (splitView != null) {
            splitView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    @EventBus.EventSubscribe(scheduler = 5)
    @PushSyncSubscriber
    public void receivePushSyncEvent(PushSyncEvent pushSyncEvent) {
        SyncUtils.handlePushSync(1, 0, 0, pushSyncEvent.getSyncType(), pushSyncEvent.getData());
        if (pushSyncEvent.getResultCode() == 0 && pushSyncEvent.getSyncType() == 1) {
            homeViewModel.reloadNotes();
        }

    }

    /**
     * Stores the parameter before calling newNote. The created id then arrives in
     * onCurrentNoteIdChanged, which fills the parameter and starts the note from it.
     */
    public void setNewNoteParameter(NewNoteParameter newNoteParam) {
        NoteLogger.debug(TAG, "newNoteFragmentParameter");
        pendingNoteParameter = newNoteParam;
        newNote();
    }


    /**
     * Always sends showShade false, to the handwritten or normal editor key depending on the flag.
     * Exceptions from delivery are logged and swallowed.
     */
    public void hideShade2(boolean isMouHandwritten) {
        NoteLogger.debug(TAG, "hideShade()");
        if (getFragmentManager() == null) {
            NoteLogger.warn(TAG, "hideShade getFragmentManager null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showShade", false);
        try {
            if (isMouHandwritten) {
                getParentFragmentManager().setFragmentResult("handwritten_edit_note_fragment", bundle);
            } else {
                getParentFragmentManager().setFragmentResult("edit_note_fragment", bundle);
            }
        } catch (Exception e) {
            NoteLogger.error(TAG, "hideShade with exception: " + e);
        }
    }
}
