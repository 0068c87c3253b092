/*
 * Shows a tip bubble as a PopupWindow beside an anchor view, configured through its Builder. show
 * creates a new window each time and shows it invisibly at a fixed spot. It then posts
 * layoutAndAnimate, which, once the content has real sizes, moves the window above or below the
 * anchor with the arrow centred on it and fades it in. The content view is looked up for a close
 * button, title, category icon, detail text, arrow and card by id.
 */
package com.android.notes.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.vivo.connect.R;

public final class BubblePopupWindow {

    /**
     * Null until show passes the attach check; each later show replaces it with a new window.
     */
    private PopupWindow mPopupWindow;
    private View mContentView;
    private View mAnchorView;
    private View mCurrentPageRootView;
    private int mGravity;
    private int offsetY;
    private String mTag;
    private String text;
    private int imgLeftId;
    private Drawable leftDrawable;
    private String detailText;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private BubblePopupWindow(BubblePopupWindow.Builder builder) {
        mContentView = builder.mContentView;
        mGravity = builder.mGravity;
        mCurrentPageRootView = builder.mCurrentPageRootView;
        mAnchorView = builder.mAnchor;
        offsetY = builder.offsetY;
        text = builder.text;
        imgLeftId = builder.imgLeftId;
        mOnDismissListener = builder.mOnDismissListener;
        leftDrawable = builder.leftDrawable;
        detailText = builder.detailText;
        mTag = builder.mTag;
    }


