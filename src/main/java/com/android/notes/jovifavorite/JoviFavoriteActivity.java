/*
 * Drives a favorites summary screen with three parts: stat tiles for total count, new count and
 * reading time; a card for the most recent favorite with a cropped cover image; and a paged
 * wallpaper carousel. FavoriteManager supplies NoteExport data, which updateContent renders both
 * at start-up and on each onFavoriteChanged callback. HotWallPaperLoader reports back through
 * onHotWallPaperListReady and onHotWallPaperListFail, which switch between the loading or failure
 * text, the pager and error dialogs. Cover images are decoded and cropped on a pool thread by
 * ImageLoadTask, then handed to imageHandler on the main looper. Clicks are debounced, and
 * external favorite screens open only when some activity resolves the intent.
 */
package com.android.notes.jovifavorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.jovifavorite.hotwallpaper.BitmapLoadTask;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperActivity;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperAdapter;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperListItemView;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperLoader;
import com.android.notes.jovifavorite.hotwallpaper.bean.HotWallPaperListData;
import com.android.notes.jovifavorite.hotwallpaper.bean.WallPaperData;
import com.android.notes.span.DigitSpan;
import com.android.notes.span.ScaleSpan;
import com.android.notes.utils.AnalyticsUtils;
import com.android.notes.utils.ContextUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DimenUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NetworkMonitor;
import com.android.notes.utils.ThreadPoolExecutors;
import com.android.notes.widget.CenterItemViewPager;
import com.android.notes.widget.NotesTitleView;
import com.vivo.favorite.export.FavoriteBeanExport;
import com.vivo.favorite.export.NoteExport;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for its own views, for FavoriteManager (registered in init), for the
 * wallpaper loader and for page changes in the carousel, so every callback lands on this one
 * instance.
 */
