/*
 * Compound input field. The constructor reads the hint, title, maximum length and limit message
 * from XML, and onFinishInflate inflates the inner layout and wires up the clear button, the
 * length filter and the text watcher. On each edit the watcher shows or hides the clear button and
 * the emoji prompt, and it notifies the listener only when its invalid flag differs from the
 * previous one. The accessors return null until onFinishInflate has run.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.torviria.widget.edittext.VEditText;

import filter.LengthLimitFilter;

public class NoteEditTextGroup extends LinearLayout {
    private VEditText editText;
    private TextView errorView;
    private ImageView clearButton;
    private String hint, title, limitMessage;
    private int maxLength;
    /**
     * The baseline for change detection. Because it starts at true, the first edit that computes
     * false notifies the listener.
     */
    private boolean lastInvalid = true;
    private View notesInputGroup;
    private ValidChangedListener validChangedListener;

    public NoteEditTextGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NoteEditTextGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.NoteEditTextGroup);
        // 依次读取 hint、title、maxLength、limitMessage 属性
        hint = ta.getString(2);
        title = ta.getString(1);
        maxLength = ta.getInteger(3, 0);
        // The attribute at index 4 is a format string filled in with maxLength. If it is absent,
        // String.format receives null and throws.
        limitMessage = String.format(ta.getString(4), maxLength);
        ta.recycle();
    }

    private void clearInput(View v) {
        // Clearing goes through setText, so the watcher runs, which hides the clear button and the
        // prompt.
        editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public View getNotesInputGroup() {
        return notesInputGroup;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.notes_view_language_input, this);
        notesInputGroup = findViewById(R.id.layout_input_container);
        editText = findViewById(R.id.input_edit_text);
        errorView = findViewById(R.id.error_view);
        clearButton = findViewById(R.id.common_input_clear);
        if (StaticUtils.isNeedModifyBarrierFreeColor(getContext())) {
            clearButton.setImageDrawable(getContext().getDrawable(R.drawable.vd_close_bold_dark));
        }
        clearButton.setOnClickListener(view -> clearInput(view));
        editText.setVbackgroundStrokeColor(ResourceUtils.getColor(R.color.color_input_bg));
        editText.addTextChangedListener(textWatcher);
        editText.setHint(hint);
        if (DeviceTypeChecker.needCustomHighlightColor()) {
            editText.setHighlightColor(ResourceUtils.getColor(R.color.color_highlight));
        }
        // A length filter is installed only when maxLength is positive. Its callback shows
        // limitMessage in the error view while the input is over the limit, and hides it
        // otherwise.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new LengthLimitFilter(getContext(), maxLength, limitMessage,
                    isOverLimit -> {
                        String msg = isOverLimit ? limitMessage : "";
                        errorView.setText(msg);
                        errorView.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
                    })});
        }
    }

    /**
     * Lets callers reset the baseline that the watcher compares against, which decides whether the
     * result of the next edit counts as a change.
     */
    public void setLastCheckInvalid(boolean lastCheckInvalid) {
        this.lastInvalid = lastCheckInvalid;
    }

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            String text = s.toString();
            boolean invalid = false;
            String promptText = "";
            // Blank or whitespace-only text hides the clear button and counts as valid. When
            // truncateAtEmoji returns null, the text is flagged invalid with no prompt. Any other
            // result keeps the text valid but shows the no-emoji prompt.
            if (TextUtils.isEmpty(text.trim())) {
                clearButton.setVisibility(GONE);
            } else if (FileUtils.truncateAtEmoji(text) == null) {
                clearButton.setVisibility(VISIBLE);
                invalid = true;
            } else {
                clearButton.setVisibility(VISIBLE);
                promptText = getContext().getString(R.string.common_notes_editor_not_contain_emoji);
            }
            errorView.setText(promptText);
            errorView.setVisibility(TextUtils.isEmpty(promptText) ? GONE : VISIBLE);
            // The listener receives the invalid flag itself, and only when it changes. Typing
            // whitespace into a fresh field turns true into false and fires once; more whitespace
            // fires nothing.
            if (validChangedListener != null && lastInvalid != invalid) {
                validChangedListener.onValidChanged(invalid);
            }
            lastInvalid = invalid;
        }
    };

    public void setValidChangedListener(ValidChangedListener listener) {
        this.validChangedListener = listener;
    }

    public interface ValidChangedListener {
        void onValidChanged(boolean isValid);
    }
}
