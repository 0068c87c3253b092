/*
 * An edit view variant filled from the view_sd_graffiti layout: initialize stacks children
 * vertically and inflates that layout with this view as its root, so the layout's views become
 * direct children here.
 */
package com.android.notes.tuya.editnote.selfdev;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.tuya.editnote.EditTuyaView;

public class SDGraffitiView extends EditTuyaView {

    public SDGraffitiView(
            Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SDGraffitiView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.view_sd_graffiti, this);
    }

}
