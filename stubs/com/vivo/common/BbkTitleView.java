package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor framework's title bar: a left button, a centred title and a right
 * button in a row, with a divider line below. Both buttons start hidden. Two icon views
 * (RIGHT_ICON_FIRST, RIGHT_ICON_SEC) stand left of the right button, hidden until shown; each
 * shows a word instead of its icon once it is given one. The row has a fixed height.
 */
public class BbkTitleView extends LinearLayout {

    public static final int RIGHT_ICON_FIRST = 0;
    public static final int RIGHT_ICON_SEC = 1;

    private final ImageView[] iconViews = new ImageView[2];
    private final TextView[] iconTexts = new TextView[2];

    private final Button leftButton;
    private final TextView centerView;
    private final Button rightButton;
    private final View divider;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        leftButton.setVisibility(GONE);
        centerView = new TextView(context);
        centerView.setGravity(Gravity.CENTER);
        centerView.setSingleLine(true);
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        row.addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(centerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        for (int i = 0; i < iconViews.length; i++) {
            iconViews[i] = new ImageView(context);
            iconViews[i].setVisibility(GONE);
            row.addView(iconViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            iconTexts[i] = new TextView(context);
            iconTexts[i].setVisibility(GONE);
            row.addView(iconTexts[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        row.addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // a title bar keeps one height whichever of its buttons show
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density)));
        divider = new View(context);
        divider.setBackgroundColor(0x1f000000);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getCenterView() {
        return centerView;
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    /** The left button becomes a text button: its icon goes. */
    public void setLeftButtonText(CharSequence text) {
        leftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        leftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(GONE);
    }

    /** The left button becomes an icon button (0: no icon): its text goes. */
    public void setLeftButtonIcon(int resId) {
        leftButton.setText(null);
        leftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** An icon on the right button; 0 takes the icon away. */
    public void setRightButtonIcon(int resId) {
        rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Lays the right button out as an icon button: no minimum size. */
    public void initRightIconButton() {
        rightButton.setMinWidth(0);
        rightButton.setMinimumWidth(0);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /** Clicks on the title text. */
    public void setOnTitleClickListener(OnClickListener listener) {
        centerView.setOnClickListener(listener);
    }

    public void setIconViewDrawableRes(int which, int resId) {
        iconViews[which].setImageResource(resId);
    }

    public void setIconViewVisible(int which, boolean visible) {
        boolean word = iconTexts[which].length() > 0;
        iconViews[which].setVisibility(visible && !word ? VISIBLE : GONE);
        iconTexts[which].setVisibility(visible && word ? VISIBLE : GONE);
    }

    public void setIconViewText(int which, CharSequence text) {
        iconTexts[which].setText(text);
    }

    public void setIconViewTextColor(int which, int color) {
        iconTexts[which].setTextColor(color);
    }

    public void setIconViewOnClickListner(int which, OnClickListener listener) {
        iconViews[which].setOnClickListener(listener);
        iconTexts[which].setOnClickListener(listener);
    }

    public void showDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }
}
