/*
 * Shows a floating switch that flips the page paper between bounded and unbounded style, driven by
 * touch events passed in through handleTouchEvent. A press inside the switch area fades the switch
 * out and sets switching. The release records whether it was a tap and calls toggleStyle, either
 * at once or from the hide animation's listener if the fade is still running. toggleStyle may
 * first ask PaperModeManager for a confirmation dialog, whose callback re-enters toggleStyle;
 * otherwise it flips paperBounded, tells the BarAnchorHelper and fades the switch back in. The
 * whole view can also fade in or out through setVisibilityAnimated, and release cancels its
 * animations.
 */
package com.android.notes.handwritten.ui.page.paper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.VResUtils;

import animation.AnimationCallback;
import viewanimation.AnimationHandle;

import viewanimator.AnimationBuilder;
import paperstyle.BarAnchorHelper;
import paperstyle.PaperModeManager;
import paperstyle.TipSpan;

public class PaperStyleChangeView extends LinearLayout {

    private final Context context;
    private TipSpan tipSpan;
    private TextView tipsView;
    private ImageView styleIcon;
    private LinearLayout switchParent;
    private AnimationHandle showAnimator;
    private AnimationHandle hideAnimator;

    private BarAnchorHelper styleChangeListener;

    /**
     * Extra touch area above and below the switch, 16 dp, set in onFinishInflate.
     */
    private int touchMarginPx;
    private final PointF downPoint = new PointF();
    private boolean touchInPaper;
    /**
     * Set on release. It tells the hide-animation listener that the finger is up and the toggle
     * may run.
     */
    private boolean pendingToggle;
    /**
     * True from the start of the hide fade until its listener runs. While it is set, a release
     * waits instead of toggling.
     */
    private boolean animatingOut;
    /**
     * Whether the release was an UP within touch slop; only then does toggleStyle change the
     * style.
     */
    private boolean toggleOnTap;
    /**
     * Busy flag: a new press on the switch while it is set is swallowed. toggleStyle clears it
     * only on the non-tap path; after a real toggle it stays set until setIsSwitching clears it.
     */
    private boolean switching;
    private boolean paperBounded;
    /**
     * Set when a press arrives while switching, so the matching release is ignored too.
     */
    private boolean ignoreTouch;
    private AnimationHandle visibilityAnimator;

    public PaperStyleChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PaperStyleChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void toggleStyle() {
        // A tap may need confirmation first. The dialog callback calls this method again, and
        // until then the style is unchanged and the show animation is not started.
        if (toggleOnTap) {
            if (PaperModeManager.getInstance().shouldConfirm(false)) {
                PaperModeManager.getInstance().showDialog(getContext(), this::onDialogConfirm);
                return;
            }
            setPaperStyle(!paperBounded);
            if (styleChangeListener != null) {
                styleChangeListener.onStyleChanged(paperBounded);
            }
        } else {
            // A non-tap release (a drag or a CANCEL) ends the gesture without changing the style
            // and frees the switch for the next press.
            switching = false;
        }
        startShowAnimation();
    }

    private boolean isTapWithinSlop(MotionEvent e, PointF down) {
        float dx = e.getX() - down.x;
        float dy = e.getY() - down.y;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Euclidean distance from the press point. For example, a move of 6 px across and 8 px
        // down is 10 px, which counts as a tap if the scaled slop is larger.
        return Math.sqrt(dx * dx + dy * dy) < slop;
    }

    /**
     * 对话框回调后再次执行切换
     */
    private void onDialogConfirm(DialogInterface dialog) {
        toggleStyle();
    }

    private void onVisibilityAnimationUpdate(int visibility, AnimationCallback callback, boolean canceled, float value, float velocity) {
        setAlpha(visibility == View.VISIBLE ? 1.0f : 0.0f);
        setVisibility(visibility);
    }

