package com.android.notes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.editor.TextViewWatcher;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.table.layout.TableLayoutHelper;
import com.android.notes.utils.Logger;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.bottomtool.StateButton;

// Note editing fragment used from the widget.
public class EditWidgetFragment  extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener,  BBKNoteAlarmTimePicker.OnTimeChangedListener, TextViewWatcher.OnTextViewChangeListener,
        TableLayoutHelper.OnBackspaceListener, LinedEditText.ClickListener {

    private StateButton stateButton;

    private AlertDialog imageDialog;
    private AlertDialog confirmDialog2;
    private AlertDialog micPermissionDialog;

    private String cameraThumbPath;

    private View rootView;

    private boolean isLocked = false;

    private boolean isNewNote = false;

    private boolean isRecordSpanMoving = false;

    // Set when a character style button (bold, italic, ...) was used
    private boolean mCharStyleChanged = false;
    // Set when a list style button (bullet, number) was used
    private boolean mListStyleChanged = false;

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveFinished() {
            // noteUri is read back from the editor's note info after every save, so it matches
            // whatever the save left there.
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            hideBottomSelector(noteEditor.getState());
            if (null != uiHandler) {
                // The text views are updated inside a posted Runnable, so they change only after
                // this callback returns. When uiHandler is null, the title and alarm hint keep
                // their old text, but noteUri and the bottom selector are still updated.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().mTitle);
                        alarmHintText.setText(noteEditor.getNoteInfo().mAlarmHint);
                    }
                });
            }
        }

        @Override
        public void onSaveStarted() {
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // activeNoteCount goes back to 0 each time a save begins, before isNoteSaving is
            // raised.
            activeNoteCount = 0;
            isNoteSaving = true;
        }
    }

    // Drops a cached note picture when the cloud service asks to clear it
    private class ClearPicCacheReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action clears a cached picture. Any other action is ignored.
            if(intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")){
                final String picName = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picName);
            }
        }
    }

    private View.OnClickListener styleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Character buttons set mCharStyleChanged and list buttons set mListStyleChanged.
            // Neither flag is ever cleared in this listener.
            int viewId = v.getId();
            Logger.debug("EditWidgetFragment", "Style Button is clicked,viewId=" + viewId);
            switch (viewId) {
                case R.id.style_button_bold: {
                    updateBoldButton();
                    mCharStyleChanged = true;
                    break;
                }
                case R.id.style_button_italic: {
                    updateItalicButton();
                    mCharStyleChanged = true;
                    break;
                }
                case R.id.style_button_highlight: {
                    updateHighlightButton();
                    mCharStyleChanged = true;
                    break;
                }
                case R.id.style_button_underline: {
                    updateUnderlineButton();
                    mCharStyleChanged = true;
                    break;
                }
                case R.id.style_button_strikethrough: {
                    updateStrikeButton();
                    mCharStyleChanged = true;
                    break;
                }
                case R.id.style_button_bullet: {
                    onBulletButtonClicked();
                    mListStyleChanged = true;
                    break;
                }
                case R.id.style_button_number: {
                    handleEnterKey();
                    mListStyleChanged = true;
                    break;
                }
                // Closing only switches panels and sets neither style flag.
                case R.id.close_btn: {
                    switchToTargetPanel();
                    break;
                }
                // Any other view id is ignored.
                default:
                    break;
            }
        }
    };

}
