/*
 * A frame layout that shows a small icon while folded and, when tapped, grows into a full-screen
 * panel through a circular reveal centered on the icon's screen position. prepareExpand saves the
 * folded layout params and the icon center, then playExpandAnimation drives the reveal radius from
 * startRadius to maxRadius while dispatchDraw clips the children to that circle. collapse runs the
 * reverse animation, and foldToIcon puts the saved params back. animationState is checked before
 * clicks, touches and new transitions act. updateContent fills the panel's counters and its most
 * recent favorite, with enlarged number spans and times given relative to now.
 */
package com.android.notes.jovifavorite;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.span.NumberSizeSpan;
import com.android.notes.span.NumberStyleSpan;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.SystemUtils;
import com.vivo.favorite.export.FavoriteBeanExport;
import com.vivo.favorite.export.NoteExport;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick handles the folded icon, the back button and every panel item, telling them apart by
 * view id.
 */
public class JoviFavoriteLayout extends FrameLayout implements View.OnClickListener {


    private static final String LOG_TAG = "JoviFavoriteLayout";

    /**
     * While animationState holds this value, onClick, onTouchEvent, expand and collapse are
     * allowed to act. Any other value makes them ignore input.
     */
    final static int ANIMATOR_STATE_IDLE = -1;

    Context mContext;
    private TextView recentSummaryView;
    private TextView recentFromView;
    private TextView recentTimeView;
    private TextView emptyHintViewA;
    private TextView emptyHintViewB;
    ImageView recentImageView;
    private TextView countNewView;
    private TextView usageTimeView;
    private TextView favoriteTitle;
    private TextView countTotalView;
    ImageView iconImageView;
    private View backButton;
    Bitmap cachedBitmap;
    private RelativeLayout layoutRecent;
    private RelativeLayout layoutOthersA;
    private RelativeLayout layoutOthersB;
    private RelativeLayout layoutOthersC;
    RelativeLayout iconContainer;
    /**
     * current radius
     */
    int currentRadius = 0;
    /**
     * start radius of reveal
     */
    private int startRadius = 0;
    /**
     * end radius of reveal
     */
    private int maxRadius = 2000;
    /**
     * min difference to the end radius beyond which the content is clipped
     */
    private int radiusThreshold = 50;
    /**
     * Set in init to 70dp and 50dp converted to pixels.
     */
    int expandedHeightPx = 0;
    int expandedWidthPx = 0;
    /**
     * the horizontal center of the folded icon on screen
     */
    private int centerX = 0;
    /**
     * the vertical center of the folded icon on screen
     */
    private int centerY = 0;
    /**
     * radius of red dot
     */
    private int dotRadius = 8;
    /**
     * 20dp in pixels, set in init.
     */
    private int topMarginPx;
    /**
     * distance from the center beyond which a tap collapses the view
     */
    private int swipeThreshold = 0;
    /**
     * icon width in px
     */
    private int iconWidth = 0;
    /**
     * icon height in px
     */
    private int iconHeight = 0;
    /**
     * 6dp in pixels, set in init.
     */
    private float dotOffset = 0f;
    /**
     * icon drawn in fold mode
     */
    private Drawable iconDrawable;
    /**
     * Drawn in place of iconDrawable whenever FavoriteConfig reports a red dot.
     */
    private Drawable iconDotDrawable;
    private Paint whitePaint;
    private Paint dotPaint;
    private Paint strokePaint;
    private FavoriteBeanExport recentFavorite;
    private Interpolator foldInterpolator;
    private JoviFavoriteCheckBox favoriteCheckBox;
    /**
     * max radius of reveal, which is estimated according to icon size
     */
    float maxRevealRadius = 0f;
    /**
     * Copy of the folded size and margins, taken in prepareExpand. It stays null until the first
     * expand, and foldToIcon reads it.
     */
    private ViewGroup.MarginLayoutParams originalLayoutParams;
    private boolean isFolded = false;
    /**
     * records the animator state
     */
    int animationState = ANIMATOR_STATE_IDLE;
    /**
     * The last AnimatorSet that was started, kept so release can cancel it.
     */
    private Animator runningAnimator;
    private Point[] touchPoints = new Point[5];
    private Path pathA = new Path();
    /**
     * path for clipping background circle
     */
    private Path clipPath = new Path();