public class JoviFavoriteActivity extends Activity implements View.OnClickListener, FavoriteManager.FavoriteListener,
        HotWallPaperLoader.HotWallPaperListener, CenterItemViewPager.OnPageSelectedListener {

    private static final String TAG = "JoviFavoriteActivity_";

    /**
     * Generic dialog built by showAlertDialog; the previous instance is passed back to
     * ContextUtils.createDialog, and it is dismissed in onDestroy if still showing.
     */
    private AlertDialog dialog = null;
    /**
     * First entry of the recent list from the last updateContent call. It is kept even for type 2
     * entries that show the empty hint. The recent-read click opens it only when it is non-null.
     */
    private FavoriteBeanExport recentFavorite;
    /**
     * Written only by imageHandler, together with coverDrawable, which wraps it with rounded
     * corners.
     */
    private Bitmap coverBitmap;
    private RoundCornerDrawable coverDrawable;
    private Typeface typeface;
    private Rect iconBounds;

    private NotesTitleView titleView;
    private TextView totalNumText;
    private TextView newNumText;
    private TextView readingTimeText;
    private TextView recentSummaryText;
    private TextView recentSourceText;
    private TextView recentTimeText;
    private ImageView recentImage;
    private TextView noRecentHint1Text;
    private TextView noRecentHint2Text;
    private RelativeLayout totalNumLayout;
    private RelativeLayout newNumLayout;
    private RelativeLayout readingTimeLayout;
    private RelativeLayout recentReadLayout;
    private LinearLayout hotWallPaperListLayout;
    private ScrollView scrollView;
    /**
     * Target size in pixels, set in initViews as 70dp by 50dp, used both to decode the cover and
     * as the aspect ratio for its center crop.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int contentWidth = 0;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private float spacing = 0;
    /**
     * At most one error dialog is shown: showHotWallPaperError returns while it is showing, and
     * networkReceiver dismisses it once a network reappears.
     */
    private AlertDialog errorDialog;

    private HotWallPaperAdapter hotWallPaperAdapter;
    private CenterItemViewPager hotWallPaperPager;
    private TextView hotWallPaperFailText;
    private JoviFavoriteCheckBox weeklyNotificationSwitcher;
    /**
     * Time in milliseconds of the last accepted click; rejected clicks do not update it.
     */
    private long lastClickTime = 0;

    /**
     * Created in init before initViews, because initViews and init both read its placeholder mode
     * to decide whether to show placeholders or start a load.
     */
    private HotWallPaperLoader hotWallPaperLoader;
    private boolean pendingRefresh = false;

    /**
     * Runs on the main looper. For what == 1, msg.obj is the cropped Bitmap, or null. The previous drawable is
     * released before a new one replaces it.
     */
    private Handler imageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only what == 1 is posted, by ImageLoadTask.onBitmapLoaded; any other code goes to
            // the default handling.
            switch (msg.what) {
                case 1:
                    // instanceof is false for null, so a failed or discarded load takes the else
                    // branch and hides the image view.
                    boolean isSuccess = msg.obj instanceof Bitmap;
                    if (isSuccess) {
                        recentImage.setVisibility(View.VISIBLE);
                        if (coverDrawable != null) {
                            coverDrawable.release();
                        }
                        coverBitmap = (Bitmap) msg.obj;
                        // The corner radius dimension is truncated to int. The drawable takes the
                        // view's measured width and height, not the bitmap's size.
                        int imageCorner = (int) getResources().getDimension(R.dimen.hot_wallpaper_list_item_corner_radius);
                        coverDrawable = new RoundCornerDrawable(imageCorner, coverBitmap, recentImage.getMeasuredWidth(),
                                recentImage.getMeasuredHeight());
                        recentImage.setImageDrawable(coverDrawable);
                    } else {
                        recentImage.setVisibility(View.GONE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It only dismisses an error dialog that
     * is showing, and only when the network type is not -1, the value this class treats as no
     * network.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && errorDialog != null
                    && errorDialog.isShowing() && NetworkMonitor.getInstance().getNetworkType() != -1) {
                LogUtils.d(TAG, "<onReceive>, Network connected, mErrorDialog dismiss.");
                errorDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "<onCreate>");
        setContentView(R.layout.include_jovi_favorite_layout);
        // Views and the first content render are set up before the connectivity receiver starts,
        // so the receiver never sees uninitialised fields.
        init();

        IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, mIntentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "<onResume>");
        // Flags the manager for a refresh on every resume and marks this screen as in the
        // foreground; onStop clears the foreground flag.
        FavoriteManager.getInstance(this).setNeedRefresh(true);
        FavoriteManager.getInstance(this).setForeground(true);
        // Auto-scroll is paired with stopAutoScroll in onStop, so the carousel only moves while
        // the activity is visible.
        hotWallPaperPager.startAutoScroll();

    }

    @Override
    protected void onStop() {
        super.onStop();
        FavoriteManager.getInstance(this).setForeground(false);
        hotWallPaperPager.stopAutoScroll();
        // The adapter is released on every stop, not only when the activity is destroyed.
        hotWallPaperAdapter.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate. Both dialogs are dismissed here so no
        // window outlives the activity.
        unregisterReceiver(networkReceiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

    }

    /**
     * Order matters: the loader must exist before initViews reads its placeholder mode, and the
     * listener is set before the first render. getNoteExport may be null at this point, in which
     * case updateContent changes nothing and the zero counts from initViews stay visible.
     */
    private void init() {
        hotWallPaperLoader = new HotWallPaperLoader(this, this);
        FavoriteManager.getInstance(this).setListener(this);
        initViews();
        // A real load, with the loading text, starts only outside placeholder mode. In placeholder
        // mode the adapter shows placeholder pages, and tapping one triggers
        // refreshHotWallpaperList through onClick.
        if (!hotWallPaperLoader.isPlaceholderMode()) {
            showLoading();
            hotWallPaperLoader.loadHotWallPaperList();
        }
        updateContent(FavoriteManager.getInstance(this).getNoteExport());
    }

    private void initViews() {
        titleView = findViewById(R.id.jovi_favorite_title);
        titleView.setBackgroundResource(R.drawable.activity_title_bar_white);
        // Tapping the title bar scrolls the content back to the top.
        titleView.setOnTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollView.scrollTo(0, 0);
            }
        });
        titleView.setCenterText(getResources().getString(R.string.jovi_favorite_title));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = findViewById(R.id.scrollview);
        totalNumText = findViewById(R.id.jovi_favorite_total_num);
        newNumText = findViewById(R.id.jovi_favorite_new_num);
        readingTimeText = findViewById(R.id.jovi_favorite_reading_time);
        recentSummaryText = findViewById(R.id.recent_jovi_favorite_summary);
        recentSourceText = findViewById(R.id.recent_jovi_favorite_source);
        recentTimeText = findViewById(R.id.recent_jovi_favorite_time);
        weeklyNotificationSwitcher = findViewById(R.id.weekly_notification_switcher);
        recentReadLayout = findViewById(R.id.jovi_favorite_recent_read_layout);
        recentImage = findViewById(R.id.recent_jovi_favorite_img);
        noRecentHint1Text = findViewById(R.id.no_recent_jovi_favorite_hint_1);
        noRecentHint2Text = findViewById(R.id.no_recent_jovi_favorite_hint_2);
        totalNumLayout = findViewById(R.id.jovi_favorite_total_num_layout);
        newNumLayout = findViewById(R.id.jovi_favorite_new_num_layout);
        readingTimeLayout = findViewById(R.id.jovi_favorite_reading_time_layout);
        hotWallPaperListLayout = findViewById(R.id.hot_wallpaper_list_layout);
        hotWallPaperFailText = findViewById(R.id.hot_wallpaper_list_get_fail_text);
        // The failure hint gets a clickable retry span; LinkMovementMethod is needed for a
        // ClickableSpan in a TextView to receive taps.
        hotWallPaperFailText.setText(buildClickableHint(R.string.data_load_failed));
        hotWallPaperFailText.setMovementMethod(LinkMovementMethod.getInstance());
        hotWallPaperPager = findViewById(R.id.hot_wallpaper_list);
        hotWallPaperAdapter = new HotWallPaperAdapter(this, this);
        // Adapter and loader start in the same placeholder mode; onHotWallPaperListReady later
        // turns it off on both.
        hotWallPaperAdapter.setPlaceholderMode(hotWallPaperLoader.isPlaceholderMode());
        hotWallPaperPager.setAdapter(hotWallPaperAdapter);
        hotWallPaperPager.setOnPageSelectedListener(this);

        // Placeholder zero values until real data arrives. updateContent later formats counts with
        // a different string resource.
        totalNumText.setText(highlightNumbers(String.format(getResources().getString(R.string.jovi_favorite_total_num), 0)));
        totalNumLayout.setOnClickListener(this);
        newNumText.setText(highlightNumbers(String.format(getResources().getString(R.string.jovi_favorite_new_num), 0)));
        newNumLayout.setOnClickListener(this);
        // Two zero arguments fill the hours and minutes slots of the reading-time string.
        readingTimeText.setText(highlightNumbers(String.format(getResources().getString(R.string.jovi_favorite_read_time), 0, 0)));
        readingTimeLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        recentReadLayout.setOnClickListener(this);
        DimenUtils.applyBackground(recentReadLayout, R.drawable.jovi_favorite_recent_read_layout_bg, true);

        // Pixel sizes scale with screen density. viewWidth and viewHeight give a 7:5 box, which is
        // the crop ratio for the cover image.
        contentWidth = DisplayUtils.dp2px(this, 350);
        viewWidth = DisplayUtils.dp2px(this, 70);
        viewHeight = DisplayUtils.dp2px(this, 50);
        spacing = DisplayUtils.dp2px(this, 6);
        iconWidth = DisplayUtils.dp2px(this, 23);
        iconHeight = DisplayUtils.dp2px(this, 23);
        typeface = FontUtils.getTypeface();
        iconBounds = new Rect(0, 0, iconWidth, iconHeight);

        //Handle the switcher of weekly notification
        weeklyNotificationSwitcher.setChecked(FavoriteManager.getInstance(this).isWeeklyNotificationEnabled());

        scrollView.setScrollY(0);

        // Whether the carousel section is hidden at all is decided by DisplayUtils for the current
        // display.
        if (DisplayUtils.shouldHideHotWallpaper()) {
            hotWallPaperListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the clickable failure text with the plain loading string, dropping the retry span,
     * and hides the pager until a callback arrives.
     */
    private void showLoading() {
        hotWallPaperFailText.setText((R.string.loading));
        hotWallPaperPager.setVisibility(View.GONE);
        hotWallPaperFailText.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the stat tiles, the recent card and wallpaper item views. The 400 ms debounce uses
     * the absolute difference, so a clock moved backwards also counts as too soon. Example: clicks
     * at 1000 ms and 1300 ms give a gap of 300, so the second is ignored and lastClickTime stays
     * at 1000.
     */
    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignore clicks that follow the previous one too quickly.
        if (Math.abs(now - lastClickTime) < 400) {
            return;
        }

        lastClickTime = now;
        // All three stat tiles lead to the same favorites home screen and report the same
        // analytics event.
        if (v.getId() == R.id.jovi_favorite_total_num_layout || v.getId() == R.id.jovi_favorite_new_num_layout
                || v.getId() == R.id.jovi_favorite_reading_time_layout) {
            LogUtils.d(TAG, "<onClick> jovi favourite others");
            openFavoriteHome();
            AnalyticsUtils.reportEvent("035|001|01|040", true, new String[0]);
        } else if (v.getId() == R.id.jovi_favorite_recent_read_layout) {
            // With no stored recent favorite the tap is swallowed; otherwise its id is passed on
            // as the createTime extra.
            if (recentFavorite != null) {
                LogUtils.d(TAG, "<onClick> jovi favourite recent reading");
                openFavoriteDetail(recentFavorite.getId());
                AnalyticsUtils.reportEvent("035|002|01|040", true, new String[0]);
            }
        } else if (v instanceof HotWallPaperListItemView) {
            WallPaperData hotWallPaperBean = ((HotWallPaperListItemView) v).getData();
            if (hotWallPaperBean != null && !TextUtils.isEmpty(hotWallPaperBean.getUrl_click())) {
                // The position reported is whatever the item view carries as its tag.
                AnalyticsUtils.reportEvent("035|005|01|040", true, "type_id", hotWallPaperBean.getType_id(), "pos",
                        String.valueOf(v.getTag()), "img_id", hotWallPaperBean.getImg_id(), "type_name", hotWallPaperBean.getType_name(), "c_from",
                        hotWallPaperBean.getCfrom());
                openHotWallPaperDetail(hotWallPaperBean);
            } else {
                if (hotWallPaperBean == null || TextUtils.isEmpty(hotWallPaperBean.getImg_id())) {
                    refreshHotWallpaperList();
                }
            }
        }
    }

    /**
     * Opens the in-app wallpaper page; the only input it receives is the click URL in the "url"
     * extra.
     */
    private void openHotWallPaperDetail(WallPaperData hotWallPaperBean) {
        Intent i = new Intent(this, HotWallPaperActivity.class);
        i.putExtra("url", hotWallPaperBean.getUrl_click());
        startActivity(i);
    }

    /**
     * Reloads without calling showLoading, so the current text or pages stay until the loader
     * calls back.
     */
    private void refreshHotWallpaperList() {
        LogUtils.d(TAG, "<refreshHotWallpaperList>");
        hotWallPaperLoader.loadHotWallPaperList();
    }

    /**
     * Builds an ACTION_VIEW intent on a custom-scheme URI, started in a new task with createTime
     * and source extras. It starts only if resolveActivity finds a handler, so with no handler
     * installed the click silently does nothing instead of throwing ActivityNotFoundException.
     */
    private void openFavoriteDetail(long createTime) {
        String scheme = String.format("favorite://app.example/favorites/?packageName=%s", "com.example.favorite");
        Uri uri = Uri.parse(scheme);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("createTime", createTime);
        it.putExtra("source", "note");
        if (getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(it);
        }
    }

    /**
     * Same resolve-then-start pattern as openFavoriteDetail, but with the list URI and no
     * createTime extra.
     */
    private void openFavoriteHome() {
        String scheme = String.format("favorite://app.example/favorites?packageName=%s", "com.example.favorite");
        Uri uri = Uri.parse(scheme);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("source", "note");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(it);
        }
    }

    /**
     * A null export leaves every view as it was. Otherwise the counts and time are re-rendered and
     * the first recent favorite decides the card. An empty or null list shows the empty hint and
     * clears recentFavorite. A null first element clears the field but leaves the card views
     * unchanged.
     */
    public void updateContent(NoteExport totalData) {
        if (totalData != null) {
            int total = totalData.getFavTotalCount();
            int newNum = totalData.getFavNewCount();
            // getFavUseTime is split into whole hours and remaining minutes; see splitDuration for
            // the arithmetic.
            int[] time = splitDuration(totalData.getFavUseTime());
            LogUtils.d(TAG, "<updateContent> total_favorite_num:" + total + " new_num:" + newNum + " time:" + time);

            totalNumText.setText(highlightNumbers(String.format(getResources().getString(R.string.jovi_favorite_num), total)));
            newNumText.setText(highlightNumbers(String.format(getResources().getString(R.string.jovi_favorite_num), newNum)));
            readingTimeText.setText(highlightNumbers(String.format(getResources().getString(R.string.jovi_favorite_time), time[0], time[1])));

            List<FavoriteBeanExport> recentFavorites = totalData.getRecentFavList();
            if (recentFavorites != null && !recentFavorites.isEmpty()) {
                FavoriteBeanExport recentFavorite = recentFavorites.get(0);
                if (recentFavorite != null) {
                    LogUtils.d(TAG, "<updateContent> favorite:" + recentFavorite + " type:" + recentFavorite.getFavType() + " url:"
                            + recentFavorite.getImageUrl());
                    if (recentFavorite.getFavType() == 2) {
                        showNoRecentFavorite();
                    } else {
                        bindRecentFavorite(recentFavorite);
                    }
                    this.recentFavorite = recentFavorite;
                } else {
                    this.recentFavorite = null;
                }
            } else {
                showNoRecentFavorite();
                this.recentFavorite = null;
            }

        }

    }

    /**
     * Shows the card views and hides both hints before filling them in. The image is made visible
     * up front, and imageHandler hides it again if the load fails.
     */
    private void bindRecentFavorite(FavoriteBeanExport recentFavorite) {
        noRecentHint1Text.setVisibility(View.GONE);
        noRecentHint2Text.setVisibility(View.GONE);
        recentSummaryText.setVisibility(View.VISIBLE);
        recentSourceText.setVisibility(View.VISIBLE);
        recentTimeText.setVisibility(View.VISIBLE);
        recentImage.setVisibility(View.VISIBLE);

        recentSummaryText.setText(recentFavorite.getSummary());
        recentSourceText.setText(recentFavorite.getFrom());
        recentTimeText.setText(formatRelativeTime(recentFavorite.getTime()));
        // With no image URL no load task is started and the image view is hidden right away.
        if (!TextUtils.isEmpty(recentFavorite.getImageUrl())) {
            loadRecentImage(recentFavorite.getImageUrl());
        } else {
            recentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Exact mirror of bindRecentFavorite's visibility changes: hints visible, all card views gone.
     */
    private void showNoRecentFavorite() {
        noRecentHint1Text.setVisibility(View.VISIBLE);
        noRecentHint2Text.setVisibility(View.VISIBLE);
        recentSummaryText.setVisibility(View.GONE);
        recentSourceText.setVisibility(View.GONE);
        recentTimeText.setVisibility(View.GONE);
        recentImage.setVisibility(View.GONE);
    }

    /**
     * When the device needs digit padding, each digit section is wrapped in single spaces, and
     * every run of digits is then enlarged 2.25 times with the digit typeface. Example:
     * "total12items" splits into "" and "12", so "12" is replaced by " 12 ", giving "total 12
     * items"; the run "12" then gets both spans.
     */
    private SpannableString highlightNumbers(String text) {
        // Split the text into digital and non-digital, add space for it.
        String[] sections = text.split("[^\\d ]+");
        if (DeviceUtils.needDigitPadding()) {
            if (sections != null) {
                for (String str : sections) {
                    if (!str.trim().isEmpty()) {
                        text = text.replace(str, " " + str.trim() + " ");
                    }
                }
            }
            // Trimming drops the padding added around a number that starts or ends the string.
            text = text.trim();
        }

        // Matches each maximal run of digits, so "3" and "20" in "3 h 20 min" are styled
        // separately.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        SpannableString spannableString = new SpannableString(text);

        // Locale.toString gives language_COUNTRY form, which is compared against "bo_CN" below.
        String localeTag = Locale.getDefault().toString();
        // For the language of Tibet, don't show digit in different typeface.
        while (matcher.find() && !"bo_CN".equals(localeTag)) {
            spannableString.setSpan(new ScaleSpan(this, 2.25f), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new DigitSpan(this), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Treats the input as seconds and returns {hours, minutes}; any leftover seconds are dropped
     * and non-positive input gives {0, 0}. Example: 5430 gives 5430 / 3600 = 1 hour and (5430 %
     * 3600) / 60 = 1830 / 60 = 30 minutes.
     */
    private int[] splitDuration(long duration) {
        int[] time = {0, 0};
        if (duration > 0) {
            time[0] = (int) (duration / 3600);
            time[1] = (int) ((duration % 3600) / 60);
        }
        return time;
    }

    /**
     * Picks the coarsest label that fits. A time in the future, or in a different calendar year,
     * shows the date with the year. An earlier day of this year shows the date alone. Within today
     * it shows whole hours, then whole minutes, then "just now". Calendar fields use the default
     * time zone.
     */
    private String formatRelativeTime(long createTime) {
        String text = null;
        long now = System.currentTimeMillis();
        if (now < createTime) {
            text = DateUtils.formatDateTime(this, createTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } else {
            Calendar mCreateTime = Calendar.getInstance();
            mCreateTime.setTimeInMillis(createTime);
            Calendar now1 = Calendar.getInstance();
            now1.setTimeInMillis(System.currentTimeMillis());
            int nowYear = now1.get(Calendar.YEAR);
            int createYear = mCreateTime.get(Calendar.YEAR);
            if (nowYear != createYear) {
                text = DateUtils.formatDateTime(this, createTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            } else {
                int nowDay = now1.get(Calendar.DAY_OF_YEAR);
                int createDay = mCreateTime.get(Calendar.DAY_OF_YEAR);
                // Within the same year, with now at or after createTime, a larger day-of-year
                // means the item is from an earlier day.
                if (nowDay > createDay) {
                    text = DateUtils.formatDateTime(this, createTime, DateUtils.FORMAT_SHOW_DATE);
                } else if ((now - createTime) / (60 * 60 * 1000) > 0) {
                    String intervalHour = getString(R.string.jovi_favorite_recent_read_interval_hour);
                    text = String.format(intervalHour, (now - createTime) / (60 * 60 * 1000));
                } else if ((now - createTime) / (60 * 1000) > 0) {
                    String intervalMin = getString(R.string.jovi_favorite_recent_read_interval_minute);
                    text = String.format(intervalMin, (now - createTime) / (60 * 1000));
                } else {
                    text = getString(R.string.jovi_favorite_recent_read_just_now);
                }
            }
        }
        return text;
    }

    /**
     * Local paths are passed straight to the task with no download URL. For http or https paths,
     * the URL is downloaded to a cache file named after it, with each run of slashes replaced by
     * "_"; for example "x//y/z" becomes "x_y_z".
     */
    private void loadRecentImage(String path) {
        LogUtils.d(TAG, "<loadImageAsync> path:" + path);

        String cachedFilePath = path;
        String downloadPath = null;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            downloadPath = path;
            String cacheFileName = path.replaceAll("/+", "_");
            cachedFilePath = getFilesDir() + File.separator + "jovifavorite" + File.separator + cacheFileName;
            File cacheFile = new File(cachedFilePath);
            // Cleanup runs only when the current image is not yet cached, so a cache hit leaves
            // the directory as it is.
            if (!cacheFile.exists()) {
                // Keep only the cache file of the current image.
                File cacheDir = cacheFile.getParentFile();
                if (cacheDir != null && cacheDir.exists()) {
                    File[] files = cacheDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (!TextUtils.equals(file.getPath(), cachedFilePath)) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
        // Angle 0 and the 70dp by 50dp target size go to the base task; the cache thread pool runs
        // it off the main thread.
        ImageLoadTask imgLoadTask = new ImageLoadTask(this, cachedFilePath, downloadPath, 0f, viewWidth, viewHeight);
        ThreadPoolExecutors.getInstance().execute(imgLoadTask, ThreadPoolExecutors.ThreadType.CACHE_THREAD);
    }

    /**
     * Makes the text after the first comma a tap-to-retry link, checking an ASCII comma first and
     * then a full-width one. Example: in "Load failed, tap to retry" the comma is at index 11, so
     * indices 12 to the end are clickable. With no comma, or a comma at index 0, the text is
     * returned plain.
     */
    private SpannableString buildClickableHint(int id) {
        String text = getResources().getString(id);
        SpannableString span = new SpannableString(text);
        int spanStartIndex = text.indexOf(",");
        if (spanStartIndex < 0) {
            spanStartIndex = text.indexOf("\uFF0C");
        }
        if (spanStartIndex > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    refreshHotWallpaperList();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // A fixed color int with no underline replaces the default link styling.
                    ds.setColor(-12226561);
                    ds.setUnderlineText(false);
                }
            };
            span.setSpan(clickableSpan, spanStartIndex + 1, span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Leaves placeholder mode on the loader first, so later failures take the quiet path in
     * onHotWallPaperListFail. A null or empty list hides the whole carousel section. Otherwise the
     * pager replaces the text, and when setData returns false the pager's scroll is reset before
     * the adapter redraws.
     */
    @Override
    public void onHotWallPaperListReady() {
        LogUtils.d(TAG, "<onHotWallPaperListReady>");
        HotWallPaperListData hotWallPaperListData = hotWallPaperLoader.getHotWallPaperListData();
        hotWallPaperLoader.setPlaceholderMode(false);
        if (hotWallPaperListData == null || hotWallPaperListData.getResList() == null || hotWallPaperListData.getResList().length == 0) {
            hotWallPaperListLayout.setVisibility(View.GONE);
        } else {
            hotWallPaperFailText.setVisibility(View.GONE);
            hotWallPaperPager.setVisibility(View.VISIBLE);
            if (!hotWallPaperAdapter.setData(hotWallPaperListData)) {
                hotWallPaperPager.resetScroll();
            }
            hotWallPaperAdapter.setPlaceholderMode(false);
            hotWallPaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHotWallPaperListFail(int errorCode) {
        LogUtils.d(TAG, "<onHotWallPaperListFail> code:" + errorCode);
        // In placeholder mode the error dialog is shown. Otherwise the loading text turns back into
        // the failure hint; once a list has loaded that text is hidden, so a failed refresh leaves
        // the current pages and shows nothing.
        if (hotWallPaperLoader.isPlaceholderMode()) {
            hotWallPaperFailText.setVisibility(View.GONE);
            hotWallPaperPager.setVisibility(View.VISIBLE);
            showHotWallPaperError(errorCode);
        } else {
            hotWallPaperFailText.setText(buildClickableHint(R.string.data_load_failed));
        }
    }

    /**
     * Nothing happens while finishing or while another error dialog is up. Error code -3 gets a
     * network dialog whose title, message and positive label depend on whether any network is
     * present. Every other code gets a single-button server dialog.
     */
    private void showHotWallPaperError(int errorCode) {
        if (isFinishing() || errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 51314692);
        if (errorCode == -3) {
            // Network type -1 is the no-network value, the same check networkReceiver uses.
            boolean isNetworkAvailable = NetworkMonitor.getInstance().getNetworkType() != -1;
            builder.setTitle(isNetworkAvailable ? R.string.tips : R.string.dialog_no_network_title)
                    .setMessage(isNetworkAvailable ? R.string.network_exception_hint : R.string.network_disconnected_hint_for_hot_wallpaper)
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(isNetworkAvailable ? R.string.set_network : R.string.network_connected, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DisplayUtils.openNetworkSettings(JoviFavoriteActivity.this);
                            dialog.dismiss();
                        }
                    });
        } else {
            // Show server not accessible dialog.
            builder.setTitle(R.string.tips)
                    .setMessage(R.string.server_not_accessible_hint)
                    .setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        // Kept in the field so the next call and networkReceiver can see whether it is still
        // showing.
        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Updates that arrive after finish() has been called are dropped so no views are touched on a
     * closing screen.
     */
    @Override
    public void onFavoriteChanged(NoteExport note) {
        if (!isFinishing()) {
            updateContent(note);
        }
    }

    /**
     * Nothing changes in the UI when a load starts; results arrive through onFavoriteChanged.
     */
    @Override
    public void onFavoriteLoadStarted() {
    }

    /**
     * Reports an impression event for the selected page, but only for loaded data, a non-negative
     * position inside the array, and a non-null entry, so placeholder pages are never reported.
     */
    @Override
    public void onPageSelected(int position) {
        if (!hotWallPaperLoader.isPlaceholderMode() && position >= 0) {
            HotWallPaperListData hotWallPaperListData = hotWallPaperLoader.getHotWallPaperListData();
            if (hotWallPaperListData != null && hotWallPaperListData.getResList() != null && hotWallPaperListData.getResList().length
                    > position) {
                WallPaperData hotWallPaperBean = hotWallPaperListData.getResList()[position];
                if (hotWallPaperBean != null) {
                    AnalyticsUtils.reportEvent("035|005|02|040", true, "type_id", hotWallPaperBean.getType_id(),
                            "pos", String.valueOf(position), "img_id", hotWallPaperBean.getImg_id(), "type_name", hotWallPaperBean.getType_name(),
                            "c_from", hotWallPaperBean.getCfrom());
                }
            }
        }
    }

    /**
     * Does nothing while finishing. ContextUtils.createDialog receives the current dialog and
     * returns the one to show; a null return means nothing is shown.
     */
    public void showAlertDialog() {
        if (isFinishing()) {
            return;
        }
        dialog = ContextUtils.createDialog(this, dialog);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Inner, not static, so it reads viewWidth, viewHeight and imageHandler from the activity. It
     * returns the cache or local file path as the image source and accepts any file it finds there
     * without checking it.
     */
    class ImageLoadTask extends BitmapLoadTask {

        private String path = null;

        public ImageLoadTask(Context context, String path, String url, float angle, int width, int height) {
            super(context, url, angle, width, height);
            this.path = path;
        }

        @Override
        protected String getImagePath() {
            return path;
        }

        @Override
        protected boolean isFileUsable(File file) {
            return true;
        }

        /**
         * Center-crops to the view's aspect ratio along the axis with the larger scale. Example: a
         * 700x1000 bitmap with a 140x100 view gives scaleWidth 5 and scaleHeight 10, so the height
         * is cut to 5 * 100 = 500, taken from y = 250, giving 700x500, which is 7:5.
         */
        @Override
        protected boolean onBitmapLoaded(Bitmap bitmap) {
            boolean isSuccess = false;
            Bitmap cropped = null;
            if (bitmap != null) {
                LogUtils.d(TAG, "onFinish width:" + bitmap.getWidth() + " height:" + bitmap.getHeight() + " view_width:" + viewWidth
                        + " view_height:" + viewHeight);
                // Center-crop the bitmap to the aspect ratio of the view.
                float scaleWidth = (float) bitmap.getWidth() / viewWidth;
                float scaleHeight = (float) bitmap.getHeight() / viewHeight;
                if (scaleWidth < scaleHeight) {
                    int scaledHeight = (int) (scaleWidth * viewHeight);
                    cropped = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - scaledHeight) / 2, bitmap.getWidth(), scaledHeight, null, false);
                } else {
                    int scaledWidth = (int) (viewWidth * scaleHeight);
                    cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - scaledWidth) / 2, 0, scaledWidth, bitmap.getHeight(), null, false);
                }
                // Uses the crop only if the manager's current first recent favorite still has an
                // image URL; if it does not, the crop is recycled and null is posted, which hides
                // the image.
                NoteExport noteExport = FavoriteManager.getInstance(JoviFavoriteActivity.this).getNoteExport();
                if (noteExport != null) {
                    List<FavoriteBeanExport> recentFavorites = noteExport.getRecentFavList();
                    if (recentFavorites != null && !recentFavorites.isEmpty()) {
                        FavoriteBeanExport recentFavorite = recentFavorites.get(0);
                        if (!TextUtils.isEmpty(recentFavorite.getImageUrl())) {
                            isSuccess = true;
                        }
                    }
                }
                if (!isSuccess) {
                    cropped.recycle();
                }
            }
            // Runs on the pool thread. The message is delivered on the main looper, where
            // imageHandler updates the views.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = isSuccess ? cropped : null;
            imageHandler.sendMessage(msg);
            return isSuccess;
        }
    }
}
