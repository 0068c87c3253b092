/*
 * Lays out a small loading indicator followed by one of two texts, a searching text or a matching
 * text, as a group centred in the view, and animates switching between them. onLayout places the
 * three children by hand: on the first pass after a width change it centres the group for the text
 * now shown and fixes both text positions so each would be centred on its own, and on later passes
 * it reuses them and only moves the indicator to currentX. animateSwitch fades and blurs the old
 * text out, fades and sharpens the new one in, and runs a spring that moves currentX to the slot
 * beside the new text, requesting a layout on each step. The children are found by id in
 * onFinishInflate, so the view must be inflated from XML holding them before reset or
 * animateSwitch is called.
 */
package com.torviria.widget.searchcard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.components.progress.VProgressBar;

import animation.AnimationCallback;
import animation.AnimationHandle;
import animation.SpringParams;
import animationbuilder.AnimationBuilder;

public class VSearchingLayout extends RelativeLayout {

	private VProgressBar loadingBar;
	private View searchingView;
	private View matchingView;

	/**
	 * True while the searching text is the shown one; onLayout and animateSwitch both branch on
	 * it.
	 */
	private boolean searchingShown = true;

	private int spacing = VResUtils.dp2Px(4);
	private int loadingSize = VResUtils.dp2Px(16);

	private int searchingWidth;
	private int matchingWidth;
	/**
	 * Set by onMeasure when the width changes and cleared at the end of onLayout; while false, the
	 * x fields keep earlier positions, so the spring can move the indicator without the next
	 * layout recentring it.
	 */
	private boolean needsLayout = true;
	private int layoutX;
	private int matchingX;
	private int searchingX;
	private int lastWidth = 0;
	/**
	 * Left edge of the indicator, written by the spring on each step and by onLayout when it
	 * recentres.
	 */
	private int currentX;
	private AnimatorSet animatorSet;
	private AnimationHandle animator;