    private boolean nightMode = false;
    /**
     * Sits at the origin with the icon's size. drawFoldIcon translates the canvas first, so the
     * icon lands centered.
     */
    private Rect iconBounds;
    private Typeface typeface;

    public JoviFavoriteLayout(Context context) {
        super(context);
        mContext = context;
    }

    public JoviFavoriteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation because init looks up child views by id. Passing true makes the
        // layout start as the folded icon.
        init(mContext, true);
    }

    private void init(Context context, boolean isFolded) {


        mContext = context;

        LogUtils.debug(LOG_TAG, "JoviFavoriteLayout init");

        iconDrawable = mContext.getResources().getDrawable(R.drawable.notes_jovi_favorite_icon, context.getTheme());
        iconDotDrawable = mContext.getResources().getDrawable(R.drawable.notes_jovi_favorite_icon_with_dot, context.getTheme());
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        dotPaint = new Paint();
        dotPaint.setColor(getResources().getColor(R.color.unread_msg_tips));
        dotPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(Color.BLACK);
        //hide the content while folded and handle clicks on this layout
        if (getChildCount() > 0) {
            // Only the first child is hidden or shown. In folded mode the layout draws the icon
            // itself in dispatchDraw.
            View childView = this.getChildAt(0);
            childView.setVisibility(isFolded ? View.GONE : View.VISIBLE);
            // The layout takes clicks only while folded, so a tap on the icon reaches onClick and
            // calls expand.
            setClickable(isFolded);
            setOnClickListener(this);
        }
        this.isFolded = isFolded;

        backButton = findViewById(R.id.btn_back_layout);
        backButton.setOnClickListener(this);

        favoriteTitle = findViewById(R.id.note_jovi_favorite_title);
        iconImageView = findViewById(R.id.image_icon);
        countTotalView = findViewById(R.id.text_favorite_total);
        countNewView = findViewById(R.id.text_favorite_new);
        usageTimeView = findViewById(R.id.text_favorite_time);
        recentSummaryView = findViewById(R.id.text_favourite_summary);
        recentFromView = findViewById(R.id.text_favorite_from);
        recentTimeView = findViewById(R.id.text_favorite_time_recent);
        favoriteCheckBox = findViewById(R.id.checkbox_favorite);
        layoutRecent = findViewById(R.id.note_jovi_favorite_item_recent);
        recentImageView = findViewById(R.id.image_favorite_icon);
        emptyHintViewA = findViewById(R.id.text_favorite_empty_hint_a);
        emptyHintViewB = findViewById(R.id.text_favorite_empty_hint_b);
        iconContainer = findViewById(R.id.note_jovi_favorite_home_icon_container);
        layoutOthersA = findViewById(R.id.note_jovi_favorite_item_a);
        layoutOthersB = findViewById(R.id.note_jovi_favorite_item_b);
        layoutOthersC = findViewById(R.id.note_jovi_favorite_item_c);

        // Counters show zero until updateContent supplies real values.
        countTotalView.setText(formatCountText(String.format(mContext.getResources().getString(R.string.notes_jovi_favorite_total_count), 0)));
        layoutOthersA.setOnClickListener(this);
        countNewView.setText(formatCountText(String.format(mContext.getResources().getString(R.string.notes_jovi_favorite_new_count), 0)));
        layoutOthersB.setOnClickListener(this);
        usageTimeView.setText(formatCountText(String.format(mContext.getResources().getString(R.string.notes_jovi_favorite_use_time), 0, 0)));
        layoutOthersC.setOnClickListener(this);
        favoriteTitle.setOnClickListener(this);
        layoutRecent.setOnClickListener(this);

        float density = getResources().getDisplayMetrics().density;
        // Dot radius is 3dp on screens with density up to 2 and 4dp on denser ones.
        if (density <= 2) {
            dotRadius = DensityUtils.dipToPx(getContext(), 3.0F);
        } else {
            dotRadius = DensityUtils.dipToPx(getContext(), 4.0F);
        }

        // maxRadius is where the reveal ends. swipeThreshold is how far from the icon center a
        // finger can lift before onTouchEvent collapses the panel.
        maxRadius = DensityUtils.dpToPx(mContext, 636);
        swipeThreshold = DensityUtils.dpToPx(mContext, 350);
        topMarginPx = DensityUtils.dpToPx(mContext, 20);

        expandedHeightPx = DensityUtils.dpToPx(mContext, 70);
        expandedWidthPx = DensityUtils.dpToPx(mContext, 50);

        dotOffset = DensityUtils.dpToPx(mContext, 6);
        foldInterpolator = getJoviFavoriteIconFoldAnimatorInterpolator();

        iconWidth = DensityUtils.dpToPx(mContext, 23);
        iconHeight = DensityUtils.dpToPx(mContext, 23);

        // Must come after the iconContainer lookup above, because setNightMode sets that view's
        // background.
        setNightMode(DensityUtils.isNightModeEnabled());

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NEX3-Medium.ttf");

        iconBounds = new Rect(0, 0, iconWidth, iconHeight);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Folded mode never calls super.dispatchDraw, so no children are drawn and only the icon
        // appears.
        if (isFolded) {
            drawFoldIcon(canvas);
        } else {
            // Clipping is skipped once currentRadius is within radiusThreshold (50) of maxRadius.
            // For example, with maxRadius 1900 and currentRadius 1860 the difference is 40, so the
            // whole panel is drawn unclipped.
            if (Math.abs(currentRadius - maxRadius) > radiusThreshold) {
                clipPath.reset();
                clipPath.addCircle(centerX, centerY, currentRadius, Path.Direction.CW);
                canvas.clipPath(clipPath);
            }

            super.dispatchDraw(canvas);
        }
    }

    private void drawFoldIcon(Canvas canvas) {
        // Uses the measured size to center the icon. With width 100 and iconWidth 69, the x offset
        // is (100 - 69) / 2 = 15 (integer division).
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // save and restore keep the density change and translation from leaking into later drawing
        // on the same canvas.
        canvas.save();
        DensityUtils.setCanvasDensity(canvas, 1);
        canvas.translate((width - iconWidth) / 2, (height - iconHeight) / 2);
        // The red-dot state is read on every draw, so an invalidate is enough to show or clear it.
        boolean hasNewMsg = FavoriteConfig.getInstance(mContext).hasRedDot();
        if (!hasNewMsg) {
            iconDrawable.setBounds(iconBounds);
            iconDrawable.draw(canvas);
        } else {
            iconDotDrawable.setBounds(iconBounds);
            iconDotDrawable.draw(canvas);
            // Puts the dot center at (iconWidth - dotRadius/2, dotRadius/2) relative to the icon's
            // top-left corner, near its top-right corner.
            canvas.drawCircle(iconWidth - dotRadius / 2, dotRadius / 2, dotRadius, dotPaint);
        }
        canvas.restore();
    }


    @Override
    public void onClick(View v) {
        // Clicks during a transition are dropped. While folded, a click on any view expands,
        // whatever its id.
        if (ANIMATOR_STATE_IDLE == animationState) {
            if (isFolded) {
                LogUtils.debug(LOG_TAG, "onClick jovi favourite icon");
                expand();
                StatisticsUtils.onEvent("004|012|01|040", true);
            } else if (v.getId() == R.id.btn_back_layout) {
                LogUtils.debug(LOG_TAG, "onClick jovi favourite back btn");
                collapse(true);
            } else if (v.getId() == R.id.note_jovi_favorite_item_a || v.getId() == R.id.note_jovi_favorite_item_b || v.getId() == R.id.note_jovi_favorite_item_c || v.getId() == R.id.note_jovi_favorite_title) {
                LogUtils.debug(LOG_TAG, "onClick jovi favourite others");
                openFavoriteHome();
                StatisticsUtils.onEvent("035|001|01|040", true);
            } else if (v.getId() == R.id.note_jovi_favorite_item_recent) {
                if (recentFavorite != null) {
                    LogUtils.debug(LOG_TAG, "onClick jovi favourite recent reading");
                    // The id of the stored recent favorite is passed as the time argument, which
                    // is sent as the createTime extra.
                    openFavoriteByTime(recentFavorite.getId());
                    StatisticsUtils.onEvent("035|002|01|040", true);

                }
            }
        }
    }

    /**
     * Swaps only the icon container background. Other views keep their colors.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (nightMode) {
            iconContainer.setBackgroundResource(R.drawable.notes_recent_cover_night_mode);
        } else {
            iconContainer.setBackgroundResource(R.drawable.notes_recent_cover);
        }

    }

    public void release() {
        // Cancels only an animator that is still running. What happens to the state after cancel
        // is up to the animator listeners.
        if (ANIMATOR_STATE_IDLE != animationState && null != runningAnimator && runningAnimator.isRunning()) {
            runningAnimator.cancel();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift while expanded and idle is checked. Raw coordinates are screen
        // coordinates, the same space as centerX and centerY from getLocationOnScreen.
        if (!isFolded && event.getAction() == MotionEvent.ACTION_UP && ANIMATOR_STATE_IDLE == animationState) {
            final float distX = Math.abs(event.getRawX() - centerX);
            final float distY = Math.abs(event.getRawY() - centerY);
            // Squared distances are compared, which avoids a square root. For example, with a
            // threshold of 1000 px and a lift at dx 800, dy 700: 640000 + 490000 = 1130000 >
            // 1000000, so the panel collapses.
            final float totalDist = distX * distX + distY * distY;
            if (totalDist > swipeThreshold * swipeThreshold) {
                collapse(true);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public boolean isFolded() {
        return isFolded;
    }

    public void expand() {
        // Does nothing if the layout is already expanded or animating. prepareExpand must run
        // first because the animators read startRadius and the center it computes.
        if (isFolded && animationState == ANIMATOR_STATE_IDLE) {
            prepareExpand();
            playExpandAnimation();
        }
    }

    public void collapse(boolean withAnimate) {
        if (!isFolded) {
            // Without animation the layout folds at once, even if an animation is running. The
            // animated path starts only when idle, and its end is handled by
            // CollapseAnimatorListener.
            if (!withAnimate) {
                foldToIcon();
            } else if (animationState == ANIMATOR_STATE_IDLE) {
                showFoldedIcon();
                playCollapseAnimation();
            }
        }
    }

    private void openFavoriteByTime(long time){
        String uriFormat = "favorite://bookmarks.example/favorites/?packageName=%s";
        String uriContent = String.format(uriFormat, "com.vivo.favorite");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriContent));
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that need not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("createTime", time);
        intent.putExtra("source", "note");
        final PackageManager pm = mContext.getPackageManager();
        // If no activity handles the URI, the click is silently ignored instead of raising
        // ActivityNotFoundException.
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            mContext.startActivity(intent);
        }
    }

    private void openFavoriteHome(){
        // Same intent as openFavoriteByTime but with no createTime extra, so it opens the list
        // instead of one item.
        String uriFormat = "favorite://bookmarks.example/favorites?packageName=%s";
        String uriContent = String.format(uriFormat, "com.vivo.favorite");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriContent));
        intent.putExtra("source", "note");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager pm = mContext.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * run in main thread
     */
    final void foldToIcon() {
        // Copies the margins and size saved by prepareExpand back onto the current params.
        // originalLayoutParams must be non-null, so this is valid only after at least one expand.
        isFolded = true;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.topMargin = originalLayoutParams.topMargin;
        layoutParams.leftMargin = originalLayoutParams.leftMargin;
        layoutParams.rightMargin = originalLayoutParams.rightMargin;
        layoutParams.bottomMargin = originalLayoutParams.bottomMargin;
        layoutParams.width = originalLayoutParams.width;
        layoutParams.height = originalLayoutParams.height;
        setLayoutParams(layoutParams);
        setClickable(true);
        // Folding stores false through setIconVisible. resetFoldPreference stores true.
        FavoriteConfig.getInstance(mContext).setIconVisible(false);
    }

    final void resetFoldPreference() {
        FavoriteConfig.getInstance(mContext).setIconVisible(true);
    }

    private void showFoldedIcon() {
        // The plain icon is shown during collapse even when a red dot exists. drawFoldIcon picks
        // the dotted variant again once folded.
        iconImageView.setImageDrawable(iconDrawable);
    }

    /**
     * call this method in main thread
     */
    private void prepareExpand() {
        // Width and height of the folded params must be real pixel sizes, not MATCH_PARENT or
        // WRAP_CONTENT, because the center is computed from them. For example, location (900, 200)
        // with size 100 x 100 gives center (950, 250).
        setClickable(true);
        int[] location = new int[2];
        getLocationOnScreen(location);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The copy is taken before the same params object is changed to MATCH_PARENT below,
        // otherwise the folded size would be lost.
        originalLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        centerX = location[0] + layoutParams.width / 2;
        centerY = location[1] + layoutParams.height / 2;
        // The reveal starts at half the larger icon side, so the first clip circle roughly covers
        // the icon.
        startRadius = Math.max(iconWidth / 2, iconHeight / 2);
        currentRadius = startRadius;

        // isFolded is cleared before the new layout pass, so the next dispatchDraw draws the
        // children under the circular clip.
        isFolded = false;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        setLayoutParams(layoutParams);
        iconContainer.setVisibility(View.VISIBLE);
        // Pivot at the icon center so the container scales around the point the reveal grows from.
        iconContainer.setPivotX(centerX);
        iconContainer.setPivotY(centerY);

        iconImageView.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams iconLayoutParams = (ViewGroup.MarginLayoutParams) iconImageView.getLayoutParams();
        iconLayoutParams.width = iconWidth;
        iconLayoutParams.height = iconHeight;
        // Places the image where the folded icon sat. With location x 900, folded width 100 and
        // iconWidth 69, leftMargin is 900 + 15 = 915.
        iconLayoutParams.leftMargin = location[0] + (originalLayoutParams.width - iconWidth) / 2;
        iconLayoutParams.topMargin = location[1] + (originalLayoutParams.height - iconHeight) / 2;
        iconLayoutParams.rightMargin = 0;
        iconLayoutParams.bottomMargin = 0;
        iconImageView.setLayoutParams(iconLayoutParams);
        boolean hasNewMsg = FavoriteConfig.getInstance(mContext).hasRedDot();
        if (!hasNewMsg) {
            iconImageView.setImageDrawable(iconDrawable);
        } else {
            iconImageView.setImageDrawable(iconDotDrawable);
        }
        // Half the icon diagonal plus 1, using integer halves. For a 69 x 69 icon: 34*34 + 34*34 =
        // 2312, sqrt ≈ 48.08, so about 49.08.
        maxRevealRadius = (float) Math.sqrt((iconLayoutParams.width / 2) * (iconLayoutParams.width / 2)
                + (iconLayoutParams.height / 2) * (iconLayoutParams.height / 2)) + 1f;
        // The checkbox is restored from FavoriteConfig on every expand.
        boolean needCheck = FavoriteConfig.getInstance(mContext).isFavoriteChecked();
        favoriteCheckBox.setChecked(needCheck);

    }


    private void playCollapseAnimation() {
        // Timing: the radius shrinks over 0–500 ms. The fade set starts at 100 ms, adds its own 50
        // ms delay, then runs 350 ms. The alpha animator runs from 200 to 350 ms. So the radius
        // and fade both end at 500 ms.
        AnimatorSet set = new AnimatorSet();
        Animator radiusAnimator = createRadiusAnimator(false);
        Animator fadeAnimator = createFadeAnimator(false);
        Animator alphaAnimator = createAlphaAnimator(false);
        set.play(radiusAnimator);
        set.play(fadeAnimator).after(100);
        set.play(alphaAnimator).after(200);
        set.addListener(new CollapseAnimatorListener(this));
        runningAnimator = set;
        set.start();
    }


    private void playExpandAnimation() {
        // All three animators start together. The radius runs 500 ms, the fade set 50 + 350 = 400
        // ms, and the scale 50 ms.
        AnimatorSet set = new AnimatorSet();
        Animator radiusAnimator = createRadiusAnimator(true);
        Animator fadeAnimator = createFadeAnimator(true);
        Animator alphaAnimator = createAlphaAnimator(true);
        set.play(radiusAnimator).with(fadeAnimator).with(alphaAnimator);
        set.addListener(new ExpandAnimatorListener(this));
        runningAnimator = set;
        set.start();
    }

    private Animator createAlphaAnimator(boolean isExpanded) {
        ValueAnimator animator;
        if (isExpanded) {
            // Expanding feeds 1 to 1.5 over 50 ms to ScaleUpdateListener. Collapsing feeds 0 to 1
            // over 150 ms to AlphaUpdateListener.
            animator = ObjectAnimator.ofFloat(1f, 1.5f).setDuration(50);
            animator.addUpdateListener(new ScaleUpdateListener(this));
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(150);
            valueAnimator.addUpdateListener(new AlphaUpdateListener(this));
            animator = valueAnimator;
        }
        return animator;
    }


    private Animator createRadiusAnimator(boolean isExpanded) {
        ValueAnimator animator;
        if (isExpanded) {
            // Integer radii from startRadius to maxRadius, or the reverse. Each value goes to
            // RadiusUpdateListener over 500 ms.
            animator = ValueAnimator.ofInt(startRadius, maxRadius);
        } else {
            animator = ValueAnimator.ofInt(maxRadius, startRadius);
        }
        animator.addUpdateListener(new RadiusUpdateListener(this));
        animator.setInterpolator(createRadiusInterpolator(isExpanded));
        animator.setDuration(500);
        return animator;
    }

    private Animator createFadeAnimator(boolean isExpanded) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator animator;
        if (isExpanded) {
            // A fade value between 0.75 and 1 goes to FadeUpdateListener. Alongside it,
            // iconContainer's alpha animates 0→1 over 250 ms on expand, or 1→0 over 100 ms on
            // collapse. Both start 50 ms into this set.
            animator = ValueAnimator.ofFloat(0.75f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0.75f);
        }
        animator.addUpdateListener(new FadeUpdateListener(this));
        animator.setDuration(350);

        Interpolator interpolator = createCurveInterpolator(isExpanded);
        animator.setInterpolator(interpolator);

        if (isExpanded) {
            Animator transitionInAnimator = ObjectAnimator.ofFloat(iconContainer, "Alpha", 0f, 1f).setDuration(250);
            set.play(animator).with(transitionInAnimator).after(50);
        } else {
            Animator transitionOutAnimator = ObjectAnimator.ofFloat(iconContainer, "Alpha", 1f, 0f).setDuration(100);
            set.play(animator).with(transitionOutAnimator).after(50);
        }
        return set;
    }

    private Interpolator createRadiusInterpolator(boolean isExpanded) {
        Path p = new Path();
        p.reset();
        // Two cubic segments meet at (0.167, 0.381). The second moveTo lands exactly on the first
        // segment's end, so the path has no gap in x, which PathInterpolator requires.
        p.moveTo(0, 0);
        p.cubicTo(0.111f, 0.033f, 0.130f, 0.228f, 0.167f, 0.381f);
        p.moveTo(0.167f, 0.381f);
        p.cubicTo(0.307f, 0.986f, 0.339f, 1, 1, 1);
        PathInterpolator revealInterpolator = new PathInterpolator(p);
        return revealInterpolator;
    }

    private Interpolator createCurveInterpolator(boolean isExpanded) {
        Interpolator interpolator;
        // Expanding eases out quickly along a cubic curve. Collapsing fades linearly.
        if (isExpanded) {
            Path path = new Path();
            path.reset();
            path.moveTo(0, 0);
            path.cubicTo(0.3f, 0.977f, 0.320f, 1, 1, 1);
            interpolator = new PathInterpolator(path);
        } else {
            interpolator = new LinearInterpolator();
        }
        return interpolator;
    }

    private Interpolator getJoviFavoriteIconFoldAnimatorInterpolator() {
        Path path = new Path();
        path.reset();
        path.moveTo(0, 0);
        // A single cubic from (0,0) to (1,1), stored in foldInterpolator during init.
        path.cubicTo(0.25f, 0.33f, 0.15f, 1, 1, 1);
        return new PathInterpolator(path);
    }


    public void updateContent(NoteExport info) {
        int totalCount = info.getFavTotalCount();
        int unReadCount = info.getFavNewCount();
        long duration = info.getFavUseTime();
        // The usage time is split into hours and minutes for the two placeholders of the time
        // string.
        int[] time = splitDuration(duration);

        LogUtils.debug(LOG_TAG, "updateContent total_favorite_num:" + totalCount
                + " new_num:" + unReadCount
                + " time:" + time);

        countTotalView.setText(formatCountText(String.format(mContext.getResources().getString(R.string.host_notes_jovi_favorite_count), totalCount)));
        countNewView.setText(formatCountText(String.format(mContext.getResources().getString(R.string.host_notes_jovi_favorite_count), unReadCount)));
        usageTimeView.setText(formatCountText(String.format(mContext.getResources().getString(R.string.host_notes_jovi_favorite_time), time[0], time[1])));

        // update recent item
        List<FavoriteBeanExport> favorites = info.getRecentFavList();
        // A null or empty list shows the empty hint and leaves recentFavorite as it was. A null
        // first element clears recentFavorite but leaves the recent views as they were.
        if (favorites != null && !favorites.isEmpty()) {
            FavoriteBeanExport favorite = favorites.get(0);
            if (favorite != null) {
                LogUtils.debug(LOG_TAG, "updateContent favorite:" + favorite + " type:" + favorite.getFavType() + " url:" + favorite.getImageUrl());
                // Type 2 shows the empty hint, yet the favorite is still stored, so tapping the
                // recent item still opens it.
                if (favorite.getFavType() == 2) {
                    showEmptyHint();
                } else {
                    bindRecentFavorite(favorite);
                }
                recentFavorite = favorite;
            } else {
                recentFavorite = null;
            }
        } else {
            showEmptyHint();
        }
        // Clears the new flag only while the panel is expanded.
        if (!isFolded) {
            FavoriteConfig.getInstance(mContext).setNewFlag(false);
        }
        // Redraws so a folded icon picks up the current red-dot state.
        invalidate();
    }

    private void bindRecentFavorite(FavoriteBeanExport favorite) {
        emptyHintViewA.setVisibility(View.GONE);
        emptyHintViewB.setVisibility(View.GONE);
        recentSummaryView.setVisibility(View.VISIBLE);
        recentFromView.setVisibility(View.VISIBLE);
        recentTimeView.setVisibility(View.VISIBLE);
        recentImageView.setVisibility(View.VISIBLE);
        recentSummaryView.setText(favorite.getSummary());
        recentFromView.setText(favorite.getFrom());
        recentTimeView.setText(formatTime(favorite.getTime()));
        // A picture is loaded only for type 0 with a non-empty URL. Otherwise the image view is
        // hidden.
        if (favorite.getFavType() == 0 &&
                !TextUtils.isEmpty(favorite.getImageUrl())) {
            loadImage(favorite.getImageUrl());
        } else {
            recentImageView.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        emptyHintViewA.setVisibility(View.VISIBLE);
        emptyHintViewB.setVisibility(View.VISIBLE);
        recentSummaryView.setVisibility(View.GONE);
        recentFromView.setVisibility(View.GONE);
        recentTimeView.setVisibility(View.GONE);
        recentImageView.setVisibility(View.GONE);
    }


    /**
     * pads the numbers with spaces where the language needs it and enlarges them
     */
    private SpannableString formatCountText(String text) {
        // Splits on runs of characters that are neither digits nor spaces, so each piece is a run
        // of digits and spaces. With spacing on, "12 items" yields the piece "12 ", which becomes
        // " 12 items" and then, after the trim, "12 items".
        String [] numbers = text.split("[^\\d ]+");

        if (SystemUtils.needsSpacing()) {
            if(numbers != null){
                for (String number: numbers) {
                    if (number.trim().isEmpty()) {
                        continue;
                    }
                    text = text.replace(number, " " + number.trim() + " ");
                }
            }
            text = text.trim();
        }

        // Each digit run gets an enlarging span (2.25) and a style span. No spans are added when
        // the default locale string is exactly "bo_CN".
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        SpannableString spannableString = new SpannableString(text);
        String local = Locale.getDefault().toString();

        LogUtils.debug(LOG_TAG, "locale:" + local);
        while (matcher.find()){
            if(!"bo_CN".equals(local)){
                spannableString.setSpan(new NumberSizeSpan(mContext, 2.25f), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new NumberStyleSpan(mContext), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private int[] splitDuration(long duration) {
        // Treats duration as seconds and drops the leftover seconds. For example, 7325 gives 2
        // hours and 125 / 60 = 2 minutes. Zero or negative input gives {0, 0}.
        int[] result = new int[]{0, 0};
        if (duration > 0) {
            result[0] = (int) (duration / 3600);
            result[1] = (int) ((duration % 3600) / 60);
        }
        return result;
    }

    private String formatTime(long time) {
        String formatTime;
        long now = System.currentTimeMillis();
        // A time in the future shows the full date with year.
        if (now < time) {
            formatTime = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR);

        } else {
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(time);
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(System.currentTimeMillis());
            // A different calendar year shows the date with year. An earlier day in the same year
            // shows the date only. Anything from the same day falls through to the relative
            // wording.
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                formatTime = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR);
            } else if (c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR)) {
                formatTime = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_DATE);
            } else {
                long duration = now - time;
                // For the same day: 90 minutes ago gives hour 1 and the hours-ago string. 59
                // seconds gives hour 0 and min 0, so the just-now string is used.
                long hour = duration / (1000 * 60 * 60);
                if (hour > 0) {
                    formatTime = String.format(mContext.getString(R.string.notes_jovi_favorite_hours_ago), hour);
                } else {
                    long min = duration / (1000 * 60);
                    if (min > 0) {
                        formatTime = String.format(mContext.getString(R.string.notes_jovi_favorite_min_ago), min);
                    } else {
                        formatTime = mContext.getString(R.string.notes_jovi_favorite_just_now);
                    }
                }
            }
        }
        return formatTime;
    }


    private void loadImage(String url) {
        // The URL goes to an ImageLoadTask tied to this layout, so loading runs through that task
        // rather than on this call.
        new ImageLoadTask(this).execute(url);
    }


    final Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass decodes no pixels. It only fills outWidth and outHeight.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        if (options.outWidth >= reqWidth && options.outHeight >= reqHeight) {
            int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            options.inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


}