    /**
     * 淡出动画结束，若手指已抬起则执行切换
     */
    private void onHideAnimationEnd(AnimationCallback callback, boolean canceled, float value, float velocity) {
        // Marks the fade as done and, if the finger has already lifted, runs the deferred toggle.
        switchParent.setAlpha(0.1f);
        animatingOut = false;
        if (pendingToggle) {
            toggleStyle();
        }
    }

    /**
     * 显示动画完成，恢复切换开关透明度
     */
    private void onShowAnimationEnd(AnimationCallback callback, boolean canceled, float value, float velocity) {
        switchParent.setAlpha(1.0f);
    }

    private void startHideAnimation() {
        // Set before the fade starts, so a release during the fade leaves the toggle to
        // onHideAnimationEnd.
        animatingOut = true;
        hideAnimator = AnimationBuilder.animate(switchParent);
        hideAnimator.setTarget(View.ALPHA, 0.1f, 0.25f, 0.0f);
        hideAnimator.setStartValue(View.ALPHA, switchParent.getAlpha());
        hideAnimator.setEndValue(View.ALPHA, 0.0f);
        hideAnimator.addUpdateListener(View.ALPHA, this::onHideAnimationEnd);
        hideAnimator.start();
    }

    private void startShowAnimation() {
        showAnimator = AnimationBuilder.animate(switchParent);
        showAnimator.setTarget(View.ALPHA, 1.0f, 0.25f, 0.0f);
        showAnimator.setStartValue(View.ALPHA, switchParent.getAlpha());
        showAnimator.setEndValue(View.ALPHA, 0.0f);
        showAnimator.addUpdateListener(View.ALPHA, this::onShowAnimationEnd);
        showAnimator.start();
    }

    /**
     * 处理触摸事件，返回事件是否落在纸张切换开关上
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        // A GONE view claims no events.
        if (getVisibility() == View.GONE) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int[] viewLocaInWindow = new int[2];
                switchParent.getLocationInWindow(viewLocaInWindow);
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Compares the event coordinates with the switch's window position. Horizontally
                // the hit area is exactly the switch; vertically it is widened by touchMarginPx.
                // Example: top 200, height 100 and a 48 px margin accept y from 152 up to 347.
                touchInPaper = x >= viewLocaInWindow[0]
                        && x < viewLocaInWindow[0] + switchParent.getWidth()
                        && y >= viewLocaInWindow[1] - touchMarginPx
                        && y < viewLocaInWindow[1] + switchParent.getHeight() + touchMarginPx;
                LogUtils2.debug("PaperStyleChangeView", "isEventInPaperView mIsHandlerByPaperView: " + touchInPaper);
                if (touchInPaper) {
                    // A press while a switch is still in progress is claimed but does nothing, and
                    // ignoreTouch makes its release do nothing too.
                    ignoreTouch = switching;
                    if (ignoreTouch) {
                        LogUtils2.debug("PaperStyleChangeView", "isEventInPaperView is running");
                        return true;
                    }
                    // Pointer 0's position is kept so the release can tell whether this was a tap.
                    downPoint.set(ev.getX(0), ev.getY(0));
                    // A fresh gesture: the previous release flags are cleared, the switch is
                    // marked busy and it starts fading out.
                    pendingToggle = false;
                    toggleOnTap = false;
                    switching = true;
                    startHideAnimation();
                    return true;
                } else {
                    return false;
                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A CANCEL ends the gesture like an UP but never toggles. An UP toggles only if
                // the pointer stayed within slop.
                if (touchInPaper && !ignoreTouch) {
                    pendingToggle = true;
                    toggleOnTap = ev.getAction() == MotionEvent.ACTION_UP && isTapWithinSlop(ev, downPoint);
                    // If the fade is still running, the hide animation's listener runs toggleStyle
                    // later because pendingToggle is now set.
                    if (!animatingOut) {
                        toggleStyle();
                    }
                }
                // Returns whether this gesture began on the switch, so the caller can tell the
                // events were claimed.
                return touchInPaper;
            }
            default:
                // Other actions, such as moves, are claimed for as long as the gesture started on
                // the switch.
                return touchInPaper;
        }
    }

    public void setStyleChangeListener(BarAnchorHelper styleChangeListener) {
        this.styleChangeListener = styleChangeListener;
    }

    public void release() {
        // Cancels the switch fades and the whole-view fade, then any other animation
        // AnimationBuilder holds for this view.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
        }
        AnimationBuilder.cancelAll(this);
    }

    /**
     * 开关浮窗以动画显示或者隐藏
     *
     * @param visibility 目标可见性
     * @param animated   是否需要动画
     */
    public void setVisibilityAnimated(final int visibility, boolean animated) {
        // A running fade ends first and applies its own visibility, so it cannot undo this call.
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
        }
        // Already at the target visibility, so there is nothing to change.
        if (getVisibility() == visibility) {
            return;
        }

