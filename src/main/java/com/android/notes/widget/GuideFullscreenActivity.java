/*
 * Shows a fullscreen guide overlay that highlights one spot on screen and places a hint image
 * beside it, using positions passed in the launching Intent. onCreate reads the extras, initPoints
 * builds fractional anchors for the mask and hint images, and initViews picks drawables and then
 * waits for a pre-draw with a measured mask before layoutGuideViews sets the margins. Tapping the
 * action area returns RESULT_OK and closes the screen, and finish always plays the exit animation.
 * Only source value 1 gets images and layout; any other value leaves the views as the layout
 * declares them.
 */
package com.android.notes.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.notes.R;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.LogUtils;

public class GuideFullscreenActivity extends Activity {
    private static final String TAG = "GuideFullscreenActivity";
    /**
     * Screen coordinates for the highlight; half of imageWidth is subtracted from each to get the
     * mask's top-left margins.
     */
    private int locationX;
    private int locationY;
    /**
     * Point where the hint image's start anchor should land, before the fixed upward shift applied
     * in layoutGuideViews.
     */
    private int textLocationX;
    private int textLocationY;
    /**
     * Value of the "from" extra that selects which guide to show; only 1 is handled anywhere in
     * this class.
     */
    private int source;
    private GuidePoints maskPoints;
    private GuidePoints textPoints;
    /**
     * Width of the highlighted image; it defaults to 0, in which case the mask is offset by the
     * location alone.
     */
    private int imageWidth;

    /**
     * Position given as a fraction of a view's width and height, so 0.24 on a 200 px wide view
     * means 48 px.
     */
    private static class RelativePoint {
        float x;
        float y;

