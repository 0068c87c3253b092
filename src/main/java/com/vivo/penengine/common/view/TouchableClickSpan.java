/*
 * A clickable text span that switches between a default and a pressed pair of text and background
 * colors. A movement method flips the pressed flag through setTouching and then redraws the text.
 */
package com.vivo.penengine.common.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TouchableClickSpan extends ClickableSpan {

    //默认文字颜色
    private int mTextColorDefault = 0;
    //按下时文字颜色
    private int mTextColorTouching = 0;
    //默认背景颜色
    private int mBgColorDefault = 0;
    //按下时背景颜色
    private int mBgColorTouching = 0;
    //是否被按下
    private boolean mTouching = false;

    protected void setTextColor(int textColor) {
        this.mTextColorDefault = textColor;
        this.mTextColorTouching = textColor;
    }

    protected void setTextColor(int textColorDefault, int textColorTouching) {
        this.mTextColorDefault = textColorDefault;
        this.mTextColorTouching = textColorTouching;
    }

    protected void setBgColor(int bgColorDefault, int bgColorTouching) {
        this.mBgColorDefault = bgColorDefault;
        this.mBgColorTouching = bgColorTouching;
    }

    protected void setBgColorTouching(int bgColorTouching) {
        // A default background of 0 is fully transparent, so only the pressed state shows a
        // background.
        this.mBgColorDefault = 0;
        this.mBgColorTouching = bgColorTouching;
    }

    /**
     * Returns whether the flag changed, so callers can skip a redraw when it did not.
     */
    public boolean setTouching(boolean touching) {
        if (touching != this.mTouching) {
            this.mTouching = touching;
            return true;
        }
        return false;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setColor(mTouching ? mTextColorTouching : mTextColorDefault);
        ds.bgColor = mTouching ? mBgColorTouching : mBgColorDefault;
        ds.setUnderlineText(false);
    }

}
