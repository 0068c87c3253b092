/*
 * Title field that reports text changes to a TextChangedListener and strips line breaks from
 * pasted text. Keyboard input passes through one NotesInputConnection wrapper, created in the
 * constructor and pointed at a fresh EditText connection each time the keyboard attaches, so a
 * backspace listener set once carries over. Paste is handled in onTextContextMenuItem by handing
 * the cleaned text to the listener rather than inserting it here; all other menu actions go to
 * EditText.
 */
package com.android.notes.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;

public class TitleEditText extends EditText {
    private Context context;
    private TextChangedListener textListener;
    private ClipboardManager clipboardManager;
    private NotesInputConnection keyboardConnection;
    private Toast toast = null;

    public TitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The clipboard service and the toast below are obtained from the application context
        // rather than the one passed in.
        this.context = context.getApplicationContext();
        this.keyboardConnection = new NotesInputConnection(null, true);

        clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == toast) {
            new Toast(this.context);
            toast = Toast.makeText(this.context, R.string.edit_title_reach_max_words, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (textListener != null) {
            // Reports the changed range first, with no source or inserted text; the has-text
            // callback follows.
            textListener.onTextChanged2(start, count, null, null);
        }
        if (textListener != null) {
            // Text that StaticUtils.isBlankSequence treats as blank is reported as having no text.
            if (!StaticUtils.isBlankSequence(text)) {
                textListener.onHasTextChanged(true);
            } else {
                textListener.onHasTextChanged(false);
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each call wraps the new connection from EditText in the same wrapper, keeping its
        // backspace listener.
        keyboardConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return keyboardConnection;
    }

    public void setKeyboardLisetener(NotesInputConnection.OnBackspaceListener l) {
        keyboardConnection.setBackspaceListener(l);
    }

    /** The editor goes: the title lets go of its listeners. */
    public void destroy() {
        textListener = null;
        keyboardConnection = null;
    }

    public void setOnTextChangedListener(TextChangedListener l) {
        textListener = l;
    }

    /*
     * 粘贴由这里自行处理：去掉剪贴板文本中的换行后交给监听器插入，并返回true；
     * 其他菜单项交给系统处理
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        Logger.debug("TitleEditText", "--TITLE onTextContextMenuItem-- id:" + id
                + " selStart=" + selStart + " selEnd=" + selEnd);

        // A backward selection has start after end; swapping gives onPaste an ordered range, so 7
        // and 3 become 3 and 7.
        if (selStart > selEnd) {
            int temp = selEnd;
            selEnd = selStart;
            selStart = temp;
        }

        boolean ret = false;
        switch (id) {
            case android.R.id.paste:
                ClipData clip = clipboardManager.getPrimaryClip();
                if (null != clip) {
                    // Only the first clip item is used, converted to text.
                    String mClipText = clip.getItemAt(0)
                            .coerceToText(NotesApplication.getInstance()).toString();
                    Logger.billDebug("TitleEditText", "onTextContextMenuItem mClipText=" + mClipText);
                    // Only "\n" is removed: "ab\ncd" becomes "abcd", while "\r" characters stay.
                    String result = mClipText.replaceAll("\n","");
                    if (!TextUtils.isEmpty(result)) {
                        textListener.onPaste(selStart, selEnd, result);
                    }
                }
                // Returns true even when nothing was pasted, so the default paste never runs for
                // this field.
                ret = true;
                break;

            default:
                try {
                    // An exception from the default handling is printed and the method then
                    // returns false.
                    ret = super.onTextContextMenuItem(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return ret;
    }

    public interface TextChangedListener {
        void onHasTextChanged(boolean hasText);

        void onTextChanged2(int start, int count, String isFromUser, String inputText);


        void onPaste(int start, int endIndex, String clipText);
    }
}
