/*
 * EditTuyaView subclass for the photo preview that supplies its own content through initialize: it
 * lays itself out vertically and inflates the OCR preview doodle layout as its children.
 */
package com.android.notes.ocrfeatures.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.tuya.editnote.EditTuyaView;

public class PhotoTuyaView extends EditTuyaView {


    public PhotoTuyaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoTuyaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Passing this as the root attaches the inflated views directly to this layout.
        LinearLayout.inflate(context , R.layout.ocr_preview_tuya , this);

    }

}
