/*
 * Shows a swipeable guide of two or three pages in a ViewPager2 with a row of indicator dots, then
 * hands off to the intent passed in as origin_intent, or to Notes. onCreate reads launch settings,
 * builds the page list and adapter, registers a page callback, then creates the dots. Page changes
 * flow through selectDot, which moves the highlight, records currentPage and sends a
 * VcdAssistantUtils event. dispatchTouchEvent reads currentPage to spot a forward swipe on the
 * last page, and both that swipe and the enter button end in exitGuide.
 */
package com.android.notes.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.AllowUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {
    /**
     * Dot size and spacing are resolved once, when the class loads, from the application instance:
     * 6dp square dots with a 10dp gap before every dot but the first.
     */
    private static final int dotHeight = StaticUtils.dipToPx(NotesApplication.getInstance(), 6);
    private static final int dotWidth = StaticUtils.dipToPx(NotesApplication.getInstance(), 6);
    private static final int dotMarginStart = StaticUtils.dipToPx(NotesApplication.getInstance(), 10);
    /**
     * Intent read from the origin_intent extra; exitGuide relaunches it, and opens Notes when it
     * is absent.
     */
    private Intent originIntent;

    private ViewPager2 viewPager;
    private LinearLayout dotsLayout;
    private ImageView[] dots;

    private GuidePagerAdapter adapter;
    private List<Fragment> fragments;

    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Index of the highlighted dot; it stays -1 until the first selectDot call, so that call has
     * no previous dot to reset.
     */
    private int currentPage = -1;

    private RelativeLayout container;

    private boolean isRtl = false;
    /**
     * Set by exitGuide so later move events in the same gesture do not launch the target a second
     * time.
     */
    private boolean exited = false;

    private int touchSlop;
    private float downX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initConfig();
        initViews();
    }

    private void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            originIntent = intent.getParcelableExtra("origin_intent");
        }
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        isRtl = StaticUtils.isRtlLayout();
    }

    private void initViews() {
        container = findViewById(R.id.container);
        StaticUtils.switchViewNightMode(container, 0);

        viewPager = findViewById(R.id.guide_view_pager);
        dotsLayout = findViewById(R.id.dots_layout);

        Button bntEnter = findViewById(R.id.bt_enter);
        bntEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VcdAssistantUtils.sendEventWithVarargs("050|002|01|040", true);
                exitGuide();
            }
        });

        // Fragments must be built first because initDots sizes the dot array from the fragment
        // list.
        initFragments();
        initDots();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // Overseas ROMs get two pages (table, export); other ROMs get three: voice, then scan or
        // table, then export, which always stays last for the swipe-to-exit check.
        if (StaticUtils.isOverseasRom()) {
            fragments.add(new TableGuideFragment());
        } else {
            fragments.add(new VoiceGuideFragment());
            if (AllowUtils.allowScanner2()) {
                fragments.add(new ScanGuideFragment());
            } else {
                fragments.add(new TableGuideFragment());
            }
        }
        fragments.add(new ExportGuideFragment());

        adapter = new GuidePagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        registerPageListener();
    }

    private void registerPageListener() {
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void initDots() {
        dots = new ImageView[fragments.size()];

        for (int i = 0; i < fragments.size(); i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.shape_dot_unselect);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            if (i > 0) {
                layoutParams.setMarginStart(dotMarginStart);
            }
            dotsLayout.addView(dots[i], layoutParams);
        }
        selectDot(0);
    }

    private void selectDot(int page) {
        // Ignores out-of-range pages and repeats of the current page, so selecting the same page
        // again neither redraws nor sends another event.
        if (page < 0 || page > fragments.size() - 1 || currentPage == page) {
            return;
        }
        dots[page].setImageDrawable(null);
        dots[page].setImageResource(R.drawable.shape_dot_select);
        if (currentPage >= 0) {
            dots[currentPage].setImageDrawable(null);
            dots[currentPage].setImageResource(R.drawable.shape_dot_unselect);
        }
        currentPage = page;

        // Pages are reported 1-based, so page 0 is sent as "1".
        VcdAssistantUtils.sendEventWithVarargs("050|001|02|040", true,
                "page_name", String.valueOf(page + 1));
    }

    private void exitGuide() {
        NoteLog.debug("GuideActivity", "exitNodeGide");
        StaticUtils.disableNoteGuide();
        Intent intent;
        if (originIntent != null) {
            // cloneFilter copies action, data, type, component and categories but not extras, so
            // the extras are added back below.
            intent = originIntent.cloneFilter();
            Bundle extras = originIntent.getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        } else {
            intent = new Intent(this, Notes.class);
        }
        startActivity(intent);
        finish();
        exited = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only an idle pager is checked, so ordinary drags and settling animations are
                // left to ViewPager2.
                if (viewPager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) {
                    break;
                }
                // swiping past the last page leaves the guide
                if (currentPage == fragments.size() - 1 && !exited) {
                    float curX = ev.getX();
                    // Forward means leftward in LTR and rightward in RTL; e.g. with touchSlop 24,
                    // downX 500 and curX 470 in LTR, 500 - 470 = 30 > 24, so the guide exits and
                    // the event is consumed.
                    if ((isRtl && curX - downX > touchSlop) || (!isRtl && downX - curX > touchSlop)) {
                        exitGuide();
                        return true;
                    }
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
