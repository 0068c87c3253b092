package com.torviria.widget.dialog;

/**
 * One entry of a dialog's choice list: its text and whether it is the selected one.
 */
public class i_2 {
    private CharSequence text;
    private boolean selected;

    /** Sets the text. */
    public i_2 k(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Sets whether the entry is selected. */
    public i_2 j(boolean selected) {
        this.selected = selected;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return text == null ? "" : text.toString();
    }
}