        if (!animated) {
            setVisibility(visibility);
        } else {
            // The view is made VISIBLE first so a fade-out can be seen, starting from the opposite
            // alpha. The animation listener applies the final alpha and visibility.
            setAlpha(visibility == View.VISIBLE ? 0f : 1.0f);
            setVisibility(View.VISIBLE);
            visibilityAnimator = AnimationBuilder.animate(this);
            visibilityAnimator.setTarget(View.ALPHA, visibility == View.VISIBLE ? 1.0f : 0f, 0.3f, 0.0f);
            visibilityAnimator.setStartValue(View.ALPHA, getAlpha());
            visibilityAnimator.setEndValue(View.ALPHA, 0.0f);
            visibilityAnimator.addUpdateListener(View.ALPHA, (callback, canceled, value, velocity) -> onVisibilityAnimationUpdate(visibility, callback, canceled, value, velocity));
            visibilityAnimator.start();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child layout is inflated into this view here. The lookups below and every method
        // that touches styleIcon, tipsView or switchParent need this to have run.
        inflate(context, R.layout.handwritten_paper_switch_view, this);
        // One TipSpan object is shared by both text views and reused by setPaperStyle.
        tipSpan = new TipSpan(DimenUtils.dpToPx(getContext(), 16.0f));
        touchMarginPx = DimenUtils.dpToPx(getContext(), 16.0f);
        TextView textView = findViewById(R.id.paper_style_switch_tips_view);
        FontUtils.applyDefaultFontToPaint(textView.getPaint(), FontUtils.FontWeight.OOS4_W500);
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        builder.setSpan(tipSpan, 0, textView.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        tipsView = findViewById(R.id.paper_boundless_textview);
        FontUtils.applyDefaultFontToPaint(tipsView.getPaint(), FontUtils.FontWeight.OOS4_W500);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tipsView.getText());
        ssb.setSpan(tipSpan, 0, tipsView.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsView.setText(ssb);
        styleIcon = findViewById(R.id.paper_style_switch_imageview);
        switchParent = findViewById(R.id.paper_style_switch_parent_view);
    }

    public void setIsSwitching(boolean switching) {
        this.switching = switching;
    }

    /**
     * 设置纸张样式
     *
     * @param bounded true=有边界，false=无边界
     */
    public void setPaperStyle(boolean bounded) {
        paperBounded = bounded;
        styleIcon.setImageResource(paperBounded
                ? R.drawable.handwritten_paper_bounded_icon
                : R.drawable.handwritten_paper_unbounded_icon);
        // Setting a plain string drops the span, so it is applied again below.
        tipsView.setText(VResUtils.getString(getContext(),
                paperBounded ? R.string.handwritten_paper_bounded
                        : R.string.handwritten_paper_unbounded));
        SpannableStringBuilder ssb = new SpannableStringBuilder(tipsView.getText());
        ssb.setSpan(tipSpan, 0, tipsView.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsView.setText(ssb);
        // Reports the label to accessibility services as clickable, with a click action.
        ViewCompat.setAccessibilityDelegate(tipsView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(true);
            }
        });
    }

    public void setVisible(int visibility) {
        // Always animates the change.
        setVisibilityAnimated(visibility, true);
    }
}