	public VSearchingLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public VSearchingLayout(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public void reset(){
		// Clearing lastWidth makes the next onMeasure see a new width and set needsLayout, so
		// positions are recomputed for the searching state; a measured width of 0 does not trigger
		// this.
		lastWidth = 0;
		searchingShown = true;
		searchingView.setAlpha(1);
		searchingView.setVisibility(VISIBLE);
		// Puts the blur back to radius 0, the value the hide animation starts from.
		ViewEffectUtils.setBlur(searchingView, 0, 0, Shader.TileMode.CLAMP);
		matchingView.setAlpha(0);
		matchingView.setVisibility(View.GONE);
	}

	public void animateSwitch(){
		if(animatorSet != null){
			// Cancelling the running set fires the hide animator's cancel listener, so a text
			// still fading out from the previous switch is set to GONE at once.
			animatorSet.cancel();
		}

		// Flipped first, so hideView below is the text that was showing and showView the other
		// one.
		searchingShown = !searchingShown;

		final View hideView, showView;
		if(!searchingShown){
			hideView = searchingView;
		}else{
			hideView = matchingView;
		}
		if(searchingShown){
			showView = searchingView;
		}else{
			showView = matchingView;
		}
		animatorSet = new AnimatorSet();
		// Captured so the spring listeners can tell whether a newer switch has replaced this set;
		// an earlier spring keeps running but its listeners return early.
		final AnimatorSet ownSet = animatorSet;
		ValueAnimator hideAlpha = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f);
		hideAlpha.setDuration(500);
		PathInterpolator alphaInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
		hideAlpha.setInterpolator(alphaInterpolator);
		hideAlpha.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationCancel(Animator animation){
				hideView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animator animation){
				hideView.setVisibility(View.GONE);
			}
		});

		// hideScaleX changes no scale: its value, 0 to 20 over 250 ms, is used as the blur radius
		// on the hiding text, while that text's alpha takes 500 ms to reach 0.
		ValueAnimator hideScaleX = ValueAnimator.ofFloat(0f, 20f);
		hideScaleX.setDuration(250);
		hideScaleX.setInterpolator(new PathInterpolator(0.3f, 0f, 0.3f, 1f));
		hideScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation){
				float value = (float) animation.getAnimatedValue();
				ViewEffectUtils.setBlur(hideView, value, value, Shader.TileMode.CLAMP);
			}
		});

		// Starts 180 ms in and ends at 610 ms, overlapping the end of the fade-out.
		ValueAnimator maticAlpha = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);
		maticAlpha.setDuration(430);
		maticAlpha.setStartDelay(180);
		alphaInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
		maticAlpha.setInterpolator(alphaInterpolator);

		// Like hideScaleX, this drives blur rather than position: the shown text goes from blur 50
		// to 0 in step with its fade-in.
		ValueAnimator maticX = ValueAnimator.ofFloat(50f, 0f);
		maticX.setDuration(430);
		maticX.setStartDelay(180);
		alphaInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
		maticX.setInterpolator(alphaInterpolator);
		maticX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation){
				float value = (float) animation.getAnimatedValue();
				ViewEffectUtils.setBlur(showView, value, value, Shader.TileMode.CLAMP);
			}
		});

		animatorSet.removeAllListeners();
		animatorSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation){
				super.onAnimationStart(animation);
				// Done when the set starts, before the 180 ms delay, so the incoming text becomes
				// visible at alpha 0 rather than at whatever alpha it last had.
				showView.setAlpha(0);
				showView.setVisibility(VISIBLE);
			}
		});

		animatorSet.playTogether(hideScaleX, hideAlpha, maticAlpha, maticX);
		// Starts from the indicator's present position, so a switch that interrupts an earlier one
		// continues from where the indicator is instead of jumping.
		int startX = currentX;
		int endX;
		if(searchingShown){
			// Places the bar beside the shown view, shifting the group by half the width difference.
			// Example: searching 100 px, matching 60 px, switching to searching gives endX = startX - 20.
			endX = searchingX - spacing - loadingSize;
		}else{
			// Example after a layout in the searching state with searching 100 px and matching 60
			// px: matchingX lies 20 px right of searchingX, so endX is 20 px right of the first
			// left edge.
			endX = matchingX - spacing - loadingSize;
		}

		SpringParams sp = new SpringParams();
		sp.setValue(startX);

		animator = AnimationBuilder.create(sp).toValue(null, endX, 0.6f, 0.0f)
				.setStartVelocity(null, 0.0f, false).addUpdateListener(null, new AnimationCallback.UpdateListener(){
					@Override
					public void onUpdate(AnimationCallback animator, float x, float y){
						if(ownSet != animatorSet){
							return;
						}
						// Truncates to whole pixels; requestLayout makes onLayout place the
						// indicator at the new currentX while needsLayout stays false.
						currentX = (int) x;
						requestLayout();
					}
				}).addEndListener(null, new AnimationCallback.EndListener(){
					@Override
					public void onAnimationEnd(AnimationCallback animator, boolean isCanceled, float x, float y){
						if(ownSet != animatorSet){
							return;
						}
						// Stores the exact target so the truncation in the update listener does
						// not leave it a pixel short; it is used at the next layout pass.
						currentX = endX;
					}
				});

		animatorSet.start();
		animator.setAnimator();
	}

	@Override
	protected void onFinishInflate(){
		VLogUtils.i("VSearchingLayout", "onFinishInflate");
		super.onFinishInflate();
		loadingBar = findViewById(R.id.searching_loading);
		searchingView = findViewById(R.id.searching_view);
		matchingView = findViewById(R.id.matching_view);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		VLogUtils.i("VSearchingLayout", "child count=" + getChildCount());
		int left, top, bottom;
		// A MeasureSpec of 0 is UNSPECIFIED with size 0, so each text reports its natural width
		// whatever the parent allows.
		searchingView.measure(0, 0);
		matchingView.measure(0, 0);
		matchingWidth = matchingView.getMeasuredWidth();
		searchingWidth = searchingView.getMeasuredWidth();
		int contentWidth;
		int contentHeight;
		int parentWidth = getMeasuredWidth();
		int parentHeight = getMeasuredHeight();
		if(searchingShown){
			contentWidth = loadingSize + searchingWidth + spacing;
			contentHeight = searchingView.getMeasuredHeight();
		}else{
			contentWidth = loadingSize + matchingWidth + spacing;
			contentHeight = matchingView.getMeasuredHeight();
		}
		// The group is indicator plus spacing plus text, so left centres the whole group; integer
		// division drops any half pixel.
		left = (parentWidth - contentWidth) / 2;
		// The indicator is centred vertically on its own size, the texts separately on their
		// measured height.
		top = (parentHeight - loadingSize) / 2;
		bottom = top + loadingSize;

		int contentTop = (parentHeight - contentHeight) / 2;
		int contentBottom = contentTop + contentHeight;
		// Only the first pass after a width change resets currentX; otherwise the indicator stays
		// where the spring left it.
		if(needsLayout){
			layoutX = left;
			currentX = left;
		}
		loadingBar.layout(currentX, top, currentX + loadingSize, bottom);
		if(needsLayout){
			if(!searchingShown){
				matchingX = left + loadingSize + spacing;
				// The hidden view is offset by half the width difference, matching the bar's move.
				searchingX = matchingX - (searchingWidth - matchingWidth) / 2;
			}else{
				searchingX = left + loadingSize + spacing;
				// Example with parent 300, indicator 16, spacing 4, searching 100, matching 60:
				// left = (300 - 120) / 2 = 90, searchingX = 110, matchingX = 110 - (60 - 100) / 2
				// = 130, which is where the 80 px matching group would put its text if centred.
				matchingX = searchingX - (matchingWidth - searchingWidth) / 2;
			}
		}
		// Both texts are laid out on every pass, the hidden one too, so its position is ready when
		// a switch fades it in.
		searchingView.layout(searchingX, contentTop, searchingX + searchingWidth, contentBottom);
		matchingView.layout(matchingX, contentTop, matchingX + matchingWidth, contentBottom);
		needsLayout = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only a real width change forces recentring; height changes and repeat measures keep the
		// current positions.
		if(lastWidth != getMeasuredWidth()){
			lastWidth = getMeasuredWidth();
			needsLayout = true;
		}
	}
}
