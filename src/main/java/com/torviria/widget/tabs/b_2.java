package com.torviria.widget.tabs;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A custom tab item view: the tab layout reaches its icon and text through it.
 */
public interface b_2 {
    ImageView getIconView();

    TextView getTextView();

    void setText(CharSequence text);
}
