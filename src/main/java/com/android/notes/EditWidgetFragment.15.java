package com.android.notes;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.TableEditor2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.StyleButton;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener,
        TableEditor2.TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    public static String STATE_NEW = EditorActions.actionAdd;
    public static String MODE_EDIT = EditorActions.actionEdit;
    private boolean isNewNote = false;

    private boolean isLocked = false;
    private LinedEditText contentEditText;
    private String currentMode;
    private AlertDialog dialogC;
    private AlertDialog imageDialog;
    private String cameraThumbPath;
    EditWidget editWidget;
    private SeekBar fontSizeSeekBar;
    private AlertDialog deleteDialog;
    private AlertDialog clearDialog;
    private long lastEditTime;
    private boolean micPermissionAsked = false;
    private AlertDialog confirmDialog2;
    private StyleButton boldButton2;
    private StyleButton boldButton3;
    private StyleButton bulletButton2;
    private StyleButton bulletButton;
    private StyleButton numberButton;
    private StyleButton highlightButton;
    private AlertDialog micPermissionDialog;
    private StyleButton italicButton;
    private StyleButton underlineButton;
    private LinearLayout toolbarLayout;
    private View toolbarView;
    private boolean selectionSuppressed;
    private boolean isInsertingCheckbox = false;
    private String action = EditWidgetFragment.DEFAULT_ACTION;

    private boolean hasEditWidget() {
        // True only when a widget exists and is attached to this fragment.
        return editWidget != null && editWidget.isAttachedTo(this);
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cache-clear action is handled. The bitmap stored under the "picture" extra
            // path is evicted from the shared cache.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String path = intent.getStringExtra("picture");
                GalleryBitmapCache mCache = GalleryBitmapCache.getInstance();
                mCache.removeBitmap(path);
            }
        }
    }

    /**
     * A pending microphone-permission prompt consumes exactly one call: the flag is cleared and
     * this pass makes no span changes.
     */
    private void checkLeadingSpan() {
        if (micPermissionAsked) {
            micPermissionAsked = false;
            return;
        }
        int selectionParagraphStart;
        int selectionParagraphEnd;
        int selectionStart = contentEditText.getSelectionStart();
        String TextString = contentEditText.getEditableText().toString();
        // Paragraph bounds around the caret. For "ab\ncd" with the caret at 4, the start is
        // lastIndexOf('\n', 3) + 1 = 3, and the end falls back to the text length 5 because no
        // newline follows. With the caret at 0, lastIndexOf returns -1, so the start is 0.
        selectionParagraphStart = TextString.lastIndexOf("\n", selectionStart - 1) + 1;
        selectionParagraphEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == selectionParagraphEnd) {
            selectionParagraphEnd = contentEditText.getEditableText().length();
        }
        LeadingMarginSpan[] styleables = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables.length == 0) {
            return;
        }
        // Exactly one leading span that covers the whole paragraph means the paragraph is
        // consistent. Any other layout goes to the repair branch below.
        if (!(styleables.length > 1) && contentEditText.getEditableText().getSpanStart(styleables[0]) <= selectionParagraphStart
                && contentEditText.getEditableText().getSpanEnd(styleables[0]) >= selectionParagraphEnd) {
            if (StaticUtils.getSpanType(styleables[0]) == 9) {
                // A type 9 paragraph whose text has neither BULLET_CHAR nor CIRCLE_CHAR loses its
                // paragraph spans. This is skipped while Enter is held or a checkbox is being
                // inserted, because the marker may not be in the text yet.
                if (!LinedEditText.enterKeyDown && !isInsertingCheckbox && ((selectionParagraphStart <= selectionParagraphEnd) &&
                        !contentEditText.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains(NoteInfo.BULLET_CHAR)) &&
                        !contentEditText.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains(NoteInfo.CIRCLE_CHAR)) {
                    NoteLog.debug("EditWidgetFragment", "---need update checkLeadingSpan---selectionParagraphStart=" + selectionParagraphStart + " selectionParagraphEnd=" + selectionParagraphEnd
                            + " spanEnd=" + contentEditText.getEditableText().getSpanEnd(styleables[0]) + " nextEnter=" + contentEditText.getEditableText().toString().indexOf("\n", selectionStart));
                    clearParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
                    // The spans list is a snapshot, so removing spans inside the loop does not
                    // disturb the iteration.
                    CheckedStrikeSpan[] styleableStrikeSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, CheckedStrikeSpan.class);
                    if (styleableStrikeSpans != null && styleableStrikeSpans.length > 0) {
                        for (CheckedStrikeSpan styleableStrikeSpan : styleableStrikeSpans) {
                            int strikeSpanStart = contentEditText.getEditableText().getSpanStart(styleableStrikeSpan);
                            int greySpanEnd = contentEditText.getEditableText().getSpanEnd(styleableStrikeSpan);
                            contentEditText.getEditableText().removeSpan(styleableStrikeSpan);
                            // A strike span ending exactly at this paragraph's start belongs to
                            // the line above. It is put back one character shorter so it stops
                            // before that '\n'. For example, a span 0..6 with the paragraph
                            // starting at 6 becomes 0..5. An empty span shrinks below its start
                            // and is dropped. Spans not ending there stay removed.
                            if (greySpanEnd == selectionParagraphStart && --greySpanEnd >= strikeSpanStart) {
                                //setSpans in the last char before '\n' in current paragraph
                                NoteLog.debug("EditWidgetFragment", "---updateParagraphSpanAfterTextChanged reset strikeSpan, strikeSpanStart=" + strikeSpanStart + " greySpanEnd=" + greySpanEnd);
                                contentEditText.getEditableText().setSpan(new CheckedStrikeSpan(), strikeSpanStart, greySpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }

            }
        } else {
            NoteLog.debug("EditWidgetFragment", "---need update span " + "  styleables.length:" + styleables.length + " paragraphStart:"
                    + selectionParagraphStart + " paragraphEnd:" + selectionParagraphEnd + " SpanStart:" + contentEditText.getEditableText().getSpanStart(styleables[0]) + " SpanEnd:" + contentEditText.getEditableText().getSpanEnd(styleables[0]));
            LeadingMarginSpan[] potentialSpans = null;
            // Guards the caret+1 lookup so it never reads past the end of the text.
            if (selectionStart + 1 <= contentEditText.length()) {
                potentialSpans = contentEditText.getEditableText().getSpans(selectionStart, selectionStart + 1, LeadingMarginSpan.class);
            }
            if (potentialSpans != null && potentialSpans.length > 0) {
                for (LeadingMarginSpan potentialSpan : potentialSpans) {
                    //update spans after enter    the new spans before \n
                    int spanType = StaticUtils.getSpanType(potentialSpan);
                    int spanStart = contentEditText.getEditableText().getSpanStart(potentialSpan);
                    int spanEnd = contentEditText.getEditableText().getSpanEnd(potentialSpan);
                    contentEditText.getEditableText().removeSpan(potentialSpan);
                    // A span that now contains '\n' straddles a freshly entered line break. It is
                    // cut to start just after the first newline at or after the caret, so the new
                    // line keeps the same style type. The part before the break is rebuilt below.
                    if (contentEditText.getEditableText().toString().substring(spanStart, spanEnd).contains("\n")) {
                        spanStart = contentEditText.getEditableText().toString().indexOf("\n", selectionStart) + 1;
                        NoteLog.debug("EditWidgetFragment", "---reset spans after enter  spanStart:" + spanStart + " spanEnd:" + spanEnd);
                        if (spanStart < spanEnd)
                            contentEditText.getEditableText().setSpan(getSpanAt(spanType, -1), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // if los text span, restore the span
            selectionParagraphStart = contentEditText.getText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
            selectionParagraphStart = selectionParagraphStart == -1 ? 0 : selectionParagraphStart;
            LeadingMarginSpan[] leftSpans = null;
            // With the caret at 0 there is no preceding text to restore, so no left spans are
            // collected.
            if (selectionStart - 1 >= 0) {
                leftSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphStart + 1, LeadingMarginSpan.class);
            }
            if (leftSpans != null && leftSpans.length > 0) {
                for (LeadingMarginSpan leftSpan : leftSpans) {
                    int spanType = StaticUtils.getSpanType(leftSpan);
                    int spanStart = contentEditText.getEditableText().getSpanStart(leftSpan);
                    contentEditText.getEditableText().getSpanEnd(leftSpan);
                    contentEditText.getEditableText().removeSpan(leftSpan);
                    //restore or update span of left text
                    int leftSpanEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
                    leftSpanEnd = leftSpanEnd == -1 ? contentEditText.length() : leftSpanEnd;
                    NoteLog.debug("EditWidgetFragment", "---reset left spans    spanStart:" + spanStart + " spanEnd:" + leftSpanEnd);
                    if (spanStart < leftSpanEnd) {
                        contentEditText.getEditableText().setSpan(getSpanAt(spanType, -1), spanStart, leftSpanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // For type 9, all strike spans in the paragraph collapse into one. It runs
                    // from the start of the last one visited to the new paragraph end.
                    if (spanType == 9) {
                        CheckedStrikeSpan[] strikeSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, CheckedStrikeSpan.class);
                        if (strikeSpans != null && strikeSpans.length > 0) {
                            int strikeSpanStart = selectionParagraphStart;
                            for (CheckedStrikeSpan strikeSpan : strikeSpans) {
                                strikeSpanStart = contentEditText.getEditableText().getSpanStart(strikeSpan);
                                contentEditText.getEditableText().removeSpan(strikeSpan);
                            }
                            contentEditText.getEditableText().setSpan(new CheckedStrikeSpan(), strikeSpanStart, leftSpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }

        // if los span when cursor moves to a leading num paragraph, restore the span
        LeadingMarginSpan[] styleables2 = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables2 != null && styleables2.length > 0) {
            // Two adjacent type 8 paragraphs are merged into one span, from this span's start to
            // the next one's end. The next paragraph is taken to begin at paragraphEnd + 1, just
            // past the '\n'. This is skipped while Enter is held.
            if (8 == StaticUtils.getSpanType(styleables2[0]) && !LinedEditText.enterKeyDown) {
                int nextEnter = selectionParagraphEnd + 1;
                if (nextEnter < contentEditText.length()) {
                    LeadingMarginSpan[] stylesLeft = contentEditText.getEditableText().getSpans(nextEnter, nextEnter, LeadingMarginSpan.class);
                    if (stylesLeft != null && stylesLeft.length > 0 && 8 == StaticUtils.getSpanType(stylesLeft[0])) {
                        int selectionPosition1 = contentEditText.getEditableText().getSpanStart(styleables2[0]);
                        int selectionPosition2 = contentEditText.getEditableText().getSpanEnd(stylesLeft[0]);
                        NoteLog.debug("EditWidgetFragment", "---merge same number spans---spanStart:" + selectionPosition1 + " nextSpanEnd:" + selectionPosition2);
                        contentEditText.getEditableText().removeSpan(styleables2[0]);
                        contentEditText.getEditableText().removeSpan(stylesLeft[0]);
                        contentEditText.getEditableText().setSpan(getSpanAt(8, -1), selectionPosition1, selectionPosition2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }


    private void updateFontSizeSpan() {
        int selectionStart = contentEditText.getSelectionStart();
        int selectionParagraphStart = contentEditText.getEditableText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
        int selectionParagraphEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == selectionParagraphEnd) {
            selectionParagraphEnd = contentEditText.getEditableText().length();
        }
        NotesFontSizeSpan[] samSizeSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, NotesFontSizeSpan.class);
        // Keeps at most one font size span per paragraph. With no span, the paragraph is left as
        // it is.
        if (samSizeSpans.length == 0) {
            return;
        }
        int finalSize = 1;
        if (samSizeSpans.length == 1) {
            // A single span that starts inside the paragraph is removed. A single span that starts
            // at the paragraph start but ends early is extended to the paragraph end with the same
            // size level.
            if (contentEditText.getEditableText().getSpanStart(samSizeSpans[0]) > selectionParagraphStart) {
                contentEditText.getEditableText().removeSpan(samSizeSpans[0]);
            } else if (contentEditText.getEditableText().getSpanEnd(samSizeSpans[0]) < selectionParagraphEnd && contentEditText.getEditableText().getSpanStart(samSizeSpans[0]) == selectionParagraphStart) {
                int spanStart = contentEditText.getEditableText().getSpanStart(samSizeSpans[0]);
                int SizeLevel = samSizeSpans[0].getFontSize();
                contentEditText.getEditableText().removeSpan(samSizeSpans[0]);
                contentEditText.getEditableText().setSpan(getSpanAt(6, SizeLevel), spanStart, selectionParagraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else if (samSizeSpans.length >= 2) {
            // several font sizes in one paragraph: keep the size of the earliest span for the whole paragraph
            int selectionParagraphStart2 = selectionParagraphEnd;
            for (NotesFontSizeSpan samSizeSpan : samSizeSpans) {
                // The earliest start wins; on a tie, the first one returned wins. For example,
                // spans 3..5 at size 2 and 5..9 at size 4 in paragraph 3..9 become one size 2 span
                // over 3..9. If every span starts at the paragraph end, the start never moves and
                // the size stays 1.
                if (contentEditText.getEditableText().getSpanStart(samSizeSpan) < selectionParagraphStart2) {
                    selectionParagraphStart2 = contentEditText.getEditableText().getSpanStart(samSizeSpan);
                    finalSize = samSizeSpan.getFontSize();
                }
                contentEditText.getEditableText().removeSpan(samSizeSpan);
            }
            NoteLog.debug("EditWidgetFragment", "---have more than one font size, finalSize=" + finalSize + " selectionParagraphStart=" + selectionParagraphStart + " selectionParagraphEnd=" + selectionParagraphEnd);
            contentEditText.getEditableText().setSpan(getSpanAt(6, finalSize), selectionParagraphStart, selectionParagraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void clearExtraParagraphSpace() {
        // Acts only in edit or new-note mode.
        if (MODE_EDIT.equals(currentMode) || STATE_NEW.equals(currentMode)) {
            if (contentEditText == null) {
                return;
            }
            LeadingMarginSpan[] checkBoxSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
            int Paragraph = contentEditText.getText().toString().lastIndexOf("\n", contentEditText.getSelectionStart() - 1) + 1;
            if (checkBoxSpans != null && checkBoxSpans.length > 0) {
                // Only the first leading span at the selection decides the type. Types 7 and 8
                // drive the bullet and number buttons.
                int spanType = StaticUtils.getSpanType(checkBoxSpans[0]);
                Paragraph = (-1 == Paragraph) ? 0 : Paragraph;
                if (spanType == 7 || spanType == 8) {
                    // a bullet or number paragraph that starts with a single space loses that space
                    if (Paragraph + 1 <= contentEditText.getText().length() && " ".equals(contentEditText.getText().toString().substring(Paragraph, Paragraph + 1))) {
                        // Deletes the leading space only when exactly one space is there. Two or
                        // more spaces, or a lone space at the very end of the text, are left
                        // unchanged.
                        if (Paragraph + 2 <= contentEditText.getText().length() && !" ".equals(contentEditText.getText().toString().substring(Paragraph + 1, Paragraph + 2))) {
                            NoteLog.debug("EditWidgetFragment", "---clear extra space---clearCurrentParagraphExtraSpace");
                            contentEditText.getEditableText().delete(Paragraph, Paragraph + 1);
                        }
                    }
                }
            }
        }
    }

    public void applySpanFlagsAtSelection(boolean clear) {
        if (contentEditText != null) {
            collectStyleStates(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), clear);
            // Button icons are refreshed only while the toolbar is visible.
            if (toolbarLayout != null && toolbarLayout.getVisibility() == View.VISIBLE) {
              resetStyleButtons();
            }
        }
    }

    private void collectStyleStates(int selectionStart, int selectionEnd, boolean cursorChanged) {
        SpanCountProvider[] styleables = contentEditText.getEditableText().getSpans(selectionStart, selectionEnd, SpanCountProvider.class);

        // State per span type 1..9. The default is 0 (off), except type 6, which holds a font size
        // level and defaults to 1.
        SparseArray<Object> stateArray = new SparseArray<>(9);
        for (int i = 1; i <= 9; i++) {
            stateArray.put(i, 0);
        }
        stateArray.put(6, 1);
        if (styleables == null || styleables.length <= 0) {
            setStyleButtonStates(stateArray);
            return;
        }

        for (int i = 0; i < styleables.length; i++) {
            int type = styleables[i].count();
            int flags = contentEditText.getEditableText().getSpanFlags(styleables[i]);
            int spanStart = contentEditText.getEditableText().getSpanStart(styleables[i]);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(styleables[i]);
            // Types 1..5 are character styles. They count as active only when the span covers the
            // whole selection.
            if (type <= 5 && spanStart <= selectionStart && selectionEnd <= spanEnd) {
                if (selectionStart == selectionEnd) {
                    // With a collapsed caret, the style is shown as off in two cases. One is a
                    // caret at the start of a span not flagged INCLUSIVE_INCLUSIVE. The other is a
                    // caret at the end of an EXCLUSIVE_EXCLUSIVE span.
                    if ((spanStart == selectionStart && contentEditText.getEditableText().getSpanFlags(styleables[i]) != Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            || (spanEnd == selectionStart && contentEditText.getEditableText().getSpanFlags(styleables[i]) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)) {
                        //caret location's letter's style
                        //remain default
                    } else {
                        stateArray.put(type, 1);
                    }
                } else {
                    stateArray.put(type, 1);
                }
            } else if (type == 6) {
                if (spanStart <= selectionStart && selectionEnd <= spanEnd) {
                    stateArray.put(type, ((NotesFontSizeSpan) styleables[i]).getFontSize());
                } else {
                    // -1 marks a size span that does not cover the selection. setStyleButtonStates
                    // then leaves the seek bar where it is. If several size spans exist, the last
                    // one visited sets the value.
                    stateArray.put(type, -1);
                }
            } else if (type >= 7 && type <= 9) {
                if (spanStart <= selectionStart && selectionEnd <= spanEnd) {
                    stateArray.put(type, 1);
                }
            }

            // Runs for every span found, including those that do not cover the selection.
            updateSpanFlag(type, flags, spanStart, spanEnd, selectionStart, selectionEnd, styleables[i], cursorChanged);
        }

        setStyleButtonStates(stateArray);
    }

    private void updateSpanFlag(int spanType, int flag, int spanStart, int spanEnd, int selectionStart, int selectionEnd, SpanCountProvider span, boolean cursorChanged) {
        SpanCountProvider CMSpan = getSpanAt(spanType, spanType == 6 ? ((NotesFontSizeSpan) span).getFontSize() : -1);
        // When getSpanAt builds no span for the type, nothing is changed.
        if (CMSpan == null) {
            return;
        }
        try {
            // On a cursor move, the only change is dropping empty spans; flags are left alone.
            if (cursorChanged) {
                // an empty span is dropped when the cursor moves
                if (spanStart == spanEnd) {
                    contentEditText.getEditableText().removeSpan(span);
                }
                return;
            }
            // A non-empty character-style span flagged INCLUSIVE_INCLUSIVE is replaced by a new
            // span flagged EXCLUSIVE_INCLUSIVE. Text typed at its start then stays unstyled, while
            // text typed at its end extends it. Paragraph spans (7..9) and font size spans (6)
            // keep their flags.
            if (spanStart < spanEnd && flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
                if (spanType == 7 || spanType == 8
                        || spanType == 9 || spanType == 6) {
                    // paragraph and font size spans keep their flags
                } else {
                    contentEditText.getEditableText().removeSpan(span);
                    contentEditText.getEditableText().setSpan(CMSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            NoteLog.debug("EditWidgetFragment", "---updateSpanFlag FAILED!---" + e);
            e.printStackTrace();
        }

    }

    private void setStyleButtonStates(SparseArray<Object> stateArray) {

        // The type 9 button is updated even when there is no toolbar; the loop below leaves type 9
        // to its default case.
        boolean active = ((int) stateArray.get(9, 0)) == 1;
        bulletButton2.setActiveState(active);
        if (toolbarLayout == null) {
            return;
        }
        for (int buttonId = 1; buttonId <= 9; buttonId++) {
            active = ((int) stateArray.get(buttonId, 0)) == 1;
            switch (buttonId) {
                case 1:
                    boldButton3.setActiveState(active);
                    break;
                case 2:
                    italicButton.setActiveState(active);
                    break;
                case 3:
                    underlineButton.setActiveState(active);
                    break;
                case 4:
                    boldButton2.setActiveState(active);
                    break;
                case 5:
                    highlightButton.setActiveState(active);
                    break;
                case 6:
                    int curFontSize = ((int) stateArray.get(buttonId, 1));
                    // The seek bar is moved only for a real size, and only when it differs from
                    // the current position.
                    if (-1 != curFontSize &&  fontSizeSeekBar.getProgress() != curFontSize) {
                        fontSizeSeekBar.setProgress(curFontSize);
                    }
                    break;
                case 7:
                    bulletButton.setActiveState(active);

                    break;
                case 8:
                    numberButton.setActiveState(active);
                    break;
                default:
                    break;
            }
        }
    }

    private void resetStyleButtons() {
        if (toolbarLayout == null) {
            return;
        }
        // Type 6 has a seek bar instead of an icon button, and type 9 is not refreshed here.
        for (int buttonId = 1; buttonId <= 8; buttonId++) {
            switch (buttonId) {
                case 1:
                    boldButton3.updateIcon();
                    break;
                case 2:
                    italicButton.updateIcon();
                    break;
                case 3:
                    underlineButton.updateIcon();
                    break;
                case 4:
                    boldButton2.updateIcon();
                    break;
                case 5:
                    highlightButton.updateIcon();
                    break;
                case 7:
                    bulletButton.updateIcon();
                    break;
                case 8:
                    numberButton.updateIcon();
                    break;
                default:
                    break;
            }
        }
    }

    public void setSuppressSelection(boolean suppress) {
        if (suppress)
        this.selectionSuppressed = false;
    }

    private class FocusedEditState {
        /**
         * Field initializers run before the constructor body, so the focused layout is already
         * known there. Only a child with id R.id.content is used, and its cursor position is set
         * to the end of its text.
         */
        RelativeLayout mFocusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
        LinedEditText mFocusedEditText;
        int mStartSelection;

        FocusedEditState() {
            if (mFocusedEditText == null && mFocusedLayout != null
                    && mFocusedLayout.getId() == com.android.notes.R.id.content) {
                mFocusedEditText = (LinedEditText) mFocusedLayout.findViewById(com.android.notes.R.id.line_edit_text);
                mStartSelection = mFocusedEditText.getText().length();
            } else if (mFocusedEditText != null) {
                mStartSelection = mFocusedEditText.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return mFocusedEditText;
        }

        public void setCursorPosition(int cursorPosition) {
            mStartSelection = cursorPosition;
        }

        public void setEditText(LinedEditText editText) {
            mFocusedEditText = editText;
        }

    }

    private void updateBoldButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        // The selection can run backwards, so the range is ordered before getSpans.
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] boldSpans = contentEditText.getEditableText().getSpans(start, end, NotesBoldSpan.class);
        applyFontStyle(boldButton3, boldSpans);
    }

    private void updateItalicButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] italicSpans = contentEditText.getEditableText().getSpans(start, end, NotesItalicSpan.class);
        applyFontStyle(italicButton, italicSpans);
    }

    private void updateUnderlineButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] underlineSpans = contentEditText.getEditableText().getSpans(start, end, NotesUnderlineSpan.class);
        applyFontStyle(underlineButton, underlineSpans);
    }

    private void updateStrikeButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] strikeSpans = contentEditText.getEditableText().getSpans(start, end, NotesStrikethroughSpan.class);
        // Strikethrough state drives boldButton2, the same button that type 4 drives in
        // setStyleButtonStates.
        applyFontStyle(boldButton2, strikeSpans);
    }

    private void updateHighlightButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] highlightSpans = contentEditText.getEditableText().getSpans(start, end, NotesHighlightSpan.class);
        applyFontStyle(highlightButton, highlightSpans);
    }

    private void onBulletButtonClicked() {
        int paragraphEnd = contentEditText.getSelectionStart();
        // "__END_OF_PART__" is 15 characters long and "__RECORD__" is 10. If either marker occurs
        // in that many characters right before the caret, a '\n' is inserted first. The paragraph
        // style then starts on a fresh line after the marker, and the caret index moves past the
        // inserted newline.
        if (paragraphEnd - 15 > 0 && contentEditText.getText().toString().substring(paragraphEnd - 15, paragraphEnd).contains("__END_OF_PART__")) {
            NoteLog.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonBullet---");
            String END_TAG = "\n";
            contentEditText.getEditableText().insert(paragraphEnd++, END_TAG);
        } else if (paragraphEnd - 10 > 0 && contentEditText.getText().toString().substring(paragraphEnd - 10, paragraphEnd).contains("__RECORD__")) {
            NoteLog.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonBullet---");
            String END_TAG = "\n";
            contentEditText.getEditableText().insert(paragraphEnd++, END_TAG);
        }
        LeadingMarginSpan[] styleables = contentEditText.getEditableText().getSpans(paragraphEnd, contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        // Every bullet span in the whole text is passed along, not only those in the selection.
        SpanCountProvider[] circleObjs = contentEditText.getEditableText().getSpans(0, contentEditText.length(), NotesBulletSpan.class);
        applyParagraphStyle(bulletButton, styleables, circleObjs);
        refreshEditText();
    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable;

        ColorShadowBuilder(View v) {
            super(v);

            // The drag shadow is a plain light grey rectangle.
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int w = getView().getWidth();
            int h = getView().getHeight();

            int x = w / 2;
            int y = h / 2;

            shadowDrawable.setBounds(0, 0, w, h);

            // Reports half the view's width and height as the shadow size, for example 100×40 for
            // a 200×80 view. The drawable bounds stay at the full view size, and the touch point
            // is left as passed in.
            size.set(x, y);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }
}
