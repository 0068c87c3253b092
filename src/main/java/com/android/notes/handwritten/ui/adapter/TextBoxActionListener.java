package com.android.notes.handwritten.ui.adapter;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;

/**
 * What the pictures and text boxes of a page tell the page's adapter about their data: a picture
 * tapped (or whose file went missing), selected or let go; a text box opened or closed for typing.
 */
public interface TextBoxActionListener {
    void onItemClick(HandwrittenDataBean data);

    void onSelected(HandwrittenDataBean data);

    void onDeselected(HandwrittenDataBean data);

    void onEditStart(HandwrittenDataBean data);

    void onEditEnd(HandwrittenDataBean data);
}
