/*
 * Shows the text box tool's dynamic-area block. Its only managed view is the size label that
 * initViews looks up, and updateLayout toggles that label after running the base layout update.
 */
package com.android.notes.paintingkit.ui.toolbar.dynamicarea;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.ScreenUtils;

public class TextBoxStyleBlock extends BaseStyleBlock {
    private TextView penSizeLabel;

    public TextBoxStyleBlock(Context context) {
        super(context);
    }

    @Override
    public void updateLayout(int penType, boolean isChangeBoldRec) {
        super.updateLayout(penType, isChangeBoldRec);
        boolean isWideScreen = ScreenUtils.isWideScreen(mContext);
        // The label is hidden only on a narrow screen with a pen type other than 2. A wide screen
        // shows it for any type, and isChangeBoldRec does not affect it here.
        int visibility = !isWideScreen && penType != 2 ? View.GONE : View.VISIBLE;
        // Null until initViews runs, so the update is skipped before then.
        if (penSizeLabel != null) {
            penSizeLabel.setVisibility(visibility);
        }
    }

    @Override
    protected void initViews(View root) {
        penSizeLabel = findViewById(R.id.tv_dynamic_area_pen_size_label);
    }


    @Override
    public int getLayoutId() {
        return R.layout.paintingkit_dynamic_area_textbox;
    }


}
