/*
 * Shows a picture over a rectangle of the page in one of two modes set by type. With 0 the preview
 * frame is placed at a fixed rectangle; with 1 an AiCreateAreaView is added, and each reshape
 * moves the frame and reaches the outside listener. Child views are looked up only after the first
 * global layout, or directly in bindPreview, so every method that touches them depends on that
 * step having run. setViewVisibility and loadPreview switch between the area, loading, image and
 * error blocks, and putCache with type picks one of three reveal animations. While attached, the
 * view listens on the EventBus to refit its indicator sizes.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.handwritten.R;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torviria.widget.components.progress.VProgressBar;

import keep.KeepMember;
import eventbus.EventBus;
import event.ActionEvent;

/**
 * AIPic预览控件
 */
public class AiPicPreviewLayout extends LinearLayout {

    /**
     * The entrance animation shrinks the frame from 1.2 times its size down to 1.0 while fading it
     * in.
     */
    private static final float PREVIEW_SCALE_FACTOR = 1.2f;
    private static final float PREVIEW_FINAL_SCALE = 1f;
    /**
     * Distance in dp, used for both the X and the Y translation in animateShift.
     */
    private static final float PREVIEW_ANIMATE_TRANSLATION_Y = 20f;

    /**
     * The area view grows from 0.6 to 1.0 scale when shown and shrinks back to 0.6 when hidden.
     */
    private static final float SHOW_AREA_SCALE_END = 1f;
    private static final float SHOW_AREA_SCALE_START = 0.6f;
    /**
     * These serve as the transparent and opaque alpha bounds for every fade in the class, not only
     * for text.
     */
    private static final float MAX_ACTION_TEXT_ALPHA = 1f;
    private static final float MIN_ACTION_TEXT_ALPHA = 0f;

    /**
     * Text sizes in sp and icon sizes in dp, each divided by the device scale factor in
     * adjustSizes.
     */
    private static final float PREVIEW_BUTTON_ERROR_TEXT_SIZE = 11f;
    private static final float PREVIEW_BUTTON_TEXT_SIZE = 14f;
    private static final float PREVIEW_BUTTON_SIZE = 24f;
    private static final float PREVIEW_BUTTON_ERROR_SIZE = 42f;

    private FrameLayout rootLayout;
    private ImageView previewImage;
    private VProgressBar loadBar;
    private TextView loadText;
    private LinearLayout loadLayout;
    private FrameLayout previewLayout;
    private LinearLayout errorLayout;
    private AiCreateAreaView createAreaView;
    /**
     * Rectangle in pixels: its left and top become the frame's margins and its width and height
     * the frame's size.
     */
    private RectF previewRect;
    /**
     * Cubic Bezier timing curves: easeInterpolator drives the fades and the entrance,
     * decelerateInterpolator drives the area show/hide and the shift.
     */
    private PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private PathInterpolator decelerateInterpolator = new PathInterpolator(0.46f, 0.7f, 0.25f, 1f);
    private HandwrittenScaleView scaleView;
    private FrameLayout parentLayout;
    private ImageView errorImage;
    private TextView errorText;

    private AiCreateAreaView.AreaChangeListener rectListener;

    /**
     * 0 means a fixed preview rectangle and 1 an editable area; any other value adds no area view
     * and leaves the frame's layout params untouched.
     */
    private int type;

    public AiPicPreviewLayout(Context context) {
        super(context);
        // Attaches the inflated children to this view itself; the lookups happen later in
        // initViews.
        LayoutInflater.from(getContext()).inflate(R.layout.handwritten_ai_preview_layout, this, true);
    }

