package com.android.notes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.export.ExportManager;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.noteseditor.imageselector.ImageSelectorAdapter;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.share.NoteShareManager;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.tuya.TuyaSpan;
import com.android.notes.utils.Logger;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesGridLayoutManager;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.StateButton;
import com.android.notes.widget.common.list.ListAnimation;
import com.vivo.camerascan.bus.RxBus;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Editor screen for a single note. It builds its tool bars lazily from view stubs, keeps the skin
 * buttons in step with the note's skin type, and saves or updates the note on back press.
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    private int editMode = 0;

    /**
     * These three mode strings alias the EditorActions values, and currentMode is compared against
     * them. They are non-final, so reassigning one changes how handleBackPressed classifies the
     * mode.
     */
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;

    /**
     * These are static, so every instance of this fragment shares one pair of touch coordinates.
     */
    private static float downX;
    private static float downY;

    private MotionEvent lastTouchEvent;

    private View rootView;

    private LinedEditText contentEditText;
    private TextView dateText;
    private TextView alarmText;
    private LinearLayout alarmLayout;
    private TextView alarmHintText;
    TitleEditText titleEditText;
    private StateButton bottomToolFirst;
    private StateButton bottomToolSecond;
    private ImageView attachmentIcon;

    private StyleButton boldButton3;
    private StyleButton italicButton;
    private StyleButton underlineButton;
    private StyleButton boldButton2;
    private StyleButton highlightButton;
    private StyleButton bulletButton;
    private StyleButton numberButton;
    private ImageButton closeButton;
    private ImageView clearButton;
    private SeekBar fontSizeSeekBar;

    private ImageSelectorAdapter imageSelectorAdapter;
    private RecyclerView imageSelectorRecycler;

    private SkinButton confirmButton;
    private SkinButton skinWhiteButton;
    private SkinButton cancelButton;
    private SkinButton clearDialogsMethod;
    private SkinButton confirmButton2;
    private SkinButton skinNewLeafButton;
    private SkinButton skinNewLetterButton;
    private SkinButton cancelButton2;
    private SkinButton skinNewSodaButton;
    private SkinButton skinNewWhiteButton;
    private SkinButton skinGradPurpleButton;
    private SkinButton skinGradGreenButton;
    private SkinButton skinGradRedButton;
    private SkinButton skinGradBlueButton;
    private ImageTextButton speechButton;
    private ImageTextButton recordButton2;

    NotesSaveLoadHelper noteEditor;

    private ViewGroup animatedLayout;
    private VoiceAnimatedView voiceAnimView = null;
    private ViewGroup overlayLayout = null;
    private EditTuyaController tuyaController;

    private TextView speechHintText;
    private TextViewNumber speechDurationText;
    private View speechFinishView;
    private HashMap<String, RecordSpan> recorderMap = new HashMap<>();

    private AlertDialog alertDialog2;

    private String currentMode;

    private LinearLayout imageSelectorLayout;
    private LinearLayout fontBarLayout;
    private LinearLayout toolbarLayout;
    private LinearLayout voiceLayout;

    private Calendar alarmCalendar;

    private boolean isNoteSaving = false;
    private boolean isLoading = false;
    private long wordCount = 0L;

    private boolean focusFlag = false;

    private String callerName;

    private int appWidgetMode = 0;

    private RecordSpanHelper recordManager;
    private SpeechHelper speechHelper;

    private boolean contextMenuPending;

    private boolean alarmDeleted = false;

    EditWidget editWidget;
    Uri noteUri;
    private Context context;

    /**
     * Receives save lifecycle callbacks from noteEditor and mirrors the result into this fragment.
     */
    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            // Marks a save in progress and resets the shared active-note counter before any save
            // work is reported.
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            EditWidgetFragment.activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {

            // Takes the uri from the saved note so that later back presses can update the row
            // directly.
            noteUri = noteEditor.getNoteInfo().getUri();

            hideBottomSelector(noteEditor.getState());

            // The title and hint text updates are posted through uiHandler. When the handler is
            // null those two updates are skipped, but the bottom selector is still hidden.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().summary);
                        alarmHintText.setText(noteEditor.getNoteInfo().path);
                    }
                });
            }
        }
    }

    /**
     * Evicts one image, keyed by the "picture" extra, from the shared gallery bitmap cache when
     * the cloud clear broadcast arrives. Other actions are ignored.
     */
    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String imageUriString = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(imageUriString);
            }
        }
    }

    /**
     * Captures the edit text inside the currently focused content row and its cursor position.
     */
    private class FocusedEditState {

        LinedEditText editText;
        int cursorPosition;
        RelativeLayout focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();

        FocusedEditState() {
            if (null == editText) {
                // Only a focused row whose id is R.id.content counts. Otherwise editText stays
                // null and cursorPosition stays 0.
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    // The cursor is placed at the end of the row's text, so a 12-character row
                    // gives position 12.
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public LinedEditText getEditText () {
            return editText;
        }

        public void setEditText (LinedEditText editText) {
            this.editText = editText;
        }

        public void setCursorPosition (int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }
    }

    /**
     * Shows the alarm chip using alarmTime[0] as the date and alarmTime[1] as the time. The array
     * must therefore hold at least two entries even though only a non-zero length is checked. When
     * show is false, or the array is null or empty, the chip is hidden and the hint is shown
     * instead.
     */
    private void showAlarmTime(boolean show, final String[] alarmTime, boolean anim) {
        Logger.debug("EditWidgetFragment", "---showAlarmTime---show:" + show);
        String todayDay = DateUtils.formatDateTime(editWidget, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE);

        // Adding one day through Calendar rolls over month and year boundaries, so the 31st of
        // December yields the 1st of January for the "tomorrow" comparison.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrowDay = DateUtils.formatDateTime(editWidget, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE);
        String timeText = "";
        TextPaint alarmPaint = alarmText.getPaint();
        if (show && null != alarmTime && alarmTime.length > 0) {

            // This comparison runs before the today and tomorrow checks, so a date part equal to
            // the time part always shows the timeout text.
            if (alarmTime[0].equals(alarmTime[1])) {
                Calendar alarmCalendar = Calendar.getInstance();
                if (noteEditor.isAlarmTimeModified()) {
                    alarmCalendar.setTimeInMillis(noteEditor.getNoteInfo().getNewAlarmTime());
                } else {
                    alarmCalendar.setTimeInMillis(noteEditor.getNoteInfo().getAlarmTime());
                }
                timeText = context.getResources().getString(R.string.timeout);
                alarmText.setText(timeText);
            } else if (alarmTime[0].equals(todayDay)) {
                timeText = StaticUtils.convertBuddhistYear(context,
                        context.getResources().getString(R.string.today)) + alarmTime[1];
                alarmText.setText(timeText);

            } else if (alarmTime[0].equals(tomorrowDay)) {
                timeText = StaticUtils.convertBuddhistYear(context,
                        context.getResources().getString(R.string.tomorrow_alarm)) + alarmTime[1];
                alarmText.setText(timeText);
            } else {
                // Any other date is shown in full, followed by two spaces and the time.
                timeText = StaticUtils.convertBuddhistYear(context, alarmTime[0]) + "  " + alarmTime[1];
                alarmText.setText(timeText);
            }
            if (anim) {
                // The animated width is the measured text plus 32dp of padding. For example, text
                // measuring 120px on a 3x density screen gives 120 + 96 = 216px.
                float alarmWidth = alarmPaint.measureText(timeText)
                        + StaticUtils.dipToPx(context, 32);
                animateWidth(alarmLayout, alarmWidth);
            } else {
                alarmLayout.setVisibility(View.VISIBLE);
            }

        } else {
            alarmLayout.setVisibility(View.GONE);
            alarmHintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the font style bar from its stub. A ViewStub can be inflated only once, so this and
     * the other init*Bar methods must run at most once per view.
     */
    private void initFontStyleBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.font_style_stub);
        toolbarLayout = (LinearLayout) stub.inflate();
        toolbarLayout.setBackgroundColor(SkinUtils.getBackgroundColor(noteEditor.getNoteInfo().getSkinType()));

        boldButton3 = (StyleButton) toolbarLayout.findViewById(R.id.style_button_bold);
        italicButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_italic);
        underlineButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_underline);
        boldButton2 = (StyleButton) toolbarLayout.findViewById(R.id.style_button_strikethrough);
        bulletButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_bullet);
        numberButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_number);
        // The bullet and numbered-list buttons share one label string, so the suffixes "1" and "2"
        // keep their accessibility descriptions distinct.
        String dotTv = context.getResources().getString(R.string.note_edit_bar_bullet_point) + "1";
        bulletButton.setContentDescription(dotTv);
        String numberTv = context.getResources().getString(R.string.note_edit_bar_bullet_point) + "2";
        numberButton.setContentDescription(numberTv);
        highlightButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_highlight);
        closeButton = (ImageButton) toolbarLayout.findViewById(R.id.close_btn);
        clearButton = (ImageView) toolbarLayout.findViewById(R.id.font_small_size_icon);
        attachmentIcon = (ImageView) toolbarLayout.findViewById(R.id.font_large_size_icon);
        fontSizeSeekBar = (SeekBar) toolbarLayout.findViewById(R.id.seek_bar);

        // Each style button's type is what styleButtonClickListener receives. The type values are
        // not in id order (the highlight button gets 5, the bullet button 7), so they must be
        // changed together with the listener.
        boldButton3.setType(1);
        italicButton.setType(2);
        underlineButton.setType(3);
        boldButton2.setType(4);
        bulletButton.setType(7);
        numberButton.setType(8);
        highlightButton.setType(5);
        boldButton3.setOnClickListener(styleButtonClickListener);
        italicButton.setOnClickListener(styleButtonClickListener);
        underlineButton.setOnClickListener(styleButtonClickListener);
        boldButton2.setOnClickListener(styleButtonClickListener);
        bulletButton.setOnClickListener(styleButtonClickListener);
        numberButton.setOnClickListener(styleButtonClickListener);
        highlightButton.setOnClickListener(styleButtonClickListener);
        closeButton.setOnClickListener(styleButtonClickListener);

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply a size and mark the note dirty. Programmatic progress
                // changes leave the dirty flag untouched.
                if (fromUser) {
                    applyFontSize(progress);
                    focusFlag = true;
                    setDirtyFlagOn(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int skinType = noteEditor.getNoteInfo().getSkinType();
        // Skin 9, and skin 5 in night mode, switch every style button and both size icons to their
        // white vector variants.
        if(9 == skinType || (5 == skinType && StaticUtils.isNightMode)){
            boldButton3.setUseVectorIcon(true);
            italicButton.setUseVectorIcon(true);
            underlineButton.setUseVectorIcon(true);
            boldButton2.setUseVectorIcon(true);
            highlightButton.setUseVectorIcon(true);
            bulletButton.setUseVectorIcon(true);
            numberButton.setUseVectorIcon(true);
            clearButton.setImageResource(R.drawable.vd_font_small_size_white);
            attachmentIcon.setImageResource(R.drawable.vd_font_large_size_white);
        }
    }

    /**
     * Speech views are looked up from rootView after the stub is inflated. A tap on the speech
     * panel or on its finish view is routed to onClick.
     */
    private void initSpeechBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.speech_layout_stub);
        animatedLayout = (LinearLayout) stub.inflate();
        speechHintText = (TextView) rootView.findViewById(R.id.tv_speech_status);
        speechDurationText = (TextViewNumber) rootView.findViewById(R.id.tv_speech_duration);
        voiceAnimView = (VoiceAnimatedView) rootView.findViewById(R.id.view_speech_animated);
        speechFinishView = rootView.findViewById(R.id.tv_speech_finish);
        animatedLayout.setOnClickListener(this);
        speechFinishView.setOnClickListener(this);
    }

    /**
     * Builds the skin picker. The accessibility suffix on each button does not match its setType
     * value, so each one must be edited on its own.
     */
    private void initSkinBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.skin_layout_stub);
        fontBarLayout = (LinearLayout) stub.inflate();
        fontBarLayout.setBackgroundColor(SkinUtils.getBackgroundColor(noteEditor.getNoteInfo().getSkinType()));
        confirmButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_yellow);
        String newLeaflabel = context.getString(R.string.note_edit_bar_skin) + "7";
        confirmButton.setContentDescription(newLeaflabel);
        skinWhiteButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_white);
        String newPinkLabel = context.getString(R.string.note_edit_bar_skin) + "1";
        skinWhiteButton.setContentDescription(newPinkLabel);
        cancelButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_leaf);
        String newBlueLabel = context.getString(R.string.note_edit_bar_skin) + "8";
        cancelButton.setContentDescription(newBlueLabel);
        clearDialogsMethod = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_green);
        String newLabel = context.getString(R.string.note_edit_bar_skin) + "9";
        clearDialogsMethod.setContentDescription(newLabel);
        confirmButton2 = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_flower);
        String newOrangeLabel = context.getString(R.string.note_edit_bar_skin) + "2";
        confirmButton2.setContentDescription(newOrangeLabel);
        skinNewLeafButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_leaf);
        String newGreenLabel = context.getString(R.string.note_edit_bar_skin) + "3";
        skinNewLeafButton.setContentDescription(newGreenLabel);
        skinNewLetterButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_letter);
        String skinNewLetter = context.getString(R.string.note_edit_bar_skin) + "4";
        skinNewLetterButton.setContentDescription(skinNewLetter);
        cancelButton2 = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_boat);
        String skinNewBoat = context.getString(R.string.note_edit_bar_skin) + "5";
        cancelButton2.setContentDescription(skinNewBoat);
        skinNewSodaButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_soda);
        String skinNewSoda = context.getString(R.string.note_edit_bar_skin) + "6";
        skinNewSodaButton.setContentDescription(skinNewSoda);
        skinNewWhiteButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_white);
        String skinNewWhite = context.getString(R.string.note_edit_bar_skin) + "10";
        skinNewWhiteButton.setContentDescription(skinNewWhite);
        skinGradPurpleButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_purple);
        String gradPurpleLabel = context.getString(R.string.note_edit_bar_skin) + "11";
        skinGradPurpleButton.setContentDescription(gradPurpleLabel);
        skinGradGreenButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_green);
        String gradGreenLabel = context.getString(R.string.note_edit_bar_skin) + "12";
        skinGradGreenButton.setContentDescription(gradGreenLabel);
        skinGradRedButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_red);
        String gradRedLabel = context.getString(R.string.note_edit_bar_skin) + "13";
        skinGradRedButton.setContentDescription(gradRedLabel);
        skinGradBlueButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_blue);
        String gradBlueLabel = context.getString(R.string.note_edit_bar_skin) + "14";
        skinGradBlueButton.setContentDescription(gradBlueLabel);

        // These type values must match the cases in updateSkinSelection and setSkinDeactivated, or
        // the wrong button will be highlighted.
        confirmButton.setType(1);
        skinWhiteButton.setType(5);
        cancelButton.setType(3);
        clearDialogsMethod.setType(4);
        confirmButton2.setType(6);
        skinNewLeafButton.setType(7);
        skinNewLetterButton.setType(8);
        cancelButton2.setType(9);
        skinNewSodaButton.setType(10);
        skinNewWhiteButton.setType(11);
        skinGradPurpleButton.setType(12);
        skinGradGreenButton.setType(13);
        skinGradRedButton.setType(14);
        skinGradBlueButton.setType(15);
        // The selection is applied after every button has its type and before the listeners are
        // attached.
        updateSkinSelection();
        confirmButton.setOnClickListener(backgroundClickListener);
        cancelButton.setOnClickListener(backgroundClickListener);
        clearDialogsMethod.setOnClickListener(backgroundClickListener);
        skinWhiteButton.setOnClickListener(backgroundClickListener);
        confirmButton2.setOnClickListener(backgroundClickListener);
        skinNewLeafButton.setOnClickListener(backgroundClickListener);
        skinNewLetterButton.setOnClickListener(backgroundClickListener);
        cancelButton2.setOnClickListener(backgroundClickListener);
        skinNewSodaButton.setOnClickListener(backgroundClickListener);
        skinNewWhiteButton.setOnClickListener(backgroundClickListener);
        skinGradPurpleButton.setOnClickListener(backgroundClickListener);
        skinGradGreenButton.setOnClickListener(backgroundClickListener);
        skinGradRedButton.setOnClickListener(backgroundClickListener);
        skinGradBlueButton.setOnClickListener(backgroundClickListener);
        StaticUtils.switchViewNightMode(fontBarLayout, 0);
    }

    private void initImageSelector() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.image_selector_layout_view_stub);
        imageSelectorLayout = (LinearLayout) stub.inflate();
        imageSelectorLayout.setBackgroundColor(SkinUtils.getBackgroundColor(noteEditor.getNoteInfo().getSkinType()));
        imageSelectorRecycler = imageSelectorLayout.findViewById(R.id.image_selector_recycler_view);
        imageSelectorAdapter = new ImageSelectorAdapter(context, imageSelectorListener);
        // The image selector shows four columns.
        NotesGridLayoutManager layoutManager = new NotesGridLayoutManager(context, 4);
        imageSelectorRecycler.setLayoutManager(layoutManager);
        imageSelectorRecycler.setAdapter(imageSelectorAdapter);
    }

    private void initVoiceBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.voice_layout_stub);
        voiceLayout = (LinearLayout) stub.inflate();
        voiceLayout.setBackgroundColor(SkinUtils.getBackgroundColor(noteEditor.getNoteInfo().getSkinType()));

        speechButton = (ImageTextButton) voiceLayout.findViewById(R.id.speech_button);
        recordButton2 = (ImageTextButton) voiceLayout.findViewById(R.id.record_button);
        // On overseas ROMs the speech button is hidden and gets no click listener. Only the record
        // button stays active.
        if (StaticUtils.isOverseasRom()) {
            speechButton.setVisibility(View.GONE);
        } else {
            speechButton.setVisibility(View.VISIBLE);
            speechButton.setOnClickListener(this);
            speechButton.setText(R.string.do_speech);
            speechButton.setTextColor(ResourceUtils.getColor(R.color.title_back_color));
            speechButton.setImgResource(R.drawable.vd_speech_btn);
        }
        recordButton2.setOnClickListener(this);
        recordButton2.setText(R.string.record_title);
        recordButton2.setTextColor(ResourceUtils.getColor(R.color.title_back_color));
        recordButton2.setImgResource(R.drawable.vd_record_btn);

    }

    /**
     * @desc:根据当前编辑便签的皮肤设置选择skinButton
     */
    public void updateSkinSelection() {
        int id = noteEditor.getNoteInfo().getSkinType();
        switch (id) {
            case 1:
                confirmButton.setActiveState(true);
                break;
            case 3:
                cancelButton.setActiveState(true);
                break;
            case 4:
                clearDialogsMethod.setActiveState(true);
                break;
            case 5:
                skinWhiteButton.setActiveState(true);
                break;
            case 6:
                confirmButton2.setActiveState(true);
                break;
            case 7:
                skinNewLeafButton.setActiveState(true);
                break;
            case 8:
                skinNewLetterButton.setActiveState(true);
                break;
            case 9:
                cancelButton2.setActiveState(true);
                break;
            case 10:
                skinNewSodaButton.setActiveState(true);
                break;
            case 11:
                skinNewWhiteButton.setActiveState(true);
                break;
            case 12:
                skinGradPurpleButton.setActiveState(true);
                break;
            case 13:
                skinGradGreenButton.setActiveState(true);
                break;
            case 14:
                skinGradRedButton.setActiveState(true);
                break;
            case 15:
                skinGradBlueButton.setActiveState(true);
                break;
            default:
                skinWhiteButton.setActiveState(true);
                break;
        }
        // After a skin change, the new skin is activated above, and then the old skin's button is
        // cleared and the navigation bar recoloured.
        if (noteEditor.isSkinChanged()) {
            if (StaticUtils.hasNavigationBar()) {
                editWidget.getWindow().setNavigationBarColor(
                        SkinUtils.getBackgroundColor(noteEditor.getNoteInfo().getSkinType()));
            }
            setSkinDeactivated(noteEditor.getNoteInfo().getOldSkinType());
        }
    }

    /**
     * Clears the highlight for one skin type. Types without a button, including 2, do nothing.
     */
    public void setSkinDeactivated(int id) {
        switch (id) {
            case 1:
                confirmButton.setActiveState(false);
                break;
            case 3:
                cancelButton.setActiveState(false);
                break;
            case 4:
                clearDialogsMethod.setActiveState(false);
                break;
            case 5:
                skinWhiteButton.setActiveState(false);
                break;
            case 6:
                confirmButton2.setActiveState(false);
                break;
            case 7:
                skinNewLeafButton.setActiveState(false);
                break;
            case 8:
                skinNewLetterButton.setActiveState(false);
                break;
            case 9:
                cancelButton2.setActiveState(false);
                break;
            case 10:
                skinNewSodaButton.setActiveState(false);
                break;
            case 11:
                skinNewWhiteButton.setActiveState(false);
                break;
            case 12:
                skinGradPurpleButton.setActiveState(false);
                break;
            case 13:
                skinGradGreenButton.setActiveState(false);
                break;
            case 14:
                skinGradRedButton.setActiveState(false);
                break;
            case 15:
                skinGradBlueButton.setActiveState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the note before leaving; returns true when the back press is consumed here.
     */
    public boolean handleBackPressed() {
        // Back presses are consumed in this order: an active speech panel, then an open bottom
        // selector, then the tuya controller. Only when none of them consumes it does the save
        // logic run.
        if (animatedLayout != null && animatedLayout.getVisibility() == View.VISIBLE) {
            if (speechHelper != null) {
                speechHelper.stopSpeech();
            }
            return true;
        }

        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(200);
            return true;
        }
        if (tuyaController != null && tuyaController.onBackPressed()) {
            return true;
        }

        Logger.debug("EditWidgetFragment", "---saveBeforeBackPressed---isVisible:" + isLoading);
        // The note stays editable only while no save path is running.
        setEditable(!isLoading);
        NoteInfo mInfo = noteEditor.getNoteInfo();
        if (isLoading) {
            resetRecordSpans();
            dismissDialogs(0);
            if (STATE_EDIT.equals(currentMode) || MODE_EDIT.equals(currentMode)) {
                // Clearing an empty sketch consumes the back press before any save happens.
                if (clearEmptySketch()) {
                    return true;
                }
                if (!EditorUtils.isNoteEmpty(mInfo, contentEditText, titleEditText)) {
                    // A non-empty note with a known uri is updated in place through the content
                    // resolver instead of being saved again.
                    if (this.noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", Integer.valueOf(2));
                        values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                        values.put("is_default", Integer.valueOf(0));
                        // The remind time is copied into StaticUtils.lastTime just before the row
                        // update.
                        StaticUtils.lastTime = mInfo.getRemindTime();
                        context.getContentResolver().update(this.noteUri, values, null, null);
                    }
                } else {
                    saveNote();
                }

                // In app widget mode 7, completion is broadcast only to receivers holding the
                // export permission, and then the activity finishes.
                if (appWidgetMode == 7) {
                    Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
                    context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
                    editWidget.finish();
                }
            } else if (STATE_NEW.equals(currentMode)) {
                // A new note goes through saveNote only when it is empty.
                if (EditorUtils.isNoteEmpty(mInfo, contentEditText, titleEditText)) {
                    saveNote();
                }
            }
            // After this path the activity no longer needs to save a temporary note.
            this.editWidget.isNeedSaveTempNote = false;
            notifyNoteListAnimate();
        }
        // A free-form window closes its whole task. False is still returned, so the caller's
        // default back handling continues.
        if (null != editWidget && StaticUtils.isWindowModeFreeForm(editWidget)) {
            Logger.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            editWidget.finishAffinity();
        }
        return false;
    }

    /**
     * Posts at most one list animation on RxBus. Nothing happens without a noteEditor or
     * editWidget.
     */
    private void notifyNoteListAnimate() {

        if (null == noteEditor || null == editWidget) {
            return;
        }

        Logger.debug("EditWidgetFragment", "<notifyNoteListAnimate> mHasModified: " + alarmDeleted);
        boolean isConstantsEmpty = EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText);
        ListAnimation listAnimation = editWidget.getListWidget();

        // A pending animation whose timestamp matches this note's creation time is re-posted
        // unchanged and takes precedence.
        if (listAnimation.getType() != 0
                && listAnimation.getTimestamp() == noteEditor.getNoteInfo().createdTime) {
            RxBus.getInstance().post(listAnimation);
            return;
        }
        // Otherwise an animation is posted only when the note is empty and alarmDeleted is set.
        // Type 1 is used for an add action and type 2 for any other action.
        if (isConstantsEmpty && alarmDeleted) {
            int type = 1;
            if (!editWidget.getAction().equals(EditorActions.actionAdd)) {
                type = 2;
            }
            ListAnimation listAnimation1 = new ListAnimation(type, editWidget.getPosition());
            RxBus.getInstance().post(listAnimation1);
        }
    }

    private void shareNote3() {
        Logger.debug("EditWidgetFragment", "---shareNote()---");
        NoteShareManager.getInstance().shareNote4(editWidget, recorderMap,
                noteEditor.getNoteInfo(), contentEditText, titleEditText);
    }

    private void exportNote3() {
        Logger.debug("EditWidgetFragment", "---exportNote()---");
        ExportManager.getInstance().showExportOptions(editWidget, recorderMap,
                noteEditor.getNoteInfo(), contentEditText, titleEditText);
    }

    /**
     * Writes the picked date and time into alarmCalendar, which must already exist. monthOfYear
     * uses Calendar's zero-based months. Seconds and milliseconds keep whatever values they had
     * before.
     */
    @Override
    public void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int monthOfYear,
                              int dayOfMonth, int hourOfDay, int minute) {
        alarmCalendar.set(Calendar.YEAR, year);
        alarmCalendar.set(Calendar.MONTH, monthOfYear);
        alarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Makes every tuya span across the whole content editable again.
     */
    public void clearTuyaSpans() {
        TuyaSpan[] spans = contentEditText.getText().getSpans(0, contentEditText.length(), TuyaSpan.class);
        for (TuyaSpan span : spans) {
            span.setEditable(true);
        }
    }

    /**
     * A null sequence leaves the count text unchanged. The count is of visible characters only,
     * and it is formatted into dateText through the count_note_word string.
     */
    private void updateWordCount(CharSequence seq) {
        if (seq != null) {
            wordCount = StaticUtils.countVisibleChars(seq);
            String wordSize = String.format(context.getResources().getString(R.string.count_note_word),
                    Long.valueOf(wordCount));
            dateText.setText(wordSize);
        }
    }

}
