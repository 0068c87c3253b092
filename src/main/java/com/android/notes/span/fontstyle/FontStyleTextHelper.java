package com.android.notes.span.fontstyle;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The font-style markers of an edited text: a text made of markers alone holds no content, and
 * after a user edit the style groups around the markers are built again.
 */
public final class FontStyleTextHelper {
    private FontStyleTextHelper() {
    }

    /** True when the text is not empty and holds nothing but font-style markers. */
    public static boolean isStyleOnly(Editable text) {
        return text != null && text.length() > 0
                && FontStyleSpanHelper.getTextWithoutMarkers(text, 0, text.length()).length() == 0;
    }

    /**
     * Builds the text's style groups again after a user edit; the watcher is taken off the text
     * meanwhile so the rebuild is not taken for another edit. previous is the text before the edit.
     */
    public static void restoreStyles(EditText editText, CharSequence previous, TextWatcher watcher) {
        if (editText == null || previous == null || FontStyleSpanHelper.isInNoUserChangeTextProcess()) {
            return;
        }
        Editable text = editText.getText();
        if (text == null || text.getSpans(0, text.length(), WrapperSymbolSpan.class).length == 0) {
            return;
        }
        editText.removeTextChangedListener(watcher);
        FontStyleSpanHelper.rebuildFontStyleGroups(editText, 0, text.length());
        editText.addTextChangedListener(watcher);
    }
}
