/*
 * Bottom action bar holding eight ImageTextButton actions: it inflates their layout, sets each
 * button's label, icon and text color, and collects them in items. It starts GONE, slides up into
 * view with show() and back down with hide(), using two AnimatorSets built once in
 * setupAnimations. Two pairs of buttons share a slot, and setLabelBtnVisible and
 * setExportBtnVisible each show exactly one of a pair. The enable methods dim disabled buttons to
 * 0.3 alpha. A single click listener is attached to all buttons through setMultiOnClickListener,
 * which needs initView to have found every button first.
 */
package com.android.notes.home.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.android.notes.ImageTextButton;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;
import com.vivo.penengine.R;

import theme.ThemeColorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeBottomDialog extends FrameLayout {
    /**
     * Holds the eight buttons in a fixed order: delete, note label, export, print, mark view,
     * more, then the two label-slot buttons. getItems returns this same list, not a copy.
     */
    private final List<View> items = new ArrayList<>();

    private ImageTextButton deleteBtn;
    private ImageTextButton noteLabelBtn;
    private ImageTextButton markViewBtn;
    private ImageTextButton exportBtn;
    private ImageTextButton printBtn;
    private ImageTextButton moreBtn;
    private ImageTextButton labelBtnFirst;
    private ImageTextButton labelBtnSecond;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Slide distance in pixels: one dimension plus twice another, e.g. 60 + 2 * 8 = 76 px.
     */
    private int mTranslationDistance;
    private ViewGroup itemsWrapper;
    /**
     * Looked up on the first show() that finds a CardView, then reused.
     */
    private CardView mBottomCardView;

    public HomeBottomDialog(Context context) {
        super(context);
        initView(context);
    }

    public HomeBottomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeBottomDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so each id below must exist in the inflated layout and resolve
     * to an ImageTextButton, or the following setText calls fail.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(2131493345, this, true);
        deleteBtn = findViewById(R.id.note_delete_layout);
        noteLabelBtn = findViewById(R.id.note_label_layout);
        exportBtn = findViewById(R.id.note_export_layout);
        printBtn = findViewById(R.id.note_print_layout);
        markViewBtn = findViewById(R.id.note_edit_mark_layout_layout);
        moreBtn = findViewById(R.id.more_layout);
        labelBtnFirst = findViewById(R.id.note_label_layout_1);
        labelBtnSecond = findViewById(R.id.note_share_layout);
        itemsWrapper = findViewById(R.id.edit_mode_view);

        // Clearing first keeps the list at exactly eight entries if initView ever runs again on
        // the same view.
        items.clear();
        items.addAll(Arrays.asList(deleteBtn, noteLabelBtn, exportBtn, printBtn,
                markViewBtn, moreBtn, labelBtnFirst, labelBtnSecond));

        markViewBtn.setText(2131756272);
        deleteBtn.setText(R.string.delete);
        noteLabelBtn.setText(2131756196);
        exportBtn.setText(2131756887);
        printBtn.setText(2131755478);
        moreBtn.setText(2131755770);
        labelBtnFirst.setText(2131755215);
        labelBtnSecond.setText(2131755477);

        deleteBtn.setImgResource(2131233113);
        noteLabelBtn.setImgResource(2131233119);
        markViewBtn.setImgResource(2131233122);
        exportBtn.setImgResource(2131233124);
        printBtn.setImgResource(2131233125);
        moreBtn.setImgResource(2131233121);
        labelBtnFirst.setImgResource(2131233115);
        labelBtnSecond.setImgResource(2131233112);

        deleteBtn.setTextColor(ResourceUtils.getColor(2131099755));
        noteLabelBtn.setTextColor(ResourceUtils.getColor(2131099755));
        markViewBtn.setTextColor(ResourceUtils.getColor(2131099755));
        exportBtn.setTextColor(ResourceUtils.getColor(2131099755));
        printBtn.setTextColor(ResourceUtils.getColor(2131099755));
        moreBtn.setTextColor(ResourceUtils.getColor(2131099755));
        labelBtnSecond.setTextColor(ResourceUtils.getColor(2131099755));
        labelBtnFirst.setTextColor(ResourceUtils.getColor(2131099755));

        // Each button gets its own delegate, which reads the label text when accessibility queries
        // the node, so later text changes show up in the description.
        for (View item : items) {
            item.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (item instanceof ImageTextButton) {
                        info.setContentDescription(((ImageTextButton) item).getTextView().getText());
                    }
                    Bundle bundle = info.getExtras();
                    // Adds a role description through the node's extras bundle, on top of the
                    // content description.
                    bundle.putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getContext().getResources().getString(2131755049));
                }
            });
        }
        setupAnimations();
    }

    private void setupAnimations() {
        Resources resources = getResources();
        mTranslationDistance = resources.getDimensionPixelSize(2131166172);
        mTranslationDistance += 2 * resources.getDimensionPixelSize(2131166173);
        // Hidden from the start; the bar only becomes visible when the slide-in itself begins.
        setVisibility(GONE);
        PathInterpolator pathInterpolator = new PathInterpolator(0.4f, 0.14f, 0.2f, 1.0f);
        // Slide-in moves from mTranslationDistance below the resting position up to 0 over 250 ms.
        ObjectAnimator translateYBegin = ObjectAnimator
                .ofFloat(this, "translationY", mTranslationDistance, 0)
                .setDuration(250L);
        translateYBegin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // Nothing to do
            }
            @Override
            public void onAnimationStart(Animator animator) {
                // Switching visibility here, not in show(), keeps the bar off screen during the
                // 100 ms delay and makes it appear already offset.
                setVisibility(VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // Nothing to do
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
                // Nothing to do
            }
        });
        translateYBegin.setInterpolator(pathInterpolator);
        // Slide-out mirrors the slide-in: from 0 down to mTranslationDistance over 250 ms.
        ObjectAnimator translateYFinish = ObjectAnimator
                .ofFloat(this, "translationY", 0, mTranslationDistance)
                .setDuration(250L);
        translateYFinish.setInterpolator(pathInterpolator);
        translateYFinish.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // Nothing to do
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden only after the slide-out finishes, so the bar stays drawn while it moves
                // away.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Nothing to do
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Nothing to do
            }
        });
        // Shared 100 ms animator: delays showing, runs alongside hiding
        ValueAnimator delayAnimator = ValueAnimator.ofInt(0, 1).setDuration(100L);

        showAnimator = new AnimatorSet();
        // Show timing: 100 ms of delay, then the 250 ms slide-in, 350 ms in total.
        showAnimator.play(translateYBegin).after(delayAnimator);
        hideAnimator = new AnimatorSet();
        // Hide timing: slide-out and delay start together, so hiding finishes after 250 ms.
        hideAnimator.play(translateYFinish).with(delayAnimator);
    }

    /**
     * The card's corner radius is reapplied from the theme manager on every call. If the view with
     * that id is not a CardView, the code logs it, leaves mBottomCardView null so the lookup
     * repeats next time, and still runs the animation.
     */
    public void show() {
        if (null != mBottomCardView) {
            mBottomCardView.setRadius(ThemeColorManager.getInstance().getRadius(9));
        } else {
            View view  = findViewById(R.id.note_bottom_layout);
            if (view instanceof CardView) {
                mBottomCardView = (CardView)view;
                mBottomCardView.setRadius(ThemeColorManager.getInstance().getRadius(9));
            } else {
                LogUtils2.logI("HomeBottomDialog", "R.id.note_bottom_layout  content  not   CardView  " +
                    mBottomCardView);
            }
        }
        if (null != showAnimator) {
            showAnimator.start();
        }
    }

    /**
     * Only starts the slide-out; the view goes GONE when that animation ends, not at once.
     */
    public void hide() {
        if (null != hideAnimator) {
            hideAnimator.start();
        }
    }

    /**
     * Hides both label-slot buttons, whereas setLabelBtnVisible always leaves one of them visible.
     */
    public void hideSecondaryButtons() {
        this.labelBtnFirst.setVisibility(GONE);
        this.labelBtnSecond.setVisibility(GONE);
    }

    /**
     * true shows labelBtnFirst and hides labelBtnSecond; false does the opposite, so exactly one
     * of them is visible.
     */
    public void setLabelBtnVisible(boolean visible) {
        if (visible) {
            this.labelBtnFirst.setVisibility(View.VISIBLE);
            this.labelBtnSecond.setVisibility(View.GONE);
        } else {
            this.labelBtnFirst.setVisibility(View.GONE);
            this.labelBtnSecond.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same slot rule for export and print: true shows export only, false shows print only.
     */
    public void setExportBtnVisible(boolean visible) {
        if (visible) {
            this.exportBtn.setVisibility(VISIBLE);
            this.printBtn.setVisibility(GONE);
        } else {
            this.exportBtn.setVisibility(GONE);
            this.printBtn.setVisibility(VISIBLE);
        }
    }

    public List<View> getItems() {
        return items;
    }

    public ViewGroup getItemsWrapper() {
        return itemsWrapper;
    }

    /**
     * Enables or disables all eight buttons together; a disabled button ignores clicks and is
     * drawn at 0.3 alpha, an enabled one at full alpha. A button that was not found is skipped.
     */
    public void setMarkViewEnable(boolean enable) {
        if (deleteBtn != null) {
            deleteBtn.setEnabled(enable);
            deleteBtn.setAlpha(enable ? 1f : 0.3f);
        }

        if (noteLabelBtn != null) {
            noteLabelBtn.setEnabled(enable);
            noteLabelBtn.setAlpha(enable ? 1f : 0.3f);
        }

        if (markViewBtn != null) {
            markViewBtn.setEnabled(enable);
            markViewBtn.setAlpha(enable ? 1f : 0.3f);
        }

        if (exportBtn != null) {
            exportBtn.setEnabled(enable);
            exportBtn.setAlpha(enable ? 1f : 0.3f);
        }

        if (printBtn != null) {
            printBtn.setEnabled(enable);
            printBtn.setAlpha(enable ? 1f : 0.3f);
        }

        if (moreBtn != null) {
            moreBtn.setEnabled(enable);
            moreBtn.setAlpha(enable ? 1f : 0.3f);
        }

        if (labelBtnFirst != null) {
            labelBtnFirst.setEnabled(enable);
            labelBtnFirst.setAlpha(enable ? 1f : 0.3f);
        }

        if (labelBtnSecond != null) {
            labelBtnSecond.setEnabled(enable);
            labelBtnSecond.setAlpha(enable ? 1f : 0.3f);
        }
    }

    /**
     * Changes only the more button, using the same alpha rule.
     */
    public void setMoreBtnEnable(boolean enable) {
        if (moreBtn != null) {
            moreBtn.setEnabled(enable);
            moreBtn.setAlpha(enable ? 1f : 0.3f);
        }
    }

    /**
     * No null checks here, so every button must have been found by initView before this is called.
     */
    public void setMultiOnClickListener(OnClickListener onClickListener) {
        deleteBtn.setOnClickListener(onClickListener);
        noteLabelBtn.setOnClickListener(onClickListener);
        markViewBtn.setOnClickListener(onClickListener);
        exportBtn.setOnClickListener(onClickListener);
        printBtn.setOnClickListener(onClickListener);
        moreBtn.setOnClickListener(onClickListener);
        labelBtnFirst.setOnClickListener(onClickListener);
        labelBtnSecond.setOnClickListener(onClickListener);
    }

    /**
     * Unlike the other enable methods this does not check for null, so noteLabelBtn must exist.
     */
    public void setNoteLabelBtnEnable(boolean e) {
        noteLabelBtn.setEnabled(e);
        noteLabelBtn.setAlpha(e ? 1f : 0.3f);
    }

    /**
     * Enables or dims only the delete button, with the same 1 / 0.3 alpha rule.
     */
    public void setNotesDeleteBtn(boolean enable) {
        if (deleteBtn != null) {
            deleteBtn.setEnabled(enable);
            deleteBtn.setAlpha(enable ? 1f : 0.3f);
        }
    }
}