    /**
     * PUBLIC METHOD
     */

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getCurrentPageRootView() {
        return mCurrentPageRootView;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isShowing() {
        // False until show has created the window.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void show() {
        // An anchor that is not attached makes show return without creating a window, so isShowing
        // stays false.
        if (!mAnchorView.isAttachedToWindow()) {
            LogUtils2.debug("BubblePopupWindowManage", "show() called  mAnchorView not attach");
            return;
        }
        if (mContentView != null) {
            // A view that already has a parent cannot become a PopupWindow's content, so it is
            // detached from any earlier parent first.
            ViewParent parent = mContentView.getParent();
            if (parent != null && parent instanceof ViewGroup){
                LogUtils2.debug("BubblePopupWindowManage", "show() called  mContentView has parent");
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        createPopupWindow();
        // Hidden so the placeholder position passed to showAtLocation is never seen before
        // layoutAndAnimate moves the window.
        mContentView.setVisibility(View.INVISIBLE);
        mPopupWindow.showAtLocation(mAnchorView, Gravity.START | Gravity.TOP, 150, 200);
        // Posting defers placement until after the content has been measured and laid out, so
        // getWidth and getHeight are no longer 0.
        mContentView.post(this::layoutAndAnimate);
    }


    /**
     * PRIVATE METHOD
     */

    private void createPopupWindow() {
        mPopupWindow = new PopupWindow(
                mContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Outside taps dismiss the window only when a dismiss listener was supplied. Otherwise the
        // close button is the only way to dismiss it.
        if (mOnDismissListener != null) {
            mPopupWindow.setOnDismissListener(mOnDismissListener);
            mPopupWindow.setOutsideTouchable(true);
        } else {
            mPopupWindow.setOutsideTouchable(false);
        }


        ImageView ivClose = mContentView.findViewById(com.android.notes.R.id.bubbleClose);
        TextView tvMsg = mContentView.findViewById(com.android.notes.R.id.titleTip);
        tvMsg.setText(text);
        ImageView leftView = mContentView.findViewById(com.android.notes.R.id.ivCategory);
        // The category icon is shown only when an id was set; otherwise it keeps the visibility
        // from its layout.
        if (imgLeftId != 0) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setBackground(mContentView.getContext().getDrawable(imgLeftId));
        }

        // Null and empty detail text both leave the detail line in its layout-defined state.
        if (!TextUtils.isEmpty(detailText)) {
            TextView tvDetail = mContentView.findViewById(com.android.notes.R.id.describeTip);
            tvDetail.setText(detailText);
            tvDetail.setVisibility(View.VISIBLE);
        }

        ivClose.setOnClickListener(this::onCloseClick);
    }


    private void onCloseClick(View view) {
        mPopupWindow.dismiss();
    }


    private void layoutAndAnimate() {
        int[] anchorLocation = new int[2];
        // Window coordinates are used so the x and y below match the coordinates that update
        // expects.
        mAnchorView.getLocationInWindow(anchorLocation);
        View triangle = mContentView.findViewById(com.android.notes.R.id.triangle_up);
        // 获取当前界面根view 在屏幕上的位置
        int[] location = new int[2];
        mCurrentPageRootView.getLocationOnScreen(location);

        // Centres the arrow on the anchor. For example, with anchor x 300, anchor width 100, arrow
        // x 40 and arrow width 20: 300 - 40 + (100 - 20) / 2 = 300.
        int x = (int)(anchorLocation[0] - triangle.getX() + (mAnchorView.getWidth() - triangle.getWidth()) / 2);
        // The arrow overlaps the anchor by 12 dp plus the builder's Y offset.
        int offset = DisplayUtils.dpToPx(12) + offsetY;

        mPopupWindow.setAnimationStyle(com.android.notes.R.style.bubblePopDownAndUpAnimation);
        // Only Gravity.TOP places the bubble above the anchor. Any other gravity, including the
        // builder's default 0, places it below.
        if (mGravity == Gravity.TOP) {
            mPopupWindow.update(
                    x,
                    anchorLocation[1] - mContentView.getHeight() + offset,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        } else {
            mPopupWindow.update(
                    x,
                    anchorLocation[1] + mAnchorView.getHeight() - offset,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        // 如果弹窗大于当前根布局宽度
        if (mContentView.getWidth() > mCurrentPageRootView.getWidth()) {
            // Only a bubble wider than the page root gets its arrow and card margins recentred on
            // the root's width.
            adjustArrowMargin(mContentView);
        }

        mContentView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mAnchorView.getContext(), com.android.notes.R.anim.canvas_insert_anim);
        mContentView.startAnimation(animation);

        // The card id comes from the imported R class, while the other ids use the notes R class.
        CardView contentCard = mContentView.findViewById(R.id.content);
        contentCard.setTranslationZ(12F);
        contentCard.setCardElevation(18F);
        // Outline shadow colours need API 28, so older devices keep the default shadow colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            contentCard.setOutlineAmbientShadowColor(Color.parseColor("#4c000000"));
            contentCard.setOutlineSpotShadowColor(Color.parseColor("#72a10000"));
        }
    }

    private void adjustArrowMargin(View mContentView) {
        View mIvArrow = mContentView.findViewById(com.android.notes.R.id.triangle_up);
        View mContent = mContentView.findViewById(R.id.content);
        // Returns silently if either view is missing or not in a RelativeLayout; the bubble then
        // keeps its layout-defined margins.
        if (mIvArrow == null || mContent == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParamArrow = mIvArrow.getLayoutParams();
        ViewGroup.LayoutParams layoutParamContent = mContent.getLayoutParams();

        if (layoutParamArrow == null || !(layoutParamArrow instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        if (layoutParamContent == null || !(layoutParamContent instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)layoutParamArrow;
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)layoutParamContent;

        int mParentWidth = mCurrentPageRootView.getWidth();
        arrowParams.addRule(RelativeLayout.ALIGN_END, com.android.notes.R.id.mContent);
        // Example with explicit widths: a root of 1080, a card of 1200 and an arrow of 40 give an
        // arrow end margin of (1080 - 1200 + 40) / 2 = -40. The card's margin is (1080 - 1200) / 2
        // = -60.
        arrowParams.setMarginEnd((mParentWidth - contentParams.width + layoutParamArrow.width) / 2);
        mIvArrow.setLayoutParams(arrowParams);

        contentParams.addRule(RelativeLayout.ALIGN_END, com.android.notes.R.id.mContent);
        contentParams.setMarginEnd((mParentWidth - contentParams.width) / 2);
        mContent.setLayoutParams(contentParams);
    }

    /**
     * Every setter is optional, but show needs the anchor, content and root views, and build()
     * checks none of them.
     */
    public static class Builder {
        private View mContentView;
        private View mAnchor;
        private int mGravity;
        private View mCurrentPageRootView;
        private PopupWindow.OnDismissListener mOnDismissListener;
        private String mTag;
        private int offsetY;
        private String text;
        private int imgLeftId;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }
        private String detailText;
        private Drawable leftDrawable;


        public Builder() {}

        public Builder setAnchorView(View view) {
            mAnchor = view;
            return this;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setLeftImgId(int id) {
            imgLeftId = id;
            return this;
        }


        public Builder setCurrentPageRootView(View view) {
            mCurrentPageRootView = view;
            return this;
        }

        /**
         * Compared only against Gravity.TOP when the bubble is positioned.
         */
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            this.mOnDismissListener = onDismissListener;
            return this;
        }

        // 设置tag
        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        // 设置 Y 方向的偏移值
        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setLeftCompoundDrawables(Drawable leftDrawable) {
            this.leftDrawable = leftDrawable;
            return this;
        }

        public BubblePopupWindow build() {
            return new BubblePopupWindow(this);
        }
    }
}