    public AiPicPreviewLayout(Context context, int type, int viewStatus, RectF rectF, HandwrittenScaleView scaleView, FrameLayout parentLayout, AiCreateAreaView.AreaChangeListener listener) {
        this(context);
        this.type = type;
        rectListener = listener;
        this.scaleView = scaleView;
        this.parentLayout = parentLayout;
        // In mode 0 the listener is told the area at once, so it must not be null here. In mode 1
        // it hears later from the area view through onAreaRectChanged.
        if (type == 0) {
            previewRect = new RectF(rectF);
            rectListener.onAreaChanged(previewRect);
        } else {
            previewRect = new RectF(rectF);
        }
        // Defers view lookup, sizing and the initial status to the first layout pass, then removes
        // itself so it runs once. Until then, fields such as previewLayout are still null.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initViews();
                setViewVisibility(viewStatus);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Scales the area view between 0.6 and 1.0 and fades it over 350 ms; when hiding, the view
     * ends GONE. A cancel snaps straight to the end state, so an interrupted run never leaves the
     * view half-scaled or half-faded.
     */
    private void animateAreaVisibility(final boolean show) {
        createAreaView.setAlpha(show ? MIN_ACTION_TEXT_ALPHA : MAX_ACTION_TEXT_ALPHA);
        ObjectAnimator areaVisibilityScaleXAnimator = ObjectAnimator.ofFloat(createAreaView, "scaleX", show ? SHOW_AREA_SCALE_START : SHOW_AREA_SCALE_END, show ? SHOW_AREA_SCALE_END : SHOW_AREA_SCALE_START);
        ObjectAnimator areaVisibilityScaleYAnimator = ObjectAnimator.ofFloat(createAreaView, "scaleY", show ? SHOW_AREA_SCALE_START : SHOW_AREA_SCALE_END, show ? SHOW_AREA_SCALE_END : SHOW_AREA_SCALE_START);
        ObjectAnimator areaVisibilityAlphaAnimator = ObjectAnimator.ofFloat(createAreaView, "alpha", show ? MIN_ACTION_TEXT_ALPHA : MAX_ACTION_TEXT_ALPHA, show ? MAX_ACTION_TEXT_ALPHA : MIN_ACTION_TEXT_ALPHA);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                createAreaView.setScaleX(show ? SHOW_AREA_SCALE_END : SHOW_AREA_SCALE_START);
                createAreaView.setScaleY(show ? SHOW_AREA_SCALE_END : SHOW_AREA_SCALE_START);
                createAreaView.setAlpha(show ? MAX_ACTION_TEXT_ALPHA : MIN_ACTION_TEXT_ALPHA);
                if (!show) {
                    createAreaView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    createAreaView.setVisibility(View.GONE);
                }
            }
        });
        set.setInterpolator(decelerateInterpolator);
        set.playTogether(areaVisibilityScaleXAnimator, areaVisibilityScaleYAnimator, areaVisibilityAlphaAnimator);
        set.setDuration(350L);
        set.start();
    }

    /**
     * Must run after inflation. In mode 1 the area view is created only when none exists, so a
     * repeated call, for example from bindPreview, keeps the existing one.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.ai_preview_root_layout);
        previewImage = findViewById(R.id.iv_ai_preview);
        loadBar = findViewById(R.id.ai_preview_load_bar);
        loadText = findViewById(R.id.ai_preview_load_text);
        loadLayout = findViewById(R.id.ai_preview_load_layout);
        previewLayout = findViewById(R.id.ai_preview_layout);
        errorLayout = findViewById(R.id.ai_preview_error_layout);
        errorImage = findViewById(R.id.img_ai_preview_error);
        errorText = findViewById(R.id.tv_ai_preview_error);
        if (type == 0) {
            // The cast needs previewLayout's parent to give it margin params. The margins truncate
            // the float rectangle, so a left of 10.7 becomes 10.
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) previewLayout.getLayoutParams();
            layoutParams.leftMargin = (int) previewRect.left;
            layoutParams.topMargin = (int) previewRect.top;
            layoutParams.width = (int) previewRect.width();
            layoutParams.height = (int) previewRect.height();
            previewLayout.setLayoutParams(layoutParams);
        } else if (type == 1) {
            if (createAreaView == null) {
                // Edits to the area come back through onAreaRectChanged, which moves the preview
                // frame and then notifies the outside listener.
                createAreaView = new AiCreateAreaView(getContext(), scaleView, previewRect, parentLayout, rect -> onAreaRectChanged(rect));
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                createAreaView.setLayoutParams(layoutParams);
                rootLayout.addView(createAreaView);
                animateAreaVisibility(true);
            }
        }
        // Runs last because it uses the loading and error views looked up above.
        adjustSizes();
    }

    /**
     * Moves the preview frame before notifying, so the frame already matches the rectangle the
     * listener receives.
     */
    private void onAreaRectChanged(RectF rectF) {
        setRectF(rectF);
        rectListener.onAreaChanged(rectF);
    }

    private void showPreviewImage() {
        animateFade(previewImage, true);
    }

    /**
     * Three reveal paths. A cached result in mode 0 pops the whole frame in with
     * animatePreviewEntrance. A cached result in mode 1 (isAnim) fades the loading block out and,
     * 100 ms later, fades the image in. Any other case shows the image at once at full alpha.
     */
    private void showLoadedState(boolean putCache, boolean isAnim) {
        if (putCache && type == 0) {
            // Alpha 0 matches the starting value of the entrance animation's alpha ramp.
            previewLayout.setAlpha(MIN_ACTION_TEXT_ALPHA);
            previewImage.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.VISIBLE);
            animatePreviewEntrance();
        } else {
            if (isAnim) {
                previewLayout.setVisibility(View.VISIBLE);
                previewImage.setAlpha(MIN_ACTION_TEXT_ALPHA);
                previewImage.setVisibility(View.VISIBLE);
                animateFade(loadLayout, false);
                // The loading block fades out over 350 ms, and the image fades in over 250 ms
                // starting at 100 ms, so both fades end at about 350 ms.
                previewLayout.postDelayed(() -> showPreviewImage(), 100);
            } else {
                previewImage.setAlpha(MAX_ACTION_TEXT_ALPHA);
                previewImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fades a view in over 250 ms or out over 350 ms, setting it GONE after a fade out. On cancel,
     * alpha is reset to 1, so a cancelled fade out leaves a view that is GONE but shows fully
     * opaque once made visible again.
     */
    private void animateFade(View view, boolean isFadeIn) {
        view.setAlpha(isFadeIn ? MIN_ACTION_TEXT_ALPHA : MAX_ACTION_TEXT_ALPHA);
        ObjectAnimator areaVisibilityAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", isFadeIn ? MIN_ACTION_TEXT_ALPHA : MAX_ACTION_TEXT_ALPHA, isFadeIn ? MAX_ACTION_TEXT_ALPHA : MIN_ACTION_TEXT_ALPHA);
        AnimatorSet loadingSet = new AnimatorSet();
        loadingSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (!isFadeIn) {
                    view.setVisibility(View.GONE);
                }
                view.setAlpha(MAX_ACTION_TEXT_ALPHA);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isFadeIn) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        loadingSet.setInterpolator(easeInterpolator);
        loadingSet.play(areaVisibilityAlphaAnimator);
        loadingSet.setDuration(isFadeIn ? 250L : 350L);
        loadingSet.start();
    }

    /**
     * Delivered through the EventBus only while attached; the refresh action re-runs adjustSizes
     * and every other action is ignored.
     */
    @EventBus.Subscribe(scheduler = 5)
    @KeepMember
    private void receivePreviewEvent(ActionEvent event) {
        String action = event.getAction();
        if ("action_picture_popwindow_refresh".equals(action)) {
            adjustSizes();
        }
    }

    /**
     * Scales the frame from 1.2 to 1.0 while fading it in over 350 ms; a cancel forces the final
     * scale and full alpha.
     */
    private void animatePreviewEntrance() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(previewLayout, "scaleX", PREVIEW_SCALE_FACTOR, PREVIEW_FINAL_SCALE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(previewLayout, "scaleY", PREVIEW_SCALE_FACTOR, PREVIEW_FINAL_SCALE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(previewLayout, "alpha", MIN_ACTION_TEXT_ALPHA, MAX_ACTION_TEXT_ALPHA);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                previewLayout.setScaleX(PREVIEW_FINAL_SCALE);
                previewLayout.setScaleY(PREVIEW_FINAL_SCALE);
                previewLayout.setAlpha(MAX_ACTION_TEXT_ALPHA);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        set.setInterpolator(easeInterpolator);
        set.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        set.setDuration(350L);
        set.start();
    }

    /**
     * Maps a status code to the block that is shown: 2 shows loading, 3 the image, 5 to 7 the
     * error block, and any other value the area view with the frame hidden. The area view exists,
     * and is toggled here, only in mode 1.
     */
    private void setViewVisibility(int viewStatus) {
        switch (viewStatus) {
            case 2:
                previewLayout.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
                if (createAreaView != null) {
                    createAreaView.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (createAreaView != null) {
                    createAreaView.setVisibility(View.GONE);
                }
                previewLayout.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6:
            case 7:
                previewLayout.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (createAreaView != null) {
                    createAreaView.setVisibility(View.GONE);
                }
                break;
            default:
                if (createAreaView != null) {
                    createAreaView.setVisibility(View.VISIBLE);
                }
                previewLayout.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                loadLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                break;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Shows a result either from a bitmap passed in or by loading url with Glide. putCache
     * together with type picks the reveal path in showLoadedState.
     */
    public void loadPreview(String url, boolean putCache, Bitmap bitmap) {
        // True only for a cached result in mode 1. For example, putCache true with type 0 gives
        // false and takes the entrance path instead.
        boolean isAnim = (putCache && type == 1);
        if (createAreaView != null) {
            createAreaView.setVisibility(View.GONE);
        }
        if (putCache && type == 0) {
            // The frame stays laid out but hidden until showLoadedState makes it visible and
            // starts the entrance animation.
            previewLayout.setVisibility(View.INVISIBLE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setAlpha(MAX_ACTION_TEXT_ALPHA);
        }
        errorLayout.setVisibility(View.GONE);
        // The image keeps its layout slot while hidden, until one of the reveal paths shows it.
        previewImage.setVisibility(View.INVISIBLE);

        // A supplied bitmap skips Glide entirely, so url has no effect in that case.
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
            showLoadedState(putCache,isAnim);
            return;
        }

        // Decodes at the image view's current size and keeps the resized resource in the disk
        // cache. Returning false from both callbacks lets Glide set the drawable or handle the
        // failure itself. On failure the loading indicator is replaced by the error layout.
        Glide.with(getContext())
                .load(url)
                .override(previewImage.getWidth(), previewImage.getHeight())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        setViewVisibility(5);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        showLoadedState(putCache, isAnim);
                        return false;
                    }
                })
                .into(previewImage);
    }

    /**
     * Animates the frame from its current translation to an absolute offset of 20 dp right and 20
     * dp down over 350 ms. Because the target is absolute, a second call after arriving does not
     * move the frame further.
     */
    public void animateShift() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(previewLayout, "translationX", DensityUtils.dpToPx(PREVIEW_ANIMATE_TRANSLATION_Y));
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(previewLayout, "translationY", DensityUtils.dpToPx(PREVIEW_ANIMATE_TRANSLATION_Y));
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        set.setInterpolator(decelerateInterpolator);
        set.playTogether(scaleXAnimator, scaleYAnimator);
        set.setDuration(350L);
        set.start();
    }

    /**
     * Rebinds without waiting for layout, so inflation must already be done. Unlike the
     * constructor, mode 1 keeps the caller's rect object itself rather than a copy, parentLayout
     * is left unchanged, and an existing area view is not rebuilt.
     */
    public void bindPreview(int type, RectF rectF, HandwrittenScaleView scaleView, AiCreateAreaView.AreaChangeListener listener) {
        this.type = type;
        rectListener = listener;
        this.scaleView = scaleView;
        if (type == 0) {
            previewRect = new RectF(rectF);
            rectListener.onAreaChanged(previewRect);
        } else {
            previewRect = rectF;
        }
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events arrive only while the view
        // is attached.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Stops ancestors from intercepting the gesture, then consumes it only while scaleView reports
     * AI painting. Otherwise it returns false, which passes the touch back up to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (scaleView != null && scaleView.getIsAIPainting()) {
            return true;
        }
        return false;
    }

    /**
     * Shows only the loading block, hiding the image, the error block and the area view, and fades
     * the loading block in over 250 ms.
     */
    public void showLoading() {
        previewLayout.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        createAreaView.setVisibility(View.GONE);
        animateFade(loadLayout, true);
    }

    /**
     * Fades the whole frame out over 350 ms, after which it is GONE; the loading and error blocks
     * disappear immediately.
     */
    public void hidePreview() {
        animateFade(previewLayout, false);
        loadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Takes effect only in mode 1, once initViews has created the area view.
     */
    public void setAspectRatio(int aspectRatio) {
        if (createAreaView != null) {
            createAreaView.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Stores the given rect object itself and moves the frame to it, truncating to whole pixels.
     * For example, left 10.7, top 20.2, right 110.9 and bottom 220.5 give margins of 10 and 20 and
     * a size of 100 by 200.
     */
    public void setRectF(RectF rectF) {
        previewRect = rectF;
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) previewLayout.getLayoutParams();
        layoutParams.leftMargin = (int) previewRect.left;
        layoutParams.topMargin = (int) previewRect.top;
        layoutParams.width = (int) previewRect.width();
        layoutParams.height = (int) previewRect.height();
        previewLayout.setLayoutParams(layoutParams);
    }

    /**
     * Divides each icon size and text size by the device scale factor, truncating to int. For
     * example, a factor of 1.5 turns the 14 text into 9, the 11 error text into 7, and the 24 dp
     * bar into 16 dp worth of pixels. Needs initViews to have run first.
     */
    public void adjustSizes() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadBar.getLayoutParams();
        layoutParams.width = (int) (DensityUtils.dpToPx(PREVIEW_BUTTON_SIZE) / DeviceUtils3.getScaleFactor());
        layoutParams.height = (int) (DensityUtils.dpToPx(PREVIEW_BUTTON_SIZE) / DeviceUtils3.getScaleFactor());
        loadBar.setLayoutParams(layoutParams);
        loadText.setTextSize((int) (PREVIEW_BUTTON_TEXT_SIZE / DeviceUtils3.getScaleFactor()));

        LinearLayout.LayoutParams errorLayoutParams = (LinearLayout.LayoutParams) errorImage.getLayoutParams();
        errorLayoutParams.width = (int) (DensityUtils.dpToPx(PREVIEW_BUTTON_ERROR_SIZE) / DeviceUtils3.getScaleFactor());
        errorLayoutParams.height = (int) (DensityUtils.dpToPx(PREVIEW_BUTTON_ERROR_SIZE) / DeviceUtils3.getScaleFactor());
        errorImage.setLayoutParams(errorLayoutParams);
        errorText.setTextSize((int) (PREVIEW_BUTTON_ERROR_TEXT_SIZE / DeviceUtils3.getScaleFactor()));
    }
}
