package com.android.notes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.ImageCacheManager;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.StyleButton;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    public static String STATE_NEW = EditorActions.actionAdd;

    private StyleButton stylebutton;
    private LinedEditText contentEditText;

    private View toolbarView;

    private Context context;

    private boolean isRecordSpanMoving = false;

    private class FocusedEditState {

        LinedEditText editText;
        int cursorPosition;
        RelativeLayout focusedLayout;

        FocusedEditState() {
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();

            // editText is still null when the constructor runs, so the cursor is placed at the end
            // of the text. If focus is outside the content layout, editText stays null and
            // cursorPosition 0.
            if (editText == null) {
                RelativeLayout layout = focusedLayout;
                if (layout != null && layout.getId() == R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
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
        public void onSaveFinished() {
            noteUri = noteEditor.getNoteInfo().getUri();
            hideBottomSelector(noteEditor.getNoteState());

            // Text views are updated through uiHandler; without a handler the title and alarm hint
            // are not refreshed.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().title);
                        alarmHintText.setText(noteEditor.getNoteInfo().alarmHint);
                    }
                });
            }
        }

        @Override
        public void onSaveStarted() {
            NoteLog.d("EditWidgetFragment", "---enter onNoteSaving---");
            // Resets the shared counter and marks saving before the save runs.
            EditWidgetFragment.activeNoteCount = 0;
            isNoteSaving = true;
        }
    }

    /**
     * 仅适用于清空图库cache文件夹,不做其他操作
     */
    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picture = intent.getStringExtra("picture");
                ImageCacheManager.getInstance().clearCache(picture);
            }
        }
    }

    // 浅灰色的拖动阴影
    static class ViewDragShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadow = new ColorDrawable(-3355444);

        ViewDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            // The drawable spans the full view while the shadow is half its width and height, so
            // the solid fill covers the whole shadow. Example: a 200×80 view gives a 100×40
            // shadow.
            shadow.setBounds(0, 0, width, height);
            shadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);
        }
    }

    private void handleEnterKey() {
        // The window length equals the marker length: "__END_OF_PART__" is 15 characters and
        // "__RECORD__" is 10, so contains() matches only when a marker ends exactly at the cursor.
        int start = contentEditText.getSelectionStart();
        //在图片PART后按Enter,先插入换行
        if ((start - 15 > 0)
                && (contentEditText.getText().toString().substring(start - 15, start)
                .contains("__END_OF_PART__"))) {
            // A line break is inserted first and start moves past it, so the span lookup below
            // begins after the break and not on the line holding the image or record marker.
            contentEditText.getEditableText().insert(start, "\n");
            start = start + 1;
            NoteLog.d("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            //在Record其后按Enter,先插入换行
        } else if ((start - 10 > 0)
                && (contentEditText.getText().toString().substring(start - 10, start)
                .contains("__RECORD__"))) {
            contentEditText.getEditableText().insert(start, "\n");
            NoteLog.d("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            start = start + 1;
        }

        LeadingMarginSpan spans[] = contentEditText.getEditableText().getSpans(start, contentEditText.getSelectionEnd(),
                LeadingMarginSpan.class);

        // Only spans over the selection are toggled, but every numbered span in the whole text is
        // passed so neighbouring numbered paragraphs can be merged.
        SpanCountProvider[] spansNumber = contentEditText.getEditableText().getSpans(0, contentEditText.length(),
                NotesNumberedLeadingSpan.class);
        applyParagraphStyle(stylebutton, spans, spansNumber);

        refreshEditText();
    }

    private void applyFontStyle(StyleButton button, SpanCountProvider[] paragraphStyleSpans) {
        NoteLog.d("EditWidgetFragment", "------Touch Font StyleButton------" + "selectionStart:" + contentEditText.getSelectionStart() +
                " selectionEnd:" + contentEditText.getSelectionEnd() + " isActive:" + button.getActiveState() + " type:" + button.getType());

        Map<String, String> map = new HashMap<>();
        map.put("status", button.getActiveState() ? "1" : "0");
        map.put("type", Integer.toString(button.getType()));
        DataReporter.reportTraceImmediateEvent(context,
                "010|002|01|040", DataReporter.priorityLow, map, null, false);
        setModified(true);

        int start = contentEditText.getSelectionStart(); //记录选中文字的起始点
        int end = contentEditText.getSelectionEnd(); //记录选中文字的结束点

        int spanStart = 0;
        int spanEnd = 0;

        int spanStartMin = 0;
        int spanEndMax = 0;

        // Selection start can exceed end for a backward selection; both are ordered before
        // comparing with span bounds.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        if (button.getActiveState() == true) {
            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpans[0]); //找到当前Span起始点位置
                spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpans[0]); //找到当前Span结束点位置

                NoteLog.d("EditWidgetFragment", "--------processFontStyleButtonTouchEvent---reset span---" + "spanStart:" + spanStart + " spanEnd:" + spanEnd);

                contentEditText.getEditableText().removeSpan(paragraphStyleSpans[0]); //先删除当前Span

                //如果没有选中文字，则应该在此span的前面和后面分别创建span
                if (start == end) {
                    if (start == spanEnd) {
                        // Each range gets its own getSpanAt call; a Spannable holds one range per
                        // span object, so reusing one object would move it instead of adding a
                        // range.
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), start, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else {
                    //选中文字的左端点和当前Span的起始点重合，则在后端新增Span
                    if (spanStart == start && spanEnd > end) {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    //选中文字的右端点和当前Span的结束点重合，则在前端新增Span
                    else if (spanStart < start && spanEnd == end) {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    //选中的文字在这个Span的中间，则在前端和后端都新增span
                    else if (spanStart < start && spanEnd > end) {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

                button.setActiveState(false);
            }
        } else {
            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                //获取所有选中字串里面的spans，找到最小起始点和最大结束点
                spanStartMin = start;
                spanEndMax = end;
                for (int i = 0; i < paragraphStyleSpans.length; i++) {
                    spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpans[i]);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpans[i]);
                    // 光标后已有该类型span时，只更改span标志位
                    if (start == end && spanStart == end && spanStart >= 0) {
                        NoteLog.d("EditWidgetFragment", "---same span after cursor, change span flag---");
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpans[i]);
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        button.setActiveState(true);
                        return;
                    }

                    if (spanStart < spanStartMin) {
                        spanStartMin = spanStart;
                    }

                    if (spanEnd > spanEndMax) {
                        spanEndMax = spanEnd;
                    }

                    contentEditText.getEditableText().removeSpan(paragraphStyleSpans[i]);//先删除所有选中部分的Spans
                }
            } else {
                spanStartMin = start;
                spanEndMax = end;
            }

            NoteLog.d("EditWidgetFragment", "---processFontStyleButtonTouchEvent, setSpan spanStartMin=" + spanStartMin + " spanEndMax=" + spanEndMax);

            //必须防止超出contentEditText.getText().length()的情况
            try {
                // The bounds check avoids setSpan throwing past the text end. An empty range gets
                // an inclusive zero-length span so the next typed character takes the style. The
                // button turns active even when neither range is valid.
                if (spanStartMin >= 0 && spanStartMin < spanEndMax && spanEndMax <= contentEditText.getText().length()) {
                    contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStartMin, spanEndMax, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStartMin >= 0 && spanStartMin == spanEndMax && spanEndMax <= contentEditText.getText().length()) {//针对空span的情况
                    contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStartMin, spanEndMax, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                button.setActiveState(true);
            } catch (Exception e) {
                NoteLog.d("EditWidgetFragment", "processFontStyleButtonTouchEvent add span" + e);
            }
        }
    }

    /**
     * Touch和快捷键事件处理的抽象
     *
     * @param paragraphStyleSpans 当前被选中的所有Span
     * @param spansNumber 编号段落Span，用于合并前后段落
     */
    private void applyParagraphStyle(StyleButton button, LeadingMarginSpan[] paragraphStyleSpans, SpanCountProvider[] spansNumber) {
        NoteLog.d("EditWidgetFragment", "--------Touch Paragraph StyleButton------" + "selectionStart:" + contentEditText.getSelectionStart() +
                " selectionEnd:" + contentEditText.getSelectionEnd() + " isActive:" + button.getActiveState() + " type:" + button.getType());

        // 类型9的按钮不上报点击状态
        if (9 != button.getType()) {
            Map<String, String> map = new HashMap<>();
            map.put("status", button.getActiveState() ? "1" : "0");
            map.put("type", Integer.toString(button.getType()));
            DataReporter.reportTraceImmediateEvent(context,
                    "010|001|01|040", DataReporter.priorityLow, map, null, false);
        }
        setModified(true);

        Editable text = contentEditText.getEditableText();
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        /** 功能描述：
         * 删除当前光标所在段落的LeadingMarginSpan（一些情况下，会合并）
         */
        int spanStart = 0;
        int spanEnd = 0;
        int type = -1;
        // An active button only clears styles when a span is actually found; otherwise it stays
        // active.
        if (button.getActiveState() == true) {
            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                clearParagraphSpan(start, end);
                cleanSelectionCheckbox(start, end);
                button.setActiveState(false);
            }
        } else {
            int mFirstEnter = -1;
            int mLastEnter = -1;
            int mNextEnter = -1;
            int mFinalStart = 0;
            int mFinalEnd = 0;

            mLastEnter = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1); //找到选区前的上一个换行符
            mNextEnter = contentEditText.getEditableText().toString().indexOf("\n", end); //找到下一个段落的第一个换行符

            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                int index = 1;
                for (LeadingMarginSpan paragraphStyleSpan : paragraphStyleSpans) {
                    type = StaticUtils.getSpanType(paragraphStyleSpan);
                    spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpan); //找到当前Span起始点位置
                    spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpan); //找到当前Span结束点位置

                    NoteLog.d("EditWidgetFragment", "---------processParagraphStyleButtonTouchEvent--------span\u6570\u91cf:" + index + " type:" + type + " spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    //1、span起点在选区之后，删除span，后半部分有换行则重建
                    if (spanStart > start && spanEnd > end) {
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);
                        //后半部分有换行
                        String t = contentEditText.getEditableText().toString().substring(end, spanEnd);
                        if (t.contains("\n")) {
                            // The part after the selection is restyled from the character
                            // following the next newline, so the selected paragraph stays
                            // unstyled.
                            text.setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }                    //2、span在选区之内，则删除
                    else if (spanStart >= start && spanEnd <= end) {
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);
                    }                    //3.选区在span之内，删除span；前后部分存在换行符则分别重建
                    else if ((spanStart <= start && spanEnd >= end)) {
                        //删除当前的span
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);

                        boolean isFirstParagraph = false;
                        boolean isLastParagraph = false;

                        //处理前半部分
                        String t = contentEditText.getEditableText().toString().substring(spanStart, start);
                        if (!t.contains("\n")) {
                            isFirstParagraph = true;
                        }

                        //处理后半部分
                        t = contentEditText.getEditableText().toString().substring(end, spanEnd);
                        if (!t.contains("\n")) {
                            isLastParagraph = true;
                        }

                        NoteLog.d("EditWidgetFragment", "---reset span---" + "spanStart:" + spanStart + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph +
                                " isLastParagraph:" + isLastParagraph);
                        //选区段落占据整个span
                        if (isFirstParagraph && isLastParagraph) {
                            //不重建span
                        }
                        //为后半部分重建Span
                        else if (isFirstParagraph && !isLastParagraph) {
                            if (mNextEnter < spanEnd) {
                                text.setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        //为前半部分重建Span
                        else if (!isFirstParagraph && isLastParagraph) {
                            text.setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        //选区在中间部分，前后都重建Span
                        else {
                            NoteLog.d("EditWidgetFragment", "------middle paragraph-----mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
                            text.setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            text.setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (spanStart < start && spanEnd < end) {
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);

                        //前半部分有换行
                        String t = contentEditText.getEditableText().toString().substring(spanStart, start);
                        if (t.contains("\n")) {
                            text.setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    index++;
                }
                cleanSelectionCheckbox(start, end);
            }
            //删除已有的span后，重新获取选区的start和end，按当前段落整体处理
            start = contentEditText.getSelectionStart();
            end = contentEditText.getSelectionEnd();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            // Paragraph bounds: the character after the previous newline (or 0) up to the next
            // newline (or the text length). Example: "ab\ncd\nef" with the caret at 4 gives [3,
            // 5), the text "cd". With start 0, lastIndexOf gets fromIndex -1 and returns -1.
            mFirstEnter = text.toString().lastIndexOf("\n", start - 1); //找到当前被选中段落前的换行符
            mNextEnter = text.toString().indexOf("\n", end); //找到下一个段落的第一个换行符

            mFinalStart = 0;
            mFinalEnd = 0;
            if (mFirstEnter != -1) {
                mFinalStart = mFirstEnter + 1;
            }
            if (mNextEnter != -1) {
                mFinalEnd = mNextEnter;
            } else {
                mFinalEnd = contentEditText.length();
            }

            NoteLog.d("EditWidgetFragment", "----------active paragraph span 1----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd + " mLastEnter:" + mFirstEnter + " mNextEnter:" + mNextEnter);

            //与上一段或下一段相邻的编号span合并到当前段落
            if (spansNumber != null && spansNumber.length > 0) {
                for (int i = 0; i < spansNumber.length; i++) {
                    spanStart = contentEditText.getEditableText().getSpanStart(spansNumber[i]);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(spansNumber[i]);
                    // A numbered span ending on the newline just before this paragraph, or
                    // starting right after the newline that ends it, is removed and its range
                    // taken into the new span, so adjacent numbered paragraphs become one span.
                    if (mFirstEnter != -1 && mFirstEnter == spanEnd) {
                        NoteLog.d("EditWidgetFragment", "---merge last paragraph span---");
                        contentEditText.getEditableText().removeSpan(spansNumber[i]);
                        mFinalStart = spanStart;

                    } else if (mNextEnter != -1 && mNextEnter + 1 == spanStart) {
                        NoteLog.d("EditWidgetFragment", "---merge next paragraph span---");
                        contentEditText.getEditableText().removeSpan(spansNumber[i]);
                        mFinalEnd = spanEnd;
                    }
                }
            }

            NoteLog.d("EditWidgetFragment", "----------active paragraph span 2----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd);

            //段落内已有段落样式时不再新建
            LeadingMarginSpan[] tmpLine = contentEditText.getEditableText().getSpans(mFinalStart, mFinalEnd, LeadingMarginSpan.class);
            if (tmpLine != null && tmpLine.length > 0) {
                return;
            }

            //新建span，类型对应传入的对象类型
            contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), mFinalStart, mFinalEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            /* 功能描述：
            * 1、类型7、8：在空段落或换行处插入一个无宽字符，用于达成段落样式；
            * 2、类型9：在选区处添加复选框*/
            if (button.getType() == 7 || button.getType() == 8) {
                if (mFinalStart == mFinalEnd) {
                    NoteLog.d("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent1");
                    insertText(mFinalStart, (CharSequence) "\u200b");
                } else if (mFinalEnd - 1 >= 0 && mFinalEnd <= contentEditText.getText().length() &&
                        "\n".equals(contentEditText.getEditableText().toString().substring(mFinalEnd - 1, mFinalEnd))) {
                    NoteLog.d("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent2");
                    insertText(mFinalEnd, (CharSequence) "\u200b");
                } else if (mFinalStart >= 0 && mFinalStart + 1 <= contentEditText.getText().length() &&
                        "\n".equals(contentEditText.getEditableText().toString().substring(mFinalStart, mFinalStart + 1))) {
                    NoteLog.d("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent3");
                    insertText(mFinalStart, (CharSequence) "\u200b");
                }
            } else if (button.getType() == 9) {
                addSelectionCheckbox(start, end);
            }

            //段落内包含图片和录音span时，清除它们的段落样式
            String t = contentEditText.getEditableText().toString().substring(mFinalStart, mFinalEnd);
            if (t.contains("__END_OF_PART__")) {
                final NotesImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(mFinalStart, mFinalEnd, NotesImageSpan.class);
                for (NotesImageSpan imageSpan : imageSpans) {
                    final int start1 = contentEditText.getEditableText().getSpanStart(imageSpan);
                    final int end1 = contentEditText.getEditableText().getSpanEnd(imageSpan);

                    if (end1 - start1 > 1) {
                        NoteLog.d("EditWidgetFragment", "---add paragraph span include image, clear paragraph span of image---" + "spanStart=" + start1 + " spanEnd=" + end1);
                        clearParagraphSpan(start1, end1);
                    }
                }
            }

            t = contentEditText.getEditableText().toString().substring(mFinalStart, mFinalEnd);
            if (t.contains("__RECORD__")) {
                final RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(mFinalStart, mFinalEnd, RecordSpan.class);
                for (RecordSpan recordSpan : recordSpans) {
                    final int start1 = contentEditText.getEditableText().getSpanStart(recordSpan);
                    final int end1 = contentEditText.getEditableText().getSpanEnd(recordSpan);

                    if (end1 - start1 > 1) {
                        NoteLog.d("EditWidgetFragment", "---add paragraph span include record, clear paragraph span of image---" + "spanStart=" + start1 + " spanEnd=" + end1);
                        clearParagraphSpan(start1, end1);
                    }
                }
            }

            setSelectionRange(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        }
    }

    // 清除录音和图片PART所在段落的段落样式
    public void clearMarkedParagraphs() {
        // Without DOTALL, ".*" does not cross line breaks, so an image part is matched from its
        // first to its last marker on one line only. Either alternative is matched on its own.
        Pattern pat = Pattern.compile("__RECORD__|__END_OF_PART__.*__END_OF_PART__");
        Matcher m = pat.matcher(contentEditText.getText().toString());
        int start;
        int end;
        while (m.find()) {
            start = m.start();
            // One extra character takes in the newline after the marker; the length check drops a
            // match that ends at the very end of the text.
            end = m.end() + 1;
            if (start >= 0 && end >= 0 && end <= contentEditText.length()) {
                clearParagraphSpan(start, end);
            }
        }
    }

    /**
     * 清理当前光标处段落存在段落样式
     *
     * @param start
     * @param end
     */
    public void clearParagraphSpan(int start, int end) {

        // Any runtime exception, such as substring failing when the range reaches outside the
        // first span, is only logged; by then the span may already be removed.
        try {
        // Only the first LeadingMarginSpan touching the range is removed; its paragraphs outside
        // the selection get fresh spans of the same type.
        LeadingMarginSpan paragraphStyleSpans[] = contentEditText.getEditableText().getSpans(start, end, LeadingMarginSpan.class);

        /** 功能描述：
         * 删除当前光标所在段落的第一个LeadingMarginSpan
         */
        int spanStart = 0;
        int spanEnd = 0;
        int type = -1; //记录被删Span类型

        if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
            spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpans[0]);
            spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpans[0]);
            type = StaticUtils.getSpanType(paragraphStyleSpans[0]);
            contentEditText.getEditableText().removeSpan(paragraphStyleSpans[0]);

            // Example: text "one\ntwo\nsix" under one span [0, 11), caret at 5: mLastEnter 3 and
            // mNextEnter 7, so the head is rebuilt as [0, 3), the tail as [8, 11), and "two" loses
            // the style.
            int mLastEnter = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1); //找到选区前的上一个换行符
            int mNextEnter = contentEditText.getEditableText().toString().indexOf("\n", end); //找到下一个段落的第一个换行符

            boolean isFirstParagraph = false;
            boolean isLastParagraph = false;

            //处理前半部分
            String t = contentEditText.getEditableText().toString().substring(spanStart, start);
            if (!t.contains("\n")) {
                isFirstParagraph = true;
            }

            //处理后半部分
            t = contentEditText.getEditableText().toString().substring(end, spanEnd);
            if (!t.contains("\n")) {
                isLastParagraph = true;
            }

            NoteLog.d("EditWidgetFragment", "---clearCurrentParagraphSpan---" + "spanStart:" + spanStart + " spanEnd:" + spanEnd +
                    " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
            //选区段落占据整个span
            if (isFirstParagraph && isLastParagraph) {
                //不重建span
            }
            //为后半部分重建Span
            else if (isFirstParagraph && !isLastParagraph) {
                // Both guards keep the rebuilt tail non-empty; with no following newline
                // mNextEnter is -1 and the tail would start at 0.
                if (mNextEnter < spanEnd) {
                    NoteLog.d("EditWidgetFragment", "------include first paragraph-----setSpan:" + (mNextEnter + 1) + " " + spanEnd);
                    if (mNextEnter + 1 < spanEnd) {
                        contentEditText.getEditableText().setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            //为前半部分重建Span
            else if (!isFirstParagraph && isLastParagraph) {
                NoteLog.d("EditWidgetFragment", "------include last paragraph-----setSpan:" + spanStart + " " + mLastEnter);
                if (spanStart < mLastEnter) {
                    contentEditText.getEditableText().setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            //选区在中间部分，前后都重建Span
            else {
                // When the paragraph after the selection begins with another newline (a blank
                // line), the tail span starts one further. Example: "a\nb\n\nc" with the caret in
                // "b" gives mNextEnter 3; index 4 is also '\n', so the tail span becomes [5, 7)
                // over "c".
                int tmpFix = mNextEnter + 1;
                NoteLog.d("EditWidgetFragment", "------middle paragraph-----setSpan:" + spanStart + " " + mLastEnter + "/" + tmpFix + " " + spanEnd);
                contentEditText.getEditableText().setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (tmpFix < spanEnd) {
                    //下一段落开头还有换行时，起点右移
                    if ('\n' == contentEditText.getEditableText().charAt(tmpFix)) {
                        NoteLog.d("EditWidgetFragment", "-----exist extra enter, shift right------");
                        mNextEnter = tmpFix;
                    }
                    contentEditText.getEditableText().setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            //清除段落格式，同时清除复选框格式
            cleanSelectionCheckbox(start, end);
            //清理段落后刷新编辑框
            refreshEditText();
          }
        } catch (Exception e) {
          NoteLog.d("EditWidgetFragment", "---clearCurrentParagraphSpan Exception---" + e);
          e.printStackTrace();
        }
    }
}
