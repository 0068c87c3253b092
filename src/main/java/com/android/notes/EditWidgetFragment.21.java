package com.android.notes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.command.CommandQueue;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.edit.BackspaceHandler;
import com.android.notes.folder.FolderItem;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.insertbmpplus.AsyncBitmapLoader;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.Triple;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VcdExceptionUtils;
import com.android.notes.utils.Logger;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Editor fragment for a note opened from the widget. It handles picture and location spans,
 * inserts scanner and gallery content, switches between view and edit mode, and reports save
 * progress.
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, BackspaceHandler.OnBackspaceListener, TableSpan.ClickListener,
        LinedEditText.OnTextViewChangeListener {
    /**
     * These two are aliases of the editor action strings, so comparing currentMode against them
     * matches EditorActions directly.
     */
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    /**
     * This counter is static, so every instance shares it. It is set to 1 once the word-limit
     * toast has shown and reset to 0 when a save starts, so the toast appears at most once between
     * saves.
     */
    public static int activeNoteCount = 0;
    Uri noteUri;
    EditWidget editWidget;
    NotesSaveLoadHelper noteEditor;
    TitleEditText titleEditText;
    private Context context;
    private LinearLayout editTitleInfoContainer;
    /**
     * 文件夹名称
     */
    private TextView folderLabel;
    /**
     * This is passed as the last argument to every image span creation call in this class.
     */
    private boolean keepOriginal = true; 
    private TextView titleView;
    private TextView alarmHintText;
    private TextView dateText;
    private LinedEditText contentEditText;
    private ImageView alarmIcon;
    private ImageView centerIcon;
    private View toolbarView;
    private ImageView toolbarIcon;
    private LinearLayout fontBarLayout;
    private BottomToolbar bottomToolbar2;
    private String currentMode;
    private SkinButton confirmButton;
    private StyleButton boldButton2;
    private StyleButton highlightButton;
    private StateButton stateButton;
    private File pictureFile;
    private LayoutInflater layoutInflater;
    private String cameraPath;
    private PopupWindow popupWindow;
    private long lastEditTime;
    private long wordCount = 0;
    private com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils imageInserter;
    private int insertPosition = 0;
    /**
     * A picture is treated as the last one when its index equals this value minus one. When this
     * is 0, the last index of the batch (endIndex - 1) is used instead.
     */
    private int insertPosition2 = 0;
    private boolean listStyleChanged = false;
    private VivoContextListDialog contextDialogC;
    private VivoContextListDialog contextDialog2;
    private boolean focusFlag = false;
    private boolean copyOnClick = false;
    private boolean longPressed = false;

    /**
     * A click counts as landing on a location span when it hits the span's end offset
     * (featureEnabled) or its start offset (otherwise). The loop stops at the first match, and the
     * method returns false when there are no location spans.
     */
    private boolean isClickOnLocationSpan(int clickPosition) {
        Editable tempEditable = contentEditText.getEditableText();
        int leng = contentEditText.getText().length();
        boolean ret = false;
        NotesLocationSpan[] locationSpans = tempEditable.getSpans(0, leng,
                com.android.notes.span.NotesLocationSpan.class);
        for (NotesLocationSpan span : locationSpans) {
            if ((featureEnabled
                    && clickPosition == contentEditText.getEditableText().getSpanEnd(span))
                    || (!featureEnabled
                            && clickPosition == contentEditText.getEditableText().getSpanStart(span))) {
                ret = true;
                break;
            }
        }
        Logger.debug("EditWidgetFragment", "onClickOnLocationSpan ret:" + ret + " clickPosition:" + clickPosition);
        return ret;
    }

    private String clickedSpanPath;

    /**
     * Finds the picture span whose padded bounds contain the touch point and records its file name
     * in clickedSpanPath. The method returns true even when copyOnClick is false, because only
     * opening the picture depends on that flag.
     */
    private boolean handlePictureSpanTouch(MotionEvent event) {
        SpannableStringBuilder builder = new SpannableStringBuilder(contentEditText.getEditableText().toString());
        for (EmptyNotesImageSpan span : contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(),
                EmptyNotesImageSpan.class)) {
            if (span.getPaddedBounds(contentEditText).contains((int) event.getX(), (int) event.getY())) {
                hideSoftKeyboard();
                // skip the "__END_OF_PART__" markers around the file name
                int spanStartIndex = contentEditText.getEditableText().getSpanStart(span) + 15;
                int spanEndIndex = contentEditText.getEditableText().getSpanEnd(span) - 15;
                // If the offsets fall outside the text or cross each other, the touch is not
                // claimed and clickedSpanPath keeps its previous value.
                if (spanStartIndex < 0 || spanEndIndex > contentEditText.getEditableText().length()
                        || spanStartIndex > spanEndIndex) {
                    return false;
                }
                // The substring is taken from a plain copy of the text, so only characters are
                // read and no spans come along.
                clickedSpanPath = builder.toString().substring(spanStartIndex, spanEndIndex);
                if (copyOnClick) {
                    openPicture(clickedSpanPath);
                }
                return true;
            }
        }
        return false;
    }

    public String getContentText() {
        if (contentEditText != null) {
            return contentEditText.getText().toString();
        }
        return null;
    }

    public String getTitleText() {
        if (titleEditText != null) {
            return titleEditText.getText().toString();
        }
        return null;
    }

    public Uri getPhotoUri() {
        return noteUri;
    }

    /**
     * Only the first non-null source is used, in the order text, then single photo path, then
     * photo list. Nothing is inserted while contentEditText is null.
     */
    public void addContentFromScanner3(String exContent, String takenPhotoPath, String[] list) {
        Logger.debug("EditWidgetFragment", "---addContentFromScanner()---");
        if (contentEditText != null) {
            if (null != exContent) {
                Logger.verboseIfEnabled("EditWidgetFragment", "noteContent= " + exContent);
                // Text goes at the cursor if it lies within the content. Otherwise it goes at
                // StaticUtils.negativeOne if that is in range, and otherwise at the end.
                if (contentEditText.getSelectionStart() >= 0
                        && contentEditText.getSelectionStart() <= contentEditText.length()) {
                    Logger.debug("EditWidgetFragment",
                            "getSelectionStart(" + contentEditText.getSelectionStart() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), exContent);
                } else if (StaticUtils.negativeOne >= 0
                        && StaticUtils.negativeOne <= contentEditText.length()) {
                    Logger.debug("EditWidgetFragment", "SCANNER_SELECTION_START(" + StaticUtils.negativeOne + ") >= 0");
                    contentEditText.getEditableText().insert(StaticUtils.negativeOne, exContent);
                } else if (contentEditText.length() >= 0) {
                    Logger.debug("EditWidgetFragment", "content.length(" + contentEditText.getText().length() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getText().length(), exContent);
                }
            } else if (null != takenPhotoPath) {
                VcdAssistantUtils.sendEventWithVarargs("006|016|27|040", true, "pic_num", "1", "txt_num", "0");
                addPictureFromScanner(takenPhotoPath);
            } else if (list != null) {
                VcdAssistantUtils.sendEventWithVarargs("006|016|27|040", true, "pic_num",
                        String.valueOf(list.length), "txt_num", "0");
                addPicturesFromGallery(list, 0, list.length);
            }
        }
        // The stored scanner position is reset to -1 on every call, even when nothing was
        // inserted, so a stale position is never reused on a later call.
        StaticUtils.negativeOne = -1;
    }

    /**
     * Builds one task per index in [start, endIndex) and runs them one after another on
     * editWidget. Each task loads and copies its picture in doInBackground, then inserts the span
     * in onPostExecute. Running them in sequence keeps the images in list order.
     */
    private void addPicturesFromGallery(String[] list, int start, int endIndex) {
        ArrayList<ThreadPoolUtils.BackgroundTask> tasks = new ArrayList<>();
        for (int i = start; i < endIndex; i++) {
            Logger.debug("EditWidgetFragment", "----addPictureFormGallary---i:" + i);
            final int b = i;
            tasks.add(new ThreadPoolUtils.BackgroundTask() {
                @Override
                public void onPostExecute(Object result) {
                    insertPictureSpan((Triple<String, EmptyNotesImageSpan, String>) result);
                }

                @Override
                public Object doInBackground() {
                    return loadPicture();
                }

                public Triple<String, EmptyNotesImageSpan, String> loadPicture() {
                    String picturePath = list[b];
                    Logger.debug("EditWidgetFragment", "addPictureFormGallary: path=" + picturePath);
                    if (null != picturePath) {
                        // The first element of the triple is the span and the second is the path
                        // the picture is copied to. A null triple gives a null span and an empty
                        // copy path.
                        Triple triple = imageInserter.createSpanWithPath(picturePath,
                                4, 8, keepOriginal);
                        EmptyNotesImageSpan emptyImageSpan = triple != null ? (EmptyNotesImageSpan) triple.first : null;
                        String mPhotoPath = triple != null ? (String) triple.second : "";
                        String cpoyPath = (emptyImageSpan != null ? emptyImageSpan.getFileName() : null);
                        Logger.debug("EditWidgetFragment", "cpoyPath=" + cpoyPath);
                        // If the name check fails, the task returns null, and insertPictureSpan
                        // then shows the load-failure toast for that index.
                        if (!StaticUtils.isValidPicName(picturePath, cpoyPath)) {
                            Toast.makeText(editWidget, context.getString(R.string.fail_to_load_image),
                                    Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        AsyncBitmapLoader i = new AsyncBitmapLoader(context, picturePath, cpoyPath);
                        Bitmap bitmap = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        // The bitmap is loaded into the shared cache only on a miss, then read
                        // back from the cache.
                        if (null == bitmap) {
                            i.loadIntoCache();
                            bitmap = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        } else if (null != bitmap && !bitmap.isRecycled()) {
                            Logger.debug("EditWidgetFragment", "pic != null");
                        }
                        if (mPhotoPath != null) {
                            StorageManager2 manager = StorageManager2.getInstance(context);
                            Logger.debug("EditWidgetFragment", "addPictureFormGallary: mPhotoPath=" + mPhotoPath);
                            manager.copyFileChecked(new File(picturePath), new File(mPhotoPath));
                        } else if (bitmap == null) {
                            Logger.error("EditWidgetFragment", "pic is null");
                        } else if (mPhotoPath == null) {
                            Logger.error("EditWidgetFragment", "mPhotoPath is null");
                        }
                        // Thumbnails and the scoped-storage copy run as a separate pool task, so
                        // they do not hold up the span insertion that follows.
                        ThreadPoolUtils.execute(() -> this.saveMediaCopy(mPhotoPath));

                        return new Triple<String, EmptyNotesImageSpan, String>(cpoyPath, emptyImageSpan, picturePath);
                    }
                    return null;
                }

                private void saveMediaCopy(String mPhotoPath) {
                    StaticUtils.createAllThumbnails(context, mPhotoPath);
                    StorageManager2.getInstance(context).copyPicIfScoped(mPhotoPath);
                }

                // Inserts one picture at the cursor. The span always covers exactly marker + name
                // + marker. Any newline added before or after the markers stays outside the span,
                // so the touch lookup can strip 15 characters from each end.
                public void insertPictureSpan(Triple<String, EmptyNotesImageSpan, String> triple) {
                        Logger.debug("EditWidgetFragment", "onEnd start " + b);
                        if (triple != null) {
                            String cpoyPath = triple.first;
                            EmptyNotesImageSpan emptyImageSpan = triple.second;
                            String picPath = triple.third;
                            Editable tempEditable = contentEditText.getEditableText();
                            int leng = contentEditText.getSelectionStart();
                            String imageBrake = null;
                            int start = 0;
                            int end = 0;
                            // If the character before the cursor is already a newline, no leading
                            // newline is added. Otherwise one is prepended so the picture starts
                            // on its own line.
                            boolean isEnterKeyBackSpace = leng - 1 >= 0
                                    && "\n".equals(contentEditText.getText().toString().substring(leng - 1, leng));
                            if (isEnterKeyBackSpace) {
                                // Only the last picture of the batch gets a trailing newline.
                                // Earlier pictures are followed directly by the next one.
                                if (b == insertPosition2 - 1 || (0 == insertPosition2 && b == endIndex - 1)) {
                                    imageBrake = "__END_OF_PART__" + cpoyPath
                                            + "__END_OF_PART__" + "\n";
                                    start = 0;
                                    // Example with a 5-character name: the text is 31 characters
                                    // long, and the span is [0, 35 - 5) = [0, 30), which leaves
                                    // out the trailing newline.
                                    end = imageBrake.length() + start - 1;
                                } else {
                                    imageBrake = "__END_OF_PART__" + cpoyPath
                                            + "__END_OF_PART__";
                                    start = 0;
                                    end = imageBrake.length() + start;
                                }
                            } else {
                                if (b == insertPosition2 - 1 || (0 == insertPosition2 && b == endIndex - 1)) {
                                    imageBrake = "\n" + "__END_OF_PART__"
                                            + cpoyPath + "__END_OF_PART__" + "\n";
                                    start = 1;
                                    // Example with a 5-character name: the text is 37 characters
                                    // long, and the span is [1, 36). The newline on each side
                                    // stays outside the span.
                                    end = imageBrake.length() + start - 2;
                                } else {
                                    imageBrake = "\n" + "__END_OF_PART__"
                                            + cpoyPath + "__END_OF_PART__";
                                    start = 1;
                                    end = imageBrake.length() + start - 1;
                                }
                                // The leading newline moves the picture one character forward, so
                                // the paragraph clearing below targets the start of the picture
                                // text.
                                leng += 1;
                            }
                            if (emptyImageSpan != null) {
                                SpannableString fileDisplayName = new SpannableString(imageBrake);
                                fileDisplayName.setSpan(emptyImageSpan, start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (contentEditText.getSelectionStart() >= 0) {
                                    Logger.debug("EditWidgetFragment",
                                            "---insert [Enter Key]=" + imageBrake + "---SelectionStart="
                                            + contentEditText.getSelectionStart());
                                    tempEditable.insert(contentEditText.getSelectionStart(),
                                            fileDisplayName);
                                } else {
                                    Logger.debug("EditWidgetFragment",
                                            "---insert [Enter Key] 2=" + imageBrake + "---");
                                    tempEditable.insert(contentEditText.getText().length(),
                                            fileDisplayName);
                                }
                            } else {
                                // When no span could be created, a placeholder bitmap is inserted
                                // under the picture's file name instead. The drawable is chosen by
                                // whether the language is Simplified Chinese.
                                if (LanguageUtils.isChineseSimplified()) {
                                    addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(picPath),
                                            BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_chinese));
                                } else {
                                    addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(picPath),
                                            BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_eng));
                                }
                            }
                            // leng was taken before the insertion, plus one when a newline was
                            // prepended.
                            clearParagraphSpan(leng, leng);
                            expandContentHeight();
                        } else {
                            Toast.makeText(editWidget, context.getString(R.string.fail_to_load_image),
                                    Toast.LENGTH_SHORT).show();
                        }
                        Logger.debug("EditWidgetFragment", "onEnd end " + b);
                    }
            });
        }
        ThreadPoolUtils.executeSequentially(tasks, editWidget);
    }

    /**
     * This is the single-picture path, run synchronously on the calling thread. Unlike the gallery
     * path, the picture always gets a trailing newline.
     */
    private void addPictureFromScanner(String scannerPath) {
        Logger.debug("EditWidgetFragment", "addPictureFormScanner  picturePath=" + scannerPath);
        if (scannerPath != null) {
            pictureFile = new File(scannerPath);
            EmptyNotesImageSpan emptyImageSpan = imageInserter.createSpan(scannerPath, 4,
                    8, keepOriginal);
            // The copy destination comes from the inserter's last directory after createSpan.
            // Everything below depends on it being non-null.
            cameraPath = imageInserter.getLastDirectory();
            String cpoyPath = emptyImageSpan != null ? emptyImageSpan.getFileName() : null;
            Logger.debug("EditWidgetFragment", "cpoyPath=" + cpoyPath);
            AsyncBitmapLoader i = new AsyncBitmapLoader(context, scannerPath, cpoyPath);
            Bitmap bitmap = GalleryBitmapCache.getInstance().getBitmap(scannerPath);
            if (null == bitmap) {
                i.loadIntoCache();
                bitmap = GalleryBitmapCache.getInstance().getBitmap(scannerPath);
            } else if (null != bitmap && !bitmap.isRecycled()) {
                Logger.debug("EditWidgetFragment", "pic != null");
            }
            if (cameraPath != null) {
                StorageManager2 manager = StorageManager2.getInstance(context);
                Logger.debug("EditWidgetFragment", "addPictureFormScanner: mPhotoPath=" + cameraPath);
                manager.copyFileChecked(new File(scannerPath), new File(cameraPath));
            } else if (bitmap == null) {
                Logger.error("EditWidgetFragment", "pic is null");
            } else if (cameraPath == null) {
                Logger.error("EditWidgetFragment", "mPhotoPath is null");
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    StaticUtils.createAllThumbnails(context, cameraPath);
                    StorageManager2.getInstance(context).copyPicIfScoped(cameraPath);
                }
            });

            Editable tempEditable = contentEditText.getEditableText();
            int leng = contentEditText.getSelectionStart();
            String imageBrake = null;
            int start = 0;
            int end = 0;
            if (null != cameraPath) {
                // A null span with a known destination falls back to the placeholder image and is
                // reported as an exception.
                if (emptyImageSpan == null) {
                    if (LanguageUtils.isChineseSimplified()) {
                        Logger.debug("EditWidgetFragment", "emptyImageSpan == nullmPhotoPath=" + cameraPath);
                        addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(cameraPath),
                                BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_chinese));
                        VcdExceptionUtils.reportException("WidgetAddPictureFormScanner", "NullPointerException");
                    } else {
                        Logger.debug("EditWidgetFragment", "emptyImageSpan == nullmPhotoPath=" + cameraPath);
                        addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(cameraPath),
                                BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_eng));
                        VcdExceptionUtils.reportException("WidgetAddPictureFormScanner", "NullPointerException");
                    }
                } else {
                    File file = new File(cameraPath);
                    // The span text is inserted only when the copied file exists. Otherwise the
                    // method ends without inserting anything and without showing a message.
                    if (file.exists()) {
                        Logger.debug("EditWidgetFragment", "addPictureFormScanner  mSelectionStart=" + leng);
                        boolean isEnterKeyBackSpace = leng - 1 >= 0
                                && "\n".equals(contentEditText.getText().toString().substring(leng - 1, leng));
                        if (isEnterKeyBackSpace) {
                            imageBrake = "__END_OF_PART__"
                                    + file.getName() + "__END_OF_PART__" + "\n";
                            start = 0;
                            // Example with a 5-character name: the text is 31 characters long, and
                            // the span is [0, 30).
                            end = imageBrake.length() + start - 1;
                        } else {
                            imageBrake = "\n" + "__END_OF_PART__"
                                    + file.getName() + "__END_OF_PART__" + "\n";
                            start = 1;
                            // Example with a 5-character name: the text is 37 characters long, and
                            // the span is [1, 36).
                            end = imageBrake.length() + start - 2;
                            leng += 1;
                        }
                        SpannableString ss = new SpannableString(imageBrake);
                        ss.setSpan(emptyImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (contentEditText.getSelectionStart() >= 0) {
                            Logger.debug("EditWidgetFragment",
                                    "---insert [Enter Key] 3=" + imageBrake + "---SelectionStart="
                                            + contentEditText.getSelectionStart());
                            tempEditable.insert(contentEditText.getSelectionStart(), ss);
                        } else {
                            Logger.debug("EditWidgetFragment", "---insert [Enter Key] 4=" + imageBrake + "---");
                            tempEditable.insert(contentEditText.getText().length(), ss);
                        }
                        clearParagraphSpan(leng, leng);
                    }
                }
            }
        }
    }

    public String getNoteType() {
        return currentMode;
    }

    /**
     * A dialog is shown or dismissed only while the activity is alive, because doing this on a
     * finishing or destroyed activity window can throw.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && editWidget != null && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
            dialog.show();
        }
    }

    private void dismissDialog2(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && editWidget != null && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public void updateFolderLabel(FolderItem folderInfo) {
        if (folderInfo != null) {
            this.folderLabel.setText(folderInfo.getName());
        }
    }

    /**
     * Each of these actions runs only in edit or add mode, and only when the style becomes active.
     */
    public void onStyleStateChanged(boolean isActive, int stypeId) {
        switch (stypeId) {
            case 131:
                if ((EditorActions.actionEdit.equals(currentMode)
                        || EditorActions.actionAdd.equals(currentMode)) && isActive) {
                    startCameraScan();
                }
                break;
            case 132:
                if ((EditorActions.actionEdit.equals(currentMode)
                        || EditorActions.actionAdd.equals(currentMode)) && isActive) {
                    onSpeechClick();
                }
                break;
            case 128:
                if ((EditorActions.actionEdit.equals(currentMode)
                        || EditorActions.actionAdd.equals(currentMode)) && isActive) {
                    if (4 == editWidget.operation) {
                        startOrdinaryRecord();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showFolderChooser() {
        FolderSelectorHandler.getInstance().show2(editWidget, new long[]{noteEditor.getNoteInfo()
                .getId()}, toolbarIcon, (int) noteEditor.getNoteInfo().getSortKey(), folderCallback);
        hideSoftKeyboard();
    }

    /**
     * The command queue is suspended for the insert and resumed after it. Keep the two calls
     * paired, or later edits run with the queue still suspended.
     */
    public void insertText(int index, CharSequence text) {
        CommandQueue.getInstance().setFlag(CommandQueue.flagSuspend);
        contentEditText.getEditableText().insert(index, text);
        CommandQueue.getInstance().setFlag(CommandQueue.flagResume);
    }

    /**
     * Switches to edit mode and shows the keyboard. While auto-link is on, the text is first
     * rebuilt from the stored note content with plain cursor movement.
     */
    public void reloadEditor(int position, boolean isTap) {
        if (EditorActions.actionView.equals(currentMode)) {
            switchToEditMode();
        }
        if (contentEditText.getAutoLinkMask() != 0) {
            contentEditText.setAutoLinkMask(0);
            contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            SpannableStringBuilder builder = applyImageSpans(new SpannableStringBuilder(noteEditor.getNoteInfo().getContent()));
            CommandQueue.getInstance().setFlag(CommandQueue.flagSuspend);
            contentEditText.setText(builder);
            CommandQueue.getInstance().setFlag(CommandQueue.flagResume);
            removeSpanAt(-1, (String) null);
            addInsertedImageSpans(builder.toString());
            CommandQueue.getInstance().setFlag(CommandQueue.flagSuspend);
            refreshEditText();
            CommandQueue.getInstance().setFlag(CommandQueue.flagResume);
            // For position 0, the cursor is placed at 1 first, and then the requested position is
            // applied.
            if (position == 0) {
                setCursorPosition(1);
            }
            setCursorPosition(position);
        }
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        showSoftKeyboard(contentEditText);
        // In free-form window mode, the bottom toolbar is hidden. Otherwise it is shown.
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            bottomToolbar2.setVisibility(View.GONE);
            setToolbarVisible(false);
        } else {
            bottomToolbar2.setVisibility(View.VISIBLE);
            setToolbarVisible(true);
        }
        expandContentHeight();
        // A long press passes false as the first argument, and a plain tap passes true.
        if (longPressed) {
            updateEditState(false, isTap);
        } else {
            updateEditState(true, isTap);
        }
        editWidget.lockPager();
        // The limit toast appears when there are more than 9999 visible characters (10000 or
        // more). activeNoteCount then blocks repeats until the next save resets it.
        if (9999 < StaticUtils.countVisibleChars((CharSequence) contentEditText.getText()
                .toString()) && activeNoteCount == 0) {
            Toast.makeText(context, context.getString(R.string.reach_max_words),
                    Toast.LENGTH_SHORT).show();
            activeNoteCount = 1;
        }
        dismissDialogs(0);
    }

    /**
     * The note is marked modified only on a real change. When there is no stored title, an empty
     * entry does not count as a change. When there is a stored title, any difference, including
     * clearing it, does.
     */
    public void updateNoteTitle() {
        Logger.debug("EditWidgetFragment", "---updateNoteTitle---");
        if (titleEditText != null) {

            String originalTitle = noteEditor.getNoteInfo().getTitle();
            String title = titleEditText.getText().toString();
            if (originalTitle == null) {
                if (!TextUtils.isEmpty(title)) {
                    setModified(true);
                    noteEditor.getNoteInfo().setTitle(title);
                }
            } else if (!originalTitle.equals(title)) {
                setModified(true);
                noteEditor.getNoteInfo().setTitle(title);
            }
        }
    }

    public void setEditTitle(String content) {
        Logger.debug("EditWidgetFragment", "---setEditTitle---");
        if (titleEditText != null) {
            titleEditText.setText(content);
        }
    }

    private void hideBottomToolbar() {
        bottomToolbar2.setVisibility(View.GONE);
        setToolbarVisible(false);
    }

    public void applyPhotoUri() {
        noteEditor.getNoteInfo().setNoteUri(noteUri);
        noteEditor.getNoteInfo().setDirty(false);
    }

    private void refreshNoteViews() {
        titleView.setText(noteEditor.getNoteInfo().title);
        alarmHintText.setText(noteEditor.getNoteInfo().timeText);
        String infoText = String.format(context.getResources().getString(R.string.count_note_word),
                wordCount);
        dateText.setText(infoText);
        // The last edit time is reset whenever the views are refreshed.
        lastEditTime = 0;
        // Alarm state is shown only in view mode.
        if (STATE_EDIT.equals(currentMode)) {
            if (noteEditor.hasAlarm()) {
                showAlarmTime(true, noteEditor.getNoteInfo().getAlarmParts(), false);
            } else {
                showAlarmTime(false, null, false);
            }
        }
    }

    private void refreshFolderLabel() {
        applyTheme(noteEditor.getNoteInfo().getFolderId());
    }

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {
        @Override
        public void onSaveStarted() {
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // Resetting the counter lets the word-limit toast show again after this save.
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            setEditMode(noteEditor.getState());
            // The title and alarm text are updated through uiHandler. If there is no handler,
            // these views keep their old text.
            if (null != uiHandler) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().title);
                        alarmHintText.setText(noteEditor.getNoteInfo().timeText);
                    }
                });
            }
        }
    }

    /**
     * Captures the focused content editor and its cursor. When the constructor runs, editText is
     * still unset, so the cursor starts at the end of the focused editor's text. If the focused
     * child is not the content layout, editText stays null.
     */
    private class FocusedEditState {
        LinedEditText editText;
        int cursorPosition;
        RelativeLayout focusedLayout;

        FocusedEditState() {

            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (null == editText && null != focusedLayout && focusedLayout.getId() == R.id.content) {
                editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                cursorPosition = editText.getText().length();
            } else if (null != editText) {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public void setCursorPosition(int position) {
            cursorPosition = position;
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setEditText(LinedEditText et) {
            editText = et;
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled. The cached bitmap for the path in the "picture" extra
            // is evicted.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String path = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(path);
            }
        }
    }

    /**
     * Drag shadow drawn as a light gray rectangle.
     */
    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadowDrawable;

        ColorShadowBuilder(View v) {
            super(v);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            int width;
            int height;
            width = getView().getWidth();
            height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view's size while the drawable keeps the full bounds, so only
            // its top-left quarter is drawn. For example, a 200×100 view gives a 100×50 shadow.
            outShadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }
}
