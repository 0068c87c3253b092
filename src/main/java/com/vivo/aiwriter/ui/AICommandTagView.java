/*
 * Chip view for a command, inflated from a layout that holds a real tag and a "fake" tag over it.
 * To switch between them, callers set setIsAnimating and feed the same animated value from 0 to 1
 * into setViewAlpha and setViewScale: the real tag fades in and grows while the fake one fades out
 * and shrinks. getVisibleWidth reports how much horizontal room the chip needs. While animating,
 * that is the wider of the two layouts.
 */
package com.vivo.aiwriter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.aiwriter.R;

import util.DensityUtils;
import utils.DeviceUtil2;

public class AICommandTagView extends LinearLayout {
    public LinearLayout tagLayout;
    public ImageView tagIcon;
    public TextView tagContent;
    public ImageView tagArrow;
    public LinearLayout fakeTagLayout;
    public ImageView fakeTagIcon;
    public TextView fakeTagContent;
    /**
     * True while a switch animation runs. It makes getVisibleWidth cover both layouts so the chip
     * is not clipped mid-change.
     */
    public boolean animating = false;

    public AICommandTagView(Context context) {
        super(context);
        View.inflate(getContext(), R.layout.ai_cmd_tag_view_layout, this);

        View aiItemContentLl = findViewById(R.id.ai_item_content_ll);
        tagLayout = findViewById(R.id.ai_cmd_tag_layout);
        fakeTagLayout = findViewById(R.id.fake_ai_cmd_tag_layout);
        tagIcon = findViewById(R.id.ai_cmd_tag_icon);
        tagContent = findViewById(R.id.ai_cmd_tag_content);
        TextView mockHint = findViewById(R.id.ai_cmd_tag_mock_hint);
        fakeTagIcon = findViewById(R.id.fake_ai_cmd_tag_icon);
        fakeTagContent = findViewById(R.id.fake_ai_cmd_tag_content);
        tagArrow = findViewById(R.id.ai_cmd_tag_arrow);

        // In the new UI style, the content row is fixed at 20dp tall, the fake tag starts fully
        // transparent and the arrow is shown.
        if (DeviceUtil2.isNewUiStyle()) {
            ViewGroup.LayoutParams layoutParams = aiItemContentLl.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 20);
            aiItemContentLl.setLayoutParams(layoutParams);

            fakeTagLayout.setAlpha(0f);
            tagArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * 获取视图的可见宽度
     */
    public int getVisibleWidth() {
        int width = 0;
        if (animating) {
            // A 6dp gap is added after the tag. For example, at density 3 with tags of 100px and
            // 140px, the result is 140 + 18 = 158px.
            width = Math.max(fakeTagLayout.getWidth(), tagLayout.getWidth()) + DensityUtils.dp2px(getContext(), 6);
        } else {
            width = tagLayout.getWidth() + DensityUtils.dp2px(getContext(), 6);
        }
        return width;
    }

    public void setIsAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * 设置视图的透明度
     */
    public void setViewAlpha(float animatedValue) {
        // At 0 only the fake tag is visible and at 1 only the real tag. At 0.5 both are half
        // transparent.
        fakeTagLayout.setAlpha(1 - animatedValue);
        tagLayout.setAlpha(animatedValue);
    }

    /**
     * 设置视图的缩放比例
     */
    public void setViewScale(float animatedValue) {
        tagLayout.setScaleX(animatedValue);
        tagLayout.setScaleY(animatedValue);
        // The fake tag shrinks as the real one grows, so their scales always sum to 1.
        fakeTagLayout.setScaleX(1 - animatedValue);
        fakeTagLayout.setScaleY(1 - animatedValue);
    }
}
