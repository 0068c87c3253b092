/*
 * A settings row with its own layout whose top icon passes taps to a listener supplied from
 * outside, then stores a flag that the note-change entry was clicked. The layout is chosen in the
 * constructor, and the icon and title views are looked up again on every bind. The listener can be
 * set before or after binding, because the icon's handler reads the field only when tapped.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.NotesUtils;

public class EditNoteChangePreference extends Preference {
    public Context context;
    private ImageView iconView;
    private TextView titleView;
    /**
     * Applied to the whole row on each bind; the code shown never changes it from VISIBLE.
     */
    private int visibility = View.VISIBLE;
    private View itemView;
    private View.OnClickListener clickListener;

    public EditNoteChangePreference(Context context) {
        this(context, null);
    }

    public EditNoteChangePreference(Context context, AttributeSet attr) {
        super(context, attr);
        setLayoutResource(R.layout.preference_item_note_change);
        this.context = context;
    }

    public void setIconClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        itemView.setVisibility(visibility);
        iconView = (ImageView) itemView.findViewById(R.id.top_icon);
        titleView = (TextView) itemView.findViewById(R.id.note_tip_title);

        // With no listener set, a tap does nothing and the clicked flag is not stored.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onClick(v);
                    // Runs only after the listener returns, so if the listener throws, the flag is
                    // not saved.
                    NotesUtils.setEditNoteChangeClicked(NotesApplication.getInstance().getApplicationContext(), true);
                }
            }
        });
    }
}
