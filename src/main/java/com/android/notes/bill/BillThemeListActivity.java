/*
 * Shows the bill theme list under a custom title bar, with the content drawn behind a transparent
 * status bar. The title gets a top margin equal to the status bar height on each resume. As the
 * list scrolls, a top background view fades out according to how far the first item has moved.
 * updateTopBgHeight and animateTopBgAlpha set or animate that view's height between two dp values.
 * The launch intent is wrapped in SecurityWrappedIntent the first time it is read, and an extra in
 * it decides whether finish plays a slide transition. Creating or pausing the screen cancels the
 * bill daily alarm, and resuming refreshes the adapter's items.
 */
package com.android.notes.bill;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.BillThemeListAdapter;
import com.android.notes.R;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotificationHelper;
import com.android.notes.widget.NotesTitleView;

public class BillThemeListActivity extends Activity
        implements View.OnClickListener, View.OnScrollChangeListener, AbsListView.OnScrollListener {
    private static final String TAG = "BillThemeListActivity";
    /**
     * Boolean extra key. When the extra is true, finish plays the left-enter and right-exit
     * transition.
     */
    private static final String BILL_THEME_NEED_BACK_TO_BILL_DETAIL = "bill_theme_need_back_to_bill_detail";
    private boolean needBackToBillDetail = false;
    /* NavigationBar */
    private NotesTitleView titleView;
    /* Theme List */
    private ListView themeList;
    /* Theme List Adapter */
    private BillThemeListAdapter themeAdapter;
    private Button backButton;
    private TextView titleCenterView;
    private View topBgView;
    /**
     * Both heights are in dp and go through AppUtils.dipToPx before being used as pixel sizes.
     */
    private final int expandedHeight = 230;
    private final int collapsedHeight = 195;
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // Tapping the title jumps the list back to its first item.
            themeList.setSelection(0);
        }
    };

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        // The wrapped intent is stored back with setIntent, so it is wrapped only once and every
        // later call returns the same wrapper.
        if (!(intent instanceof SecurityWrappedIntent)) {
            intent = new SecurityWrappedIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "---onCreate---");
        setContentView(R.layout.activity_bill_theme_card);
        setupStatusBar();
        initTitleBar();
        initThemeList();
        BillThemeUtils.getFailedAlarms(this);
        NotificationHelper.getInstance().cancelBillDailyAlarm();
        if (getIntent() != null) {
            needBackToBillDetail = getIntent().getBooleanExtra(BILL_THEME_NEED_BACK_TO_BILL_DETAIL, false);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "---onBackPressed---");
        super.onBackPressed();
        finish();
    }

    /* Setup Status Bar */
    private void setupStatusBar() {
        // Lets the layout extend under a transparent status bar (color 0). onResume then pushes
        // the title down by the status bar height so the title is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0);
        }
    }

    /* Title Bar */
    private void initTitleBar() {
        titleView = (NotesTitleView) findViewById(R.id.note_title);
        titleView.setCenterText(getString(R.string.bill_theme_card));
        titleCenterView = titleView.getCenterView();
        titleView.setOnTitleClickListener(titleClickListener);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back_black);
        titleView.showRightButton();
        // Clearing the title background lets topBgView, which sits behind it, show through.
        titleView.setBackgroundResource(0);
        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        backButton.setOnClickListener(this);

        topBgView = findViewById(R.id.v_theme_list_top_bg);
    }

    /* Theme List */
    private void initThemeList() {
        themeList = (ListView) findViewById(R.id.theme_list);
        themeAdapter = new BillThemeListAdapter(this);
        themeList.setAdapter(themeAdapter);
        themeList.setOnScrollListener(this);
        AppUtils.setListSpringEffect(themeList, false);
    }
    /* Override Methods */

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "---onResume---");
        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams viewGroupLp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // Layout params are written only when the margin actually differs, which avoids a needless
        // relayout on every resume.
        if (viewGroupLp.topMargin != statusBarHeight) {
            viewGroupLp.topMargin = statusBarHeight;
            titleView.setLayoutParams(viewGroupLp);
        }
        BillThemeUtils.handleBillEventOnPageResume(this);
        themeAdapter.refreshItems();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BillThemeUtils.clearLauncherTips(this);
        NotificationHelper.getInstance().cancelBillDailyAlarm();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /* Listeners */

    /* On Click Event */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to run right after super.finish to replace the default
        // exit animation.
        if (needBackToBillDetail) {
            overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
        }
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Logger.debug(TAG, "scrollY:" + scrollY + ", oldScrollY:" + oldScrollY);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            View firstItemView = view.getChildAt(0);
            if (null != firstItemView) {
                // Alpha drops by 3.3 times the fraction of the first item scrolled off the top.
                // For example, with a height of 300 px and a top of -45 px, 45 × 3.3 / 300 =
                // 0.495, so alpha is 0.505. The view is fully clear once about 30% of the item is
                // off screen.
                float alpha = 1 - (-firstItemView.getTop() * 3.3f / firstItemView.getHeight());
                // Clamps alpha to the range 0 to 1. A positive top, as in overscroll, would
                // otherwise push it above 1.
                if(alpha < 0f) {
                    alpha = 0f;
                } else if (alpha > 1) {
                    alpha = 1;
                }

                // Calls setAlpha only when the value changed, which saves redundant view updates
                // during scrolling.
                if (alpha - topBgView.getAlpha() != 0f) {
                    topBgView.setAlpha(alpha);
                }
                Logger.debug(TAG, "mViewTopBg alpha:" + alpha);
            }
        } else {
            // Once the first item has left the visible range, the background is hidden completely.
            topBgView.setAlpha(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void updateTopBgHeight(boolean isExpand) {
        // Chooses 230 dp when expanded and 195 dp when collapsed. requestLayout runs only if the
        // height actually changes.
        int dstTopBgHeight = isExpand ? AppUtils.dipToPx(this, expandedHeight) :
                AppUtils.dipToPx(this, collapsedHeight);
        if (topBgView.getLayoutParams().height != dstTopBgHeight) {
            topBgView.getLayoutParams().height = dstTopBgHeight;
            topBgView.requestLayout();
        }
    }

    public void animateTopBgAlpha() {
        // Animates the background's height, not its alpha, from the expanded to the collapsed
        // pixel height over 300 ms, easing in and out.
        ValueAnimator valueAnim = ValueAnimator.ofFloat(
                AppUtils.dipToPx(this, expandedHeight), AppUtils.dipToPx(this, collapsedHeight));
        valueAnim.setDuration(300);
        valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnim.start();
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
                    // For example, 212.6 becomes 213.1 and then 213.
                    topBgView.getLayoutParams().height = (int) (((Float) animatedValue).floatValue() + 0.5f);
                    topBgView.requestLayout();
                }
            }
        });
    }
}
