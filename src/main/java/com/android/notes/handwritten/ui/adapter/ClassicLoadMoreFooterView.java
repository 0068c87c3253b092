/*
 * A pull-to-load footer view that swaps its label, its two Lottie animations and a white panel as
 * the footer is dragged. The drag callback d compares the offset with triggerDistance: below it,
 * the pull-down text and pull-up animation show while the panel slides down and fades out; at or
 * past it, the pull-up text and pull-down animation show, the panel slides in and fades in, and
 * pullUp becomes true. reset and animateScrollUp return the views to rest. Child views are found
 * in onFinishInflate, so methods that touch them need inflation done first.
 */
package com.android.notes.handwritten.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.smartrefresh.footer.VClassicsFooter;

import refreshapi.RefreshFooter;
import refreshapi.RefreshHeader;
import refreshapi.RefreshLayout;

public class ClassicLoadMoreFooterView extends VClassicsFooter implements oi.c_2 {
    private LottieAnimationView pullUpAnimView;
    private LottieAnimationView pullDownAnimView;
    private TextView textView;
    /**
     * True while the last drag reached triggerDistance; cleared by reset, by r and by a drag below
     * the threshold.
     */
    private boolean pullUp = false;
    private View whiteView;
    private LinearLayout contentLayout;
    /**
     * Resting downward translation of the white panel where it sits hidden, 100dp once inflated.
     */
    private int whiteViewOffset = 0;
    /**
     * hideInterpolator drives the panel's slide-out and fade-out in d, showInterpolator its
     * slide-in and fade-in.
     */
    private PathInterpolator hideInterpolator = new PathInterpolator(0.40f, 0f, 1f, 1f);
    private PathInterpolator showInterpolator = new PathInterpolator(0.46f, 0.70f, 0.25f, 1f);

    /**
     * Fallback posted by animateScrollUp that snaps the content back and resets the views if the
     * animator listener has not already done so.
     */
    private void resetContent() {
        contentLayout.setTranslationY(0);
        reset();
    }

    public boolean isPullUp() {
        return pullUp;
    }

    /**
     * Drag offset in pixels at which the footer switches to its pull-up state; 240dp after
     * inflation, later replaced by setWhiteViewWidth.
     */
    private int triggerDistance = 0;

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTextVisible() {
        return (textView.getVisibility() == VISIBLE);
    }

    /**
     * Returns to the resting state: text hidden, both animations gone, pullUp cleared, and the
     * white panel hidden and pushed back to whiteViewOffset, its translation only restored when it
     * was not already invisible.
     */
    public void reset() {
        textView.setVisibility(INVISIBLE);
        if (whiteView.getVisibility() != INVISIBLE) {
            whiteView.setVisibility(INVISIBLE);
            whiteView.setTranslationY(whiteViewOffset);
        }
        pullUpAnimView.setVisibility(View.GONE);
        pullDownAnimView.setVisibility(View.GONE);
        pullUp = false;
    }

    /**
     * Acts only when the text is not yet visible, so repeated calls change nothing; shows the text
     * and pull-up animation and hides the rest.
     */
    public void showLoading() {
        if (textView.getVisibility() != VISIBLE) {
            textView.setVisibility(VISIBLE);
            pullUpAnimView.setVisibility(View.VISIBLE);
            pullDownAnimView.setVisibility(View.GONE);
            whiteView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 将内容区向上平移指定距离，结束后重置
     */
    public void animateScrollUp(int distance) {
            LogUtils2.d("ClassicLoadMoreFooterView", "---upScrollLayout");
            if (whiteView.getVisibility() != INVISIBLE) {
                whiteView.setVisibility(INVISIBLE);
                whiteView.setTranslationY(whiteViewOffset);
            }

            ObjectAnimator upAnimator = ObjectAnimator.ofFloat(contentLayout, View.TRANSLATION_Y, 0, -distance);
            upAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears every pending callback on the content's handler, the delayed
                    // resetContent included, before snapping back and resetting.
                    contentLayout.getHandler().removeCallbacksAndMessages(null);
                    contentLayout.setTranslationY(0);
                    reset();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    contentLayout.getHandler().removeCallbacksAndMessages(null);
                    contentLayout.setTranslationY(0);
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            upAnimator.setDuration(300);
            upAnimator.start();
            // Posted 50 ms after the 300 ms animation should end, so the content is reset even if
            // neither end nor cancel has run.
            contentLayout.getHandler().postDelayed(this::resetContent, 350);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.content_linear);
        pullUpAnimView = findViewById(R.id.pull_up_img);
        pullUpAnimView.setAnimation(R.raw.handwritten_pull_up);
        pullDownAnimView = findViewById(R.id.pull_down_img);
        pullDownAnimView.setAnimation(R.raw.handwritten_pull_down_add);

        textView = findViewById(R.id.text_view);
        whiteView = findViewById(R.id.white_view);
        DimenUtils.setViewState(whiteView, 0);
        triggerDistance = DisplayUtils.dp2px(getContext(), 240);
        whiteViewOffset = DisplayUtils.dp2px(getContext(), 100);
        // Parks the white panel below its shown position so the later slide to 0 brings it into
        // view.
        whiteView.setTranslationY(whiteViewOffset);
    }

    public void setWhiteViewWidth(int width) {
        // Replaces the trigger distance with a third of the screen height minus the title height;
        // for example a 2400 px screen with a 240 px title gives (2400 - 240) / 3 = 720 px.
        triggerDistance = (int) (DensityUtils.getScreenHeight(getContext()) - getContext().getResources().getDimension(R.dimen.handwritten_edit_title_height)) / 3;
        DensityUtils2.setViewWidth(whiteView, width);
    }

    /**
     * Only logs; the other callbacks below likewise only log, apart from d, g, n and r.
     */
    @Override
    public void a(RefreshLayout layout, int headHeight, int extendHeight) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onStartAnimator");
    }

