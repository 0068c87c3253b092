package com.android.notes;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.notes.command.CommandQueue;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.editor.EditorEvents;
import com.android.notes.insertbmpplus.EmptyImageSpan;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.AnimationHelper;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.span.render.SpanRender;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.TableUtils;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.Logger;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.StateButton;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditWidgetFragment extends NotesBaseFragment
        implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, EditorEvents.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    public static String STATE_NEW = EditorActions.actionAdd;
    private View rootView;
    private Context context;
    private ProgressDialog progressDialog;
    TitleEditText titleView;
    private LinedEditText contentEditText;
    private RelativeLayout rootLayout;
    private boolean keepOriginal = true;
    private View styleLayoutPadding;
    private boolean isLoading = false;
    private String currentMode;
    private long wordCount = 0L;
    private boolean isSoftKeyboardVisible = false;
    private int attachmentCount = 0;
    private com.android.notes.noteseditor.NoteSkinHelper backgroundHelper;
    private int bottomHeight = 48;
    private int selectionStart = 0;
    private int selectionEnd = 0;
    private com.android.notes.noteseditor.SpeechHelper speechHelper;
    EditWidget editWidget;
    NotesSaveLoadHelper noteEditor;
    private int editState = 0;
    private int panelHeight = 0;
    private LinearLayout fontBarLayout;
    private StyleButton bulletButton2;
    private HashMap<String, RecordSpan> recorderMap = new HashMap<>();
    private ViewGroup animatedLayout;
    private StateButton btnEraser;
    private View toolbarView;
    private LinearLayout toolbarLayout;

    private int leadingMargin;
    private LayoutInflater layoutInflater;
    private SpanRender spanHelper;
    private EmptyImageSpanEssentialUtils imageInserter;
    private String cameraPath;

    private void insertEnterKey() {
        int spanStart = contentEditText.getSelectionStart();
        if (NotesUtils.endsWithText(contentEditText.getEditableText(), spanStart,
                "__END_OF_PART__") && NotesUtils.startsWithText(
                contentEditText.getEditableText(), spanStart, "__END_OF_PART__")) {
            Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
            contentEditText.getEditableText().insert(spanStart, "\n\n");
            spanStart += 1;
        } else if (!NotesUtils.endsWithText(contentEditText.getEditableText(), spanStart,
                "__END_OF_PART__")) {
            // The recording tag must lie within the 10 characters before the cursor, and the check
            // runs only when more than 10 characters come before it.
            if (spanStart - 1 * 10 > 0 && contentEditText.getText().toString()
                    .substring(spanStart - 1 * 10, spanStart)
                    .contains("__RECORD__")) {
                Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
                contentEditText.getEditableText().insert(spanStart, "\n");
                spanStart += 1;
            } else if (spanStart - 1 * 2 > 0 && contentEditText.getText().toString()
                    .substring(spanStart - 1 * 2, spanStart).contains("\u25c0 ")
                    || TableUtils.isCursorAfterTableEnd(contentEditText)) {
                Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
                contentEditText.getEditableText().insert(spanStart, "\n");
                spanStart += 1;
            }
        } else {
            Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
            contentEditText.getEditableText().insert(spanStart, "\n");
            spanStart += 1;
        }

        // List spans are looked up only from just past the inserted newline to the selection end,
        // while checklist spans are collected across the whole text.
        final LeadingMarginSpan[] listSpans = contentEditText.getEditableText().getSpans(spanStart,
                contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        SpanCountProvider[] checkSpan = contentEditText.getEditableText().getSpans(0,
                contentEditText.length(), NotesCheckLeadingSpan.class);
        applyParagraphStyle(bulletButton2, listSpans, checkSpan);
    }

    private SpannableStringBuilder applyImageSpans(SpannableStringBuilder builder) {
        // A note with a thumbnail is returned unstyled. If reading the thumbnail throws, the
        // exception is only logged and the markers are styled anyway.
        try {
            if (noteEditor.getNoteInfo().getThumbnail() != null) {
                return builder;
            }
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "---FONT_STYLE_POSITION DOES NOT EXISTS!---");
        }
        String position = NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR;
        Pattern pattern = Pattern.compile(position);
        String regexString = builder.toString();
        Matcher spannables = pattern.matcher(builder);
        Bitmap bulletCheckedBitmap = getPlaceholderBitmap(true);
        Bitmap bulletUncheckedBitmap = getPlaceholderBitmap(false);
        // Both check states share the indent computed from the checked bitmap
        int textIndent = bulletCheckedBitmap.getWidth() + leadingMargin;
        while (spannables.find()) {
            final int start = spannables.start();
            // setSpan does not change the text, so offsets from the snapshot string stay valid
            // while the matcher walks the builder. end is -1 when the marker is on the last line,
            // and the else branches then stretch the spans to the end of the text.
            final int end = regexString.indexOf("\n", start);
            if (NoteInfo.BULLET_CHAR.equals(spannables.group())) {
                builder.setSpan(new NotesImageSpan(editWidget, bulletCheckedBitmap,
                        ImageSpan.ALIGN_BASELINE), start, spannables.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The leading span is inclusive at both ends, so text typed at either edge of the
                // paragraph stays indented. The strike span is exclusive at its start, so text
                // typed before the marker is not struck, but text added at the end is.
                if (end > start) {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new CheckedStrikeSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, regexString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new CheckedStrikeSpan(), start, regexString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                builder.setSpan(
                        new NotesImageSpan(editWidget, bulletUncheckedBitmap, ImageSpan.ALIGN_BASELINE),
                        start, spannables.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (end > start) {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, regexString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return builder;
    }

    private void addPictureImageSpan(String imageName, Bitmap bitmap) {
        if (imageName == null) {
            Logger.error("EditWidgetFragment", "pictureName is null,return!");
            return;
        }
        Editable content = contentEditText.getEditableText();
        int start = content.toString().indexOf(imageName);
        while (-1 != start) {
            try {
                // The span covers 15 characters on each side of the name. If fewer than 15 come
                // before it, or the end runs past the text, setSpan throws and the loop stops, so
                // later occurrences get no span.
                content.setSpan(new NotesImageSpan(context, bitmap), start - 15, (start + imageName.length() + 15),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from start + 1 finds every occurrence, including overlapping
                // ones.
                start = content.toString().indexOf(imageName, start + 1);
            } catch (Exception e) {
                Logger.debug("EditWidgetFragment", "---addPictureImageSpan FAILED---" + "mContent=" + contentEditText.getText().toString());
                e.printStackTrace();
                break;
            }
        }
    }

    private void addInsertedImageSpans(String contentFile) {
        String noteFile = null;
        Matcher matcherSpan = NoteInfo.IMG_PATTERN.matcher(contentEditText.getText().toString());
        while (matcherSpan.find()) {
            String tmp = matcherSpan.group().replaceAll("__END_OF_PART__", "");
            String[] paths = imageInserter.resolvePaths(tmp);
            EmptyImageSpan imageSpan = null;
            noteFile = paths != null ? paths[0] : null;
            contentFile = paths != null ? paths[1] : null;
            // Both resolved paths must be non-blank for an image span to be created. Otherwise the
            // language-specific missing-file image is used.
            if (!(contentFile == null || contentFile.trim().equals(""))) {
                if (!TextUtils.isEmpty(contentFile) && !(noteFile == null || noteFile.trim().equals(""))
                        && !TextUtils.isEmpty(noteFile)) {
                    imageSpan = imageInserter.createSpan(contentFile, 2, 8, keepOriginal);
                    // cameraPath keeps the directory from the last span created.
                    cameraPath = imageInserter.getLastDirectory();
                }
            }
            if (imageSpan != null) {
                contentEditText.getEditableText().setSpan(imageSpan, matcherSpan.start(),
                        matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (LanguageUtils.isChineseSimplified()) {
                    contentEditText.getEditableText().setSpan(new NotesImageSpan(context,
                                    BitmapFactory.decodeResource(context.getResources(), R.drawable.file_not_exist_chinese)),
                            matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(new NotesImageSpan(context,
                                    BitmapFactory.decodeResource(context.getResources(), R.drawable.file_not_exist_eng)),
                            matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

    private void addLoadingImageSpans() {
        if (contentEditText == null) {
            Logger.error("EditWidgetFragment", "<addLoadingImageSpan> mContent is null, return!");
            return;
        }
        int i = 1;
        // Matches are found in the note's stored content, but the spans go onto the edit text at
        // the same offsets, so both must hold identical text. A failure on one match is logged and
        // reported, and the loop moves on to the next match.
        Matcher matcherSpan = NoteInfo.IMG_PATTERN.matcher(noteEditor.getNoteInfo().getContent());
        while (matcherSpan.find()) {
            try {
                String tmp = matcherSpan.group().replaceAll("__END_OF_PART__", "");
                String imageName = tmp;
                // i starts at 1 and advances on every match, including failed ones. The value
                // logged below is already one ahead of the one passed here.
                EmptyImageSpan photoSpan = imageInserter.loadSpan(imageName, i++, keepOriginal);

                if (photoSpan != null) {
                    Logger.debug("EditWidgetFragment", " i = " + i + "  photoSpan = " + photoSpan.getFileName());
                    contentEditText.getEditableText().setSpan(photoSpan, matcherSpan.start(), matcherSpan.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    if (LanguageUtils.isChineseSimplified()) {
                        contentEditText.getEditableText().setSpan(new NotesImageSpan(context,
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.file_not_exist_chinese)),
                                matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ReportHelper.reportEvent("10065_17", 2, 1, "10065_17_2", 1, "load image failed, image imageName=" + imageName);
                    } else {
                        contentEditText.getEditableText().setSpan(new NotesImageSpan(context,
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.file_not_exist_eng)),
                                matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ReportHelper.reportEvent("10065_17", 2, 1, "10065_17_2", 1, "load image failed, image imageName=" + imageName);
                    }
                }
            } catch (Exception e) {
                Logger.error("EditWidgetFragment", "<addLoadingImageSpan> Exception e: " + e);
                e.printStackTrace();
                int textLength = -1;
                if (contentEditText != null) {
                    textLength = contentEditText.length();
                }
                VcdAssistantUtils.reportError(406,
                        "addLoadingImageSpan error, text length: " + textLength + ", Exception: " + VcdAssistantUtils.getStackTraceString(e));
            }
        }
    }

    private boolean isCursorAtLineEnd(float startX, float startY, int paragraphStart, int paragraphEnd) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // True only for a touch past 85% of the screen width, so beyond x = 918 on a 1080 px
        // display. The paragraph must also be one character long, and the touch must be more than
        // 30 px below that line's bottom. Without a layout the answer is false.
        if (startX > 0.85 * dm.widthPixels && featureEnabled && paragraphEnd - paragraphStart == 1) {
            Layout layout = contentEditText.getLayout();
            if (layout == null) {
                return false;
            }
            Rect bounds = new Rect();
            int endLine = layout.getLineForOffset(paragraphStart);
            layout.getLineBounds(endLine, bounds);
            if (startY > (bounds.bottom + 30)) {
                return true;
            }

        }
        return false;
    }

    private boolean isTouchBelowLine(float startY, int paragraphStart, int paragraphEnd) {
        // Anything other than a one-character paragraph with the feature on counts as below. A
        // touch exactly at the line's bottom also counts as below.
        if (featureEnabled && paragraphEnd - paragraphStart == 1) {
            Layout layout = contentEditText.getLayout();
            if (layout == null) {
                return false;
            }
            Rect bounds = new Rect();
            int endLine = layout.getLineForOffset(paragraphStart);
            layout.getLineBounds(endLine, bounds);
            return !(startY < bounds.bottom);
        }
        return true;
    }

    private String getTextRange(int paragraphStart, int paragraphEnd,
                                Editable editText) {
        return spanHelper.getAllStyleSpanPosition(paragraphStart, paragraphEnd, editText);
    }

    private void removeSpanAt(int startPosition, String paragraph) {
        spanHelper.applyStyleSpans(startPosition);
    }

    private SpanCountProvider getSpanAt(int startOffset, int endOffset) {
        return spanHelper.createStyleSpan(startOffset, endOffset);
    }

    /**
     * Returns the smallest positive integer, as a string, that is not yet a key of recorderMap.
     * Keys "1", "2" and "4" give "3"; an empty map gives "1".
     */
    private String createNewRecordName() {
        String recorderNewName = null;
        int recorderNewIndex = 1;
        do {
            recorderNewName = String.valueOf(recorderNewIndex);
            recorderNewIndex++;
        } while (recorderMap.containsKey(recorderNewName));
        Logger.debug("EditWidgetFragment", "createNewRecordDisplayName,newRecordName:" + recorderNewName);
        return recorderNewName;
    }

    private void switchToTargetPanel() {
        btnEraser.setActiveState(false);
        editState = 2;
        // measure(0, 0) asks for the unconstrained size, so the height is known even if the
        // toolbar has not been laid out.
        toolbarLayout.measure(0, 0);
        int toolbarHeight = toolbarLayout.getMeasuredHeight();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) styleLayoutPadding.getLayoutParams();
        lp.height = panelHeight;
        styleLayoutPadding.setLayoutParams(lp);
        styleLayoutPadding.setVisibility(View.VISIBLE);

        // The root takes the full panel height as its bottom margin, then slides up by panelHeight
        // - toolbarHeight. For example, 800 and 144 give a 656 px slide over 200 ms.
        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, panelHeight);

        int offset = (panelHeight - toolbarHeight);
        int duration = 200;
        AnimationHelper.getInstance().slideUp(rootLayout, offset, duration);
        AnimationHelper.getInstance().slideTranslate(styleLayoutPadding, 0, offset, duration);
        AnimationHelper.getInstance().fadeOut(toolbarLayout, new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toolbarLayout.setVisibility(View.GONE);
                showSoftKeyboard(contentEditText);
                // In multi-window mode the panel state is undone once the fade ends: the margin is
                // cleared, editState goes back to 0 and the padding view is hidden.
                if (StaticUtils.isInMultiWindowMode(editWidget)) {
                    StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
                    editState = 0;
                    styleLayoutPadding.setVisibility(View.GONE);
                    refreshVoiceButtonState(noteEditor.getNoteInfo().getLevel());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    private void onToolbarClickStub(final View panelView) {
        hideSoftKeyboard();
        // Without a handler, nothing happens beyond hiding the keyboard. Otherwise the panel is
        // shown 100 ms after the hide request.
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    panelView.setVisibility(View.VISIBLE);
                    panelView.measure(0, 0);
                    // This local height shadows the panelHeight field. The margin offset is the
                    // part of the panel height beyond bottomHeight.
                    int panelHeight = panelView.getMeasuredHeight();
                    backgroundHelper.applyBottomMarginOffset(panelHeight - bottomHeight);

                    if (panelView == animatedLayout) {
                        // At a selectionStart of 9998 or more, recognition is cancelled and the
                        // panel is not animated. With no speechHelper the code falls through and
                        // the panel still animates.
                        if (selectionStart + 1 >= 9999) {
                            Logger.debug("EditWidgetFragment", "<showTargetLayoutAnimation> "
                                    + "Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.cancelRecognize();
                                return;
                            }
                        }

                        // The range is checked against the current text length because the
                        // selection fields are read only when this delayed task runs.
                        if (selectionStart >= 0 && selectionStart <= selectionEnd
                                && selectionEnd <= contentEditText.getText().length()) {
                            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                            // Replacing the selection with a space and then deleting that space
                            // leaves the selected text removed and the cursor at selectionStart.
                            // The suspend and resume flags wrap both edits together.
                            contentEditText.getEditableText().replace(selectionStart, selectionEnd, " ");
                            contentEditText.getEditableText().delete(selectionStart, selectionStart + 1);
                            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
                        }
                    }

                    PathInterpolator CUSTOM_DUR = new PathInterpolator(0.28f, 0.81f, 0.36f, 1f);
                    final ObjectAnimator objectAnim = ObjectAnimator
                            .ofFloat(panelView, "translationY", panelHeight, 0.0F).setDuration(300);
                    objectAnim.setInterpolator(CUSTOM_DUR);
                    objectAnim.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnim.start();
                }
            }, 100L);
        }
    }

    private void hideTargetLayoutAnimation(final View animatedLayout) {
        // This uses the last measured height, so the panel must already have been measured, as
        // onToolbarClickStub does.
        int height = animatedLayout.getMeasuredHeight();
        int duration = 250;
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animatedLayout, "translationY", 0.0f, height).setDuration(duration);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                refreshVoiceButtonState(noteEditor.getNoteInfo().getLevel());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatedLayout.setVisibility(View.GONE);
                restoreEditorState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
        // Only panels other than the animatedLayout field bring the keyboard back, 120 ms later.
        // That panel instead gets restoreEditorState when its slide ends.
        if (animatedLayout != this.animatedLayout) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard(contentEditText);
                }
            }, 120);
        }
    }

    public void requestEditorFocus() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(contentEditText);
            }
        }, 120);
    }

    private void hideToolPanel(boolean showSoftKeyboard) {
        // Does nothing unless the font bar is visible. The slide and the fade start together and
        // last the same 250 ms, but only the slide uses the custom curve.
        if (fontBarLayout != null && fontBarLayout.getVisibility() == View.VISIBLE) {
            backgroundHelper.setMarginBottomBaseLine(bottomHeight);
            refreshVoiceButtonState(noteEditor.getNoteInfo().getLevel());
            int height = fontBarLayout.getMeasuredHeight();
            int duration = 250;
            PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(fontBarLayout, "translationY", 0.0f, height).setDuration(duration);
            ObjectAnimator objectAnimator1 = ObjectAnimator
                    .ofFloat(fontBarLayout, "alpha", 1, 0).setDuration(duration);
            objectAnimator.setInterpolator(pathInterpolator);
            objectAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (EditorActions.actionView.equals(currentMode)) {
                        applyTheme(noteEditor.getNoteInfo().getLevel());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fontBarLayout.setVisibility(View.GONE);
                    // The keyboard and edit mode come back only after the slide ends, and only
                    // when requested.
                    if (showSoftKeyboard) {
                        showSoftKeyboard(contentEditText);
                        switchToEditMode(true, true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            objectAnimator.start();
            objectAnimator1.start();
        }
    }

    private Bitmap getPlaceholderBitmap(boolean checked) {
        return spanHelper.getCheckBoxBitmap(checked);
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the cached bitmap for the path in the "picture" extra; other actions are
            // ignored.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picPath = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picPath);
            }
        }

    }

    private void refreshEditText() {
        // Forces the text view layout to refresh so the spans are redrawn
        try {
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
            // setTextKeepState keeps the selection while the text is set again. The suspend and
            // resume flags wrap the reset.
            contentEditText.setTextKeepState(contentEditText.getEditableText());
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    private void measureEditText() {
        contentEditText.measure(0, 0);
    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable;

        ColorShadowBuilder(View v) {
            super(v);
            this.shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width, height;

            width = getView().getWidth();
            height = getView().getHeight();

            this.shadowDrawable.setBounds(0, 0, width, height);

            // The shadow is half the view's width and height, while the drawable keeps bounds the
            // size of the whole view.
            size.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            this.shadowDrawable.draw(canvas);
        }
    }

    private void restoreEditorState() {
        // The selection is read before the view is reconfigured and reapplied at the end.
        // setTextIsSelectable(false) comes before setMovementMethod because it replaces the
        // movement method; in the other order the arrow-key method would be lost.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        contentEditText.setShowSoftInputOnFocus(true);
        contentEditText.setTextIsSelectable(false);
        contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());

        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.setClickable(true);
        contentEditText.setLongClickable(true);
        contentEditText.setCursorVisible(true);
        contentEditText.requestFocus();
        setSelectionRange(start, end);
    }

    private void updateInputMode() {
        // Acts only for the widget whose position matches the pending flag.
        if (noteEditor.getPendingFlag() == editWidget.getPosition()) {
            if (EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleView)) {
                editWidget.enableTitleSaveButton();
            } else {
                editWidget.disableTitleSaveButton();
            }
        }
    }

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {
        @Override
        public void onNoteSaved() {
            // The uri and mode update at once. The text views change only through the UI handler
            // and are skipped when there is none.
            noteUri = noteEditor.getNoteInfo().getUri();
            setEditMode(noteEditor.getState());

            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        summaryTextView.setText(noteEditor.getNoteInfo().summary);
                        alarmHintText.setText(noteEditor.getNoteInfo().path);
                    }
                });
            }
        }

        @Override
        public void onNoteSaving() {
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // Saving resets the shared static counter and marks the fragment as saving.
            EditWidgetFragment.activeNoteCount = 0;
            isNoteSaving = true;
        }
    }

    private class FocusedEditState {
        int cursorPosition;
        RelativeLayout focusedLayout;
        LinedEditText editText;

        FocusedEditState() {
            // The focused child must be a RelativeLayout or the cast throws. editText is still
            // unset here, so the first branch decides. With the content layout focused, the cursor
            // starts at the end of its text; otherwise editText stays null and the cursor stays at
            // 0. setEditText and setCursorPosition can change both later.
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (editText == null && focusedLayout != null && focusedLayout.getId() == R.id.content) {
                editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                cursorPosition = editText.getText().length();
            } else if (editText != null) {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int pos) {
            cursorPosition = pos;
        }
    }
}
