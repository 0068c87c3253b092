package com.android.notes.widget.ai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.notes.R;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.LogUtils2;

import theme.ThemeColorManager;

public class AICreationInputBox extends AIInputEditText {
    /**
     * SRC_ATOP filter in the theme color, applied to tag icons. It is built at construction and
     * rebuilt only by refreshColorFilter.
     */
    private PorterDuffColorFilter colorFilter;
    private TextPaint hintPaint = new TextPaint();
    /**
     * One tag view shared by every buildTagView call until clearTagView drops it; each call
     * overwrites its title and, when given, its icon.
     */
    private AICommandTagView tagView;

    public interface ActionModeChangeListener {
    }

    public AICreationInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupActionModeCallback();
        this.colorFilter = new PorterDuffColorFilter(ThemeColorManager.getInstance().getThemeColor(true), PorterDuff.Mode.SRC_ATOP);
        FontUtils.applyFontWithPath(this.hintPaint, FontUtils.FontWeight.OOS4_W400, false, FontUtils.getDefaultFontPath());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = AICreationInputBox.this.getText().toString();
                // When the text is exactly the marker, the box stays one line tall; any other
                // text, empty included, allows three. Comparing first avoids the relayout
                // setMaxLines requests when the limit is already right.
                int maxLines = "\u200b".equals(text) ? 1 : 3;
                if (AICreationInputBox.this.getMaxLines() != maxLines) {
                    AICreationInputBox.this.setMaxLines(maxLines);
                }
            }
        });
    }

    private void setupActionModeCallback() {
        // Returning true from create and prepare without touching the menu, and false for clicks,
        // lets both the selection and the insertion action modes start with the framework's
        // default items.
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        setCustomInsertionActionModeCallback(callback);
        setCustomSelectionActionModeCallback(callback);
    }

    /**
     * Finds the CommandTagSpans overlapping start to end and puts the cursor at the end of the
     * first one; if none is found the selection stays as it is. setSelection calls
     * onSelectionChanged again with the new position.
     */
    private void moveCursorPastSpan(int start, int end) {
        Editable text = getEditableText();
        BaseAICreatePanel.CommandTagSpan[] spans = text.getSpans(start, end, BaseAICreatePanel.CommandTagSpan.class);
        int position = -1;
        if (spans.length > 0) {
            position = text.getSpanEnd(spans[0]);
        }
        if (position != -1) {
            setSelection(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs only when the text is exactly the marker. The hint is drawn at the cursor's x on
        // the text baseline in the secondary color, using a copy of the text paint so the box's
        // own paint is left untouched.
        if ("\u200b".equals(getText().toString())) {
            this.hintPaint.set(getPaint());
            this.hintPaint.setColor(getContext().getResources().getColor(R.color.ai_color_text_secondary, null));
            float currentX = getLayout().getPrimaryHorizontal(getSelectionStart());
            // On devices with variable fonts the hint gets the W400 typeface and is drawn whole,
            // with no ellipsizing or RTL alignment, and drawing ends here.
            if (DeviceUtils3.supportsVariableFont()) {
                TextPaint textPaint = this.hintPaint;
                Typeface typefaceForPaint = FontUtils.getTypefaceForPaint(this.hintPaint, FontUtils.getDefaultFontPath(), FontUtils.FontWeight.OOS4_W400, false, false);
                textPaint.setTypeface(typefaceForPaint);
                this.hintPaint.setColor(getContext().getResources().getColor(R.color.ai_color_text_secondary, null));
                canvas.drawText(getHint().toString(), currentX, getBaseline(), this.hintPaint);
                return;
            }
            float currentX2 = getLayout().getPrimaryHorizontal(getSelectionStart());
            // An x of 0 puts the hint at the line start, so the position after the first
            // character, the marker, is used instead.
            if (currentX2 == 0.0f) {
                currentX2 = getLayout().getPrimaryHorizontal(1);
            }
            float x = currentX2;
            float width = getWidth();
            float x2 = currentX2 - getPaddingEnd();
            // In RTL text the hint is right-aligned to end at x, so its room is x minus the end
            // padding. In LTR text it starts at x and gets the view width minus x and the end
            // padding: width 600, x 40 and padding 20 leave 540px before the hint is ellipsized.
            if (getLayout().isRtlCharAt(0)) {
                this.hintPaint.setTextAlign(Paint.Align.RIGHT);
                width = x2;
            } else {
                width = (width - currentX2) - getPaddingEnd();
                this.hintPaint.setTextAlign(Paint.Align.LEFT);
            }
            String ellipsize = TextUtils.ellipsize(getHint().toString(), this.hintPaint, width, TextUtils.TruncateAt.END).toString();
            canvas.drawText(ellipsize, x, getBaseline(), this.hintPaint);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // If the character at the selection end is the marker, the cursor jumps past a tag span
        // covering that one character. Otherwise, if the marker appears anywhere in the text, the
        // cursor skips past any span inside the selection.
        if (NotesUtils.isTextAt(getText(), selEnd, "\u200b")) {
            moveCursorPastSpan(selEnd, selEnd + 1);
        } else if (getText().toString().contains("\u200b")) {
            moveCursorPastSpan(selStart, selEnd);
        }
    }

    public AICommandTagView buildTagView(String title, Drawable icon) {
        if (this.tagView == null) {
            this.tagView = new AICommandTagView(getContext());
        }
        // A null icon leaves the reused view's previous icon in place. A non-null icon gets the
        // theme filter set on the passed drawable itself.
        if (icon != null) {
            icon.setColorFilter(this.colorFilter);
            this.tagView.leadingIcon.setImageDrawable(icon);
        }
        this.tagView.leadingText.setText(title);
        // With MeasureSpec.AT_MOST the tag sizes itself up to 1000px each way.
        // The layout at the origin gives it bounds without attaching it to a window.
        this.tagView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        this.tagView.layout(0, 0, this.tagView.getMeasuredWidth(), this.tagView.getMeasuredHeight());
        return this.tagView;
    }

    public void setOnActionModeChangeListener(ActionModeChangeListener listener) {
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        LogUtils2.debug("AICreationInputBox", "startActionMode: onStartActionModeListener=" + ((Object) null));
        return super.startActionMode(callback, type);
    }

    public void clearTagView() {
        // With the reference gone, the next buildTagView inflates a new AICommandTagView, whose
        // background reads the current theme color.
        this.tagView = null;
    }

    public void refreshColorFilter() {
        // Only icons tinted by later buildTagView calls get the new filter; an icon tinted earlier
        // keeps the old one.
        this.colorFilter = new PorterDuffColorFilter(ThemeColorManager.getInstance().getThemeColor(true), PorterDuff.Mode.SRC_ATOP);
    }
}
