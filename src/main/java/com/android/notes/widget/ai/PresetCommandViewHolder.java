/*
 * Holds the container, content layout, type icon and command text of one preset command row,
 * looked up once per inflated row.
 */
package com.android.notes.widget.ai;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.notes.R;
import com.android.notes.widget.SuggestHistoryCommandTextView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class PresetCommandViewHolder extends BaseViewHolder {
    public SuggestHistoryCommandTextView commandText;
    public ImageView icon;
    public RelativeLayout container;
    public LinearLayout contentLayout;

    /**
     * Each lookup yields null if the inflated layout lacks that id, so rows must use the matching
     * layout.
     */
    public PresetCommandViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.container);
        contentLayout = view.findViewById(R.id.content_layout);
        icon = view.findViewById(R.id.ic_type);
        commandText = view.findViewById(R.id.item_command_text);
    }
}
