/*
 * Wraps a PopupWindow around a content view given to its Builder. The window is created in the
 * constructor, so build needs a non-null context and content view. Closing through the optional
 * close button, an outside touch or dismiss all pass through one PopupWindow listener, which
 * forwards to the DismissCallback if one is set. After destroy the window reference is null:
 * dismiss and showAsDropDown do nothing, and isShowing returns false.
 */
package com.android.notes.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;

import com.android.notes.common.R;

public final class BubblePopupWindowManager {

    private Context context;
    private int bgColor;
    private View windowView;
    private int showLocation;
    private PopupWindow popupWindow;
    private DismissCallback dismissListener;
    private boolean touchable;

    private BubblePopupWindowManager(Builder builder) {
        this.context = builder.mContext;
        this.windowView = builder.mWindowView;
        this.bgColor = builder.mBgColor;
        this.showLocation = builder.mShowLocation;
        this.touchable = builder.mIsTouchable;

        // init
        initPopupWindow();
    }


    /**
     * PRIVATE METHOD
     */

    private void initPopupWindow() {
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(windowView);
        // A transparent background drawable is set so that only the content view's own shape and
        // background are visible.
        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.color.transparent, null));
        // The callback field is read at dismiss time, so a listener set after build still receives
        // the dismissal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(this.touchable);
        // The close button is optional; content without it can be closed only by an outside touch
        // or by dismiss.
        ImageView settingTipCloseBtn = windowView.findViewById(R.id.bubble_close);
        if (settingTipCloseBtn != null) {
            settingTipCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        }
    }


    /**
     * PUBLIC METHOD
     */

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void destroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Dropping the reference turns every later call into a no-op and makes getPopupWindow
            // return null.
            popupWindow = null;
        }
    }

    public void setDismissListener(DismissCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * x and height are forwarded as the horizontal and vertical offsets from the anchor view's
     * bottom-left corner.
     */
    public void showAsDropDown(View parent, int x, int height){
        if(popupWindow != null) {
            this.popupWindow.showAsDropDown(parent, x, height);
        }
    }

    public static class Builder {
        private View mWindowView;
        private Context mContext;
        private int mBgColor;
        private boolean mIsTouchable;
        private int mShowLocation;


        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setContentView(View mWindowView) {
            this.mWindowView = mWindowView;
            return this;
        }

        public Builder setBackgroundColor(int mBgColor) {
            this.mBgColor = mBgColor;
            return this;
        }

        public Builder setArrowGravity(int location) {
            this.mShowLocation = location;
            return this;
        }

        public Builder setOutsideTouchable(boolean isTouchable) {
            this.mIsTouchable = isTouchable;
            return this;
        }

        public BubblePopupWindowManager build() {
            return new BubblePopupWindowManager(this);
        }
    }

    public interface DismissCallback { void onDismiss(); }
}