        public RelativePoint(final float x, final float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Three anchors for one guide view; middle and end may be null, and when either is null no
     * action area is shown.
     */
    private static class GuidePoints {
        RelativePoint start;
        RelativePoint middle;
        RelativePoint end;

        public GuidePoints(final RelativePoint start, final RelativePoint middle,
                final RelativePoint end) {
            this.start = start;
            this.middle = middle;
            this.end = end;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_fullscreen);
        Intent intent = getIntent();
        // Each missing extra falls back to 0.
        locationX = intent.getIntExtra("location_x", 0);
        locationY = intent.getIntExtra("location_y", 0);
        textLocationX = intent.getIntExtra("text_location_x", 0);
        textLocationY = intent.getIntExtra("text_location_y", 0);
        source = intent.getIntExtra("from", 0);
        imageWidth = intent.getIntExtra("image_width", 0);

        // Must run before initViews, because the pre-draw callback it registers reads maskPoints
        // and textPoints.
        initPoints();

        initViews();
    }

    private void initPoints() {
        // The middle and end anchors bound the tappable action area, which spans 0.76 - 0.24 =
        // 0.52 of the mask; on a 200 px mask that is 104 px.
        maskPoints = new GuidePoints(new RelativePoint(0.00f, 0.00f), new RelativePoint(
                0.24f, 0.24f), new RelativePoint(0.76f, 0.76f));

        // The hint image is anchored at its top-left corner and has no action area of its own.
        textPoints = new GuidePoints(new RelativePoint(0.00f, 0.00f), null, null);
    }

    private void initViews() {
        final ImageView maskView = findViewById(R.id.img_guide_mask);
        final ImageView textView = findViewById(R.id.img_guide_text);
        textView.setContentDescription(getResources().getString(R.string.scanner_guide_first));
        switch (source) {
            case 1:
                maskView.setImageResource(R.drawable.vd_highlighted_circular);
                if (DeviceUtils.isChineseLanguage()) {
                    textView.setImageResource(R.drawable.scanner_guide);
                } else {
                    textView.setImageResource(R.drawable.scanner_guide_en);
                }
                break;
            default:
                break;
        }

        // Layout the guide views when measurement finish
        maskView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Width stays 0 until measurement, so layout waits; removing the listener first
                // makes the margins get computed just once.
                if (maskView.getWidth() > 0) {
                    maskView.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                    layoutGuideViews(maskView, textView);
                }

                // Returning true lets the current frame draw even before the new margins apply.
                return true;
            }
        });
    }

    private void layoutGuideViews(final View maskView, final View textView) {
        final GuidePoints maskPoints;
        final GuidePoints textPoints;
        // Any source other than 1 yields null points, which skips all layout below.
        switch (source) {
            case 1:
                maskPoints = this.maskPoints;
                textPoints = this.textPoints;
                break;
            default:
                maskPoints = null;
                textPoints = null;
                break;
        }

        if (maskPoints != null) {
            int maskViewWidth = maskView.getWidth(), maskViewHeight = maskView.getHeight();
            // Example: locationX 500, locationY 800, imageWidth 100 and a 200 px mask give
            // marginLeft 450 and marginTop 800 - 50 - 100 = 650; the top also subtracts half the
            // mask width.
            int marginLeft = locationX - imageWidth / 2 ;
            int marginTop = locationY - imageWidth / 2 - maskViewWidth / 2;
            maskView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams maskViewLayoutParams = (ViewGroup.MarginLayoutParams) maskView.getLayoutParams();
            // set margins for rtl
            if(DeviceUtils.isLayoutRtl()) {
                // In RTL the left offset becomes a right margin: (displayWidth - 6 * maskWidth) /
                // 7, truncated, plus marginLeft plus the mask width; with a 1080 px display and
                // 120 px mask that adds 51 + marginLeft + 120.
                maskViewLayoutParams.setMargins(0, marginTop, (int) (((float) getWindowManager().getDefaultDisplay().getWidth() - maskView.getWidth()*6) / 7.0f) + marginLeft + maskView.getWidth(), 0);
            } else {
                maskViewLayoutParams.setMargins(marginLeft, marginTop, 0, 0);
            }
            // Changing margins on the params object alone does not move the view; requestLayout
            // applies them.
            maskView.requestLayout();
            maskView.setVisibility(View.VISIBLE);

            if (textView != null) {
                final int textViewWidth = textView.getWidth(), textViewHeight = textView.getHeight();
                // With start at (0, 0) the text margins equal textLocationX and textLocationY;
                // moving the anchor shifts by that fraction of the hint image's size.
                int marginLeftText = textLocationX - (int) (textViewWidth * textPoints.start.x);
                int marginTopText = textLocationY - (int) (textViewHeight * textPoints.start.y);
                LogUtils.d(TAG, "xt=" + marginLeftText + "  yt=" + marginTopText);
                textView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams textViewLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                // set margins for rtl
                 if(DeviceUtils.isLayoutRtl()) {
                     // The hint is raised by a fixed 150 px in both directions; in RTL the
                     // horizontal value is used as a right margin.
                     marginTopText -= 150;
                     textViewLayoutParams.setMargins(0, marginTopText, marginLeftText, 0);
                 } else {
                     marginTopText -= 150;
                     textViewLayoutParams.setMargins(marginLeftText, marginTopText, 0, 0);
                 }
                textView.requestLayout();
                textView.setVisibility(View.VISIBLE);
            }

            final View actionView = findViewById(R.id.view_action_view);
            if (maskPoints.middle != null && maskPoints.end != null) {
                // The action area is inset a quarter of the mask width on both axes; with the mask
                // at (450, 650) and 200 px wide it starts at (500, 700) and measures 104 x 104.
                int acLeft = marginLeft + maskView.getWidth() / 4, acTop = marginTop
                        + maskView.getWidth() / 4;
                int acWidth = (int) ((maskPoints.end.x - maskPoints.middle.x) * maskViewWidth), acHeight = (int) ((maskPoints.end.y - maskPoints.middle.y) * maskViewHeight);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionView.getLayoutParams();
                // set margins for rtl
                if(DeviceUtils.isLayoutRtl()) {
                    layoutParams.setMargins(0, acTop, (int) (((float) getWindowManager().getDefaultDisplay().getWidth() - maskView.getWidth()*6) / 7.0f) + acLeft + maskView.getWidth(), 0);
                } else {
                    layoutParams.setMargins(acLeft, acTop, 0, 0);
                }
                layoutParams.width = acWidth;
                layoutParams.height = acHeight;
                actionView.requestLayout();
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click handler for the action view; it reports RESULT_OK with an empty Intent and closes, and
     * only does so for source 1 and the view_action_view id.
     */
    public void onActionClick(View view) {
        LogUtils.d(TAG, "onActionClick()");
        switch (source) {
            case 1:
                if (view.getId() == R.id.view_action_view) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so it replaces the default transition; 0 means the screen
        // underneath gets no enter animation.
        overridePendingTransition(0, R.anim.guide_activity_exit);
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, but with no data Intent.
        setResult(Activity.RESULT_OK, null);
        finish();
        super.onBackPressed();
    }
}