    @Override
    public void b(RefreshHeader layout, boolean success) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onHeaderFinish");
    }

    @Override
    public void c(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onHeaderMoving");
    }

    @Override
    public void d(RefreshFooter layout, boolean ishorizontal, float percent, int offset, int offsetMax, int footerHeight) {
        // Only moves reported with ishorizontal true are handled; others are logged and ignored.
        if (!ishorizontal) {
            LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterMoving return");
            return;
        }

        // Example: with triggerDistance 720, an offset of 700 takes this branch and 720 takes the
        // else branch.
        if (offset < triggerDistance) {
            pullUp = false;
            String detail = getContext().getResources().getString(R.string.handwritten_pull_down_txt);
            // The label doubles as the state marker: if it already shows the pull-down text, this
            // crossing was handled and nothing is replayed.
            if (detail.equals(textView.getText().toString())) {
                LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterMoving return , detail is equals-->detail : " + detail);
                return;
            }
            textView.setText(detail);
            pullUpAnimView.setVisibility(VISIBLE);
            pullUpAnimView.playAnimation();
            pullDownAnimView.setVisibility(GONE);
            // The panel only needs to slide out when it is showing; after reset or showLoading it
            // is already invisible.
            if (whiteView.getVisibility() == INVISIBLE) {
                LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterMoving return , mWhiteView is INVISIBLE");
                return;
            }
            // Slides the panel from wherever it is back to whiteViewOffset while fading it out,
            // then marks it invisible at end or cancel.
            ObjectAnimator upAnimator = ObjectAnimator.ofFloat(whiteView, View.TRANSLATION_Y, whiteViewOffset);
            upAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    whiteView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    whiteView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(whiteView, "alpha", 1.0f, 0f);
            AnimatorSet upAnimatorSet = new AnimatorSet();
            upAnimatorSet.play(upAnimator).with(alphaAnimator);
            upAnimatorSet.setInterpolator(hideInterpolator);
            upAnimatorSet.setDuration(300);
            upAnimatorSet.start();
        } else {
            // Past the threshold the label flips to the pull-up text, and the same label check
            // stops the show animation replaying on every move.
            pullUp = true;
            String detail = getContext().getResources().getString(R.string.handwritten_pull_up_txt);
            if (detail.equals(textView.getText().toString())) {
                LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterMoving return , detail is equals-->detail : " + detail);
                return;
            }
            LogUtils2.d("ClassicLoadMoreFooterView", "onMove: detail" + detail);
            textView.setText(detail);
            pullDownAnimView.setVisibility(VISIBLE);
            pullDownAnimView.playAnimation();
            pullUpAnimView.setVisibility(GONE);
            // Made visible before animating so the slide from whiteViewOffset to 0 and the fade
            // from 0 to 1 can be seen.
            whiteView.setVisibility(VISIBLE);
            ObjectAnimator upAnimator = ObjectAnimator.ofFloat(whiteView, View.TRANSLATION_Y, 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(whiteView, "alpha", 0f, 1.0f);
            AnimatorSet upAnimatorSet = new AnimatorSet();
            upAnimatorSet.play(upAnimator).with(alphaAnimator);
            upAnimatorSet.setInterpolator(showInterpolator);
            upAnimatorSet.setDuration(300);
            upAnimatorSet.start();
        }
    }

    @Override
    public void f(RefreshHeader layout, int headHeight, int extendHeight) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onHeaderStartAnimator");
    }

    @Override
    public void g(RefreshFooter layout, int footerHeight, int extendHeight) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterStartAnimator");
        // Setting the pull-down text here means the first below-threshold move in d finds the
        // label already set and returns early, leaving the pull-up animation started here to play.
        textView.setText(getContext().getResources().getText(R.string.handwritten_pull_down_txt));
        pullUpAnimView.playAnimation();
    }

    @Override
    public void j(RefreshFooter layout, int footerHeight, int extendHeight) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterReleased");
    }

    @Override
    public void l(RefreshFooter layout, boolean success) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onFooterFinish");
    }

    @Override
    public void m(RefreshLayout layout) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onRefresh");
    }

    @Override
    public int n(RefreshLayout layout, boolean success, boolean fromStatusDialog) {
        // Logs the result and returns whatever the parent footer returns.
        LogUtils2.d("ClassicLoadMoreFooterView", "---onFinish success \uff1a" + success);
        return super.n(layout, success, fromStatusDialog);
    }

    @Override
    public void q(RefreshHeader layout, int headHeight, int extendHeight) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onHeaderReleased");
    }

    @Override
    public void r(RefreshLayout layout) {
        LogUtils2.d("ClassicLoadMoreFooterView", "---onLoadMore");
        // Clears pullUp when this callback fires; the views themselves are left as they are.
        pullUp = false;
    }
}
