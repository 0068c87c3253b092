/*
 * An edit view variant filled from the view_td_graffiti layout: initialize sets vertical
 * orientation and inflates that layout directly into this view, attaching its views as children.
 */
package com.android.notes.tuya.editnote.trilateraldev;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.tuya.editnote.EditTuyaView;

public class TDGraffitiView extends EditTuyaView {

    public TDGraffitiView( Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDGraffitiView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize( Context context ) {
        setOrientation( LinearLayout.VERTICAL );
        inflate(context, R.layout.view_td_graffiti,this);
    }

}
