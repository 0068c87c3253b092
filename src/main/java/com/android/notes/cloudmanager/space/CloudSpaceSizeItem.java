/*
 * A list row that inflates its layout into itself and shows a title, a size text and an optional
 * tip. Title and tip are passed as string resource ids and resolved through ResourceUtils, while
 * the size arrives as ready text. The size and tip setters also make their views visible each time
 * they fill them.
 */
package com.android.notes.cloudmanager.space;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.ResourceUtils;

public class CloudSpaceSizeItem extends FrameLayout {
    private TextView titleView;
    private TextView sizeView;
    private TextView tipView;
    private View rootView;
    private View.OnClickListener clickListener;

    public CloudSpaceSizeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudSpaceSizeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The listener goes on the inflated root, so a tap anywhere on the row triggers it.
        rootView.setOnClickListener(clickListener);

    }

    private void initView(Context context) {
        // With attachToRoot true, inflate returns this FrameLayout itself, so rootView is the row
        // and the layout's children become its children, which the findViewById calls below
        // search.
        rootView = LayoutInflater.from(context).inflate(R.layout.notes_cloudmanager_recycle_item, this, true);
        titleView = findViewById(R.id.cloudSpaceSizeTitleView);
        sizeView = findViewById(R.id.cloudSpaceSizeView);
        tipView = findViewById(R.id.cloudSpaceSizeTipView);
    }

    public void setTvSize(String size) {
        sizeView.setVisibility(View.VISIBLE);
        sizeView.setText(size);
    }

    public void setTvTip(int tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(ResourceUtils.getStringRes(tip));
    }

    public void setTvTitle(int title) {
        titleView.setText(ResourceUtils.getStringRes(title));
    }
}
