/*
 * Shows one web page, passed in as the "url" extra, in a web view under a title bar that offers
 * share, refresh, open in browser and favorite add or remove. The web callback and the web view
 * client report page start, progress, error code and page finish into the shared fields errorCode
 * and loading. Those fields decide whether the content or an error panel shows and whether a
 * favorite hint is queued on the main-thread handler. A connectivity receiver reloads the page
 * after a failed load once a network is back. Multi-finger touch gestures queue a delayed
 * analytics event while favorites are open, and the favorite helper is attached in onResume and
 * detached in onPause.
 */
package com.android.notes.jovifavorite.hotwallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.faq.FaqWebChromeClient;
import com.android.notes.jovifavorite.FavoriteManager;
import com.android.notes.jovifavorite.JoviFavoriteHelper;
import com.android.notes.utils.AnalyticsUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NetworkMonitor;
import com.android.notes.widget.NotesTitleView;
import com.vivo.app.VivoContextListDialog;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.ic.webview.WebCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class HotWallPaperActivity extends Activity {
    private static final String TAG = "HotWallPaperActivity";

    private CommonWebView webView;
    private NotesTitleView titleView;
    private ScrollView contentLayout;

    private ViewGroup errorLayout;
    private Button refreshButton, setNetworkButton;
    private ImageView errorIcon;
    private TextView errorText;
    private LinearLayout favoriteHintView;
    private String url;

    /**
     * Error code of the current load, where 0 means no error; cleared on page start and on
     * refresh, set by the client's onReceivedError, and read on page finish, by the snapshot
     * message and by the network receiver.
     */
    private int errorCode = 0;
    /**
     * True from page start or refresh until page finish; while it is true the layout listener
     * never queues the favorite hint.
     */
    private boolean loading = true;
    /**
     * Kept in a field so the item click listener can cancel the dialog after handling a choice.
     */
    private VivoContextListDialog contextListDialog;
    private HotWallPaperWebCallBack webCallBack = new HotWallPaperWebCallBack();
    private HtmlWebViewClient webViewClient;
    private FaqWebChromeClient webChromeClient;
    private JoviFavoriteHelper favorite;
    private ImageView loadingView;

    /**
     * Set when an extra finger goes down and cleared when a non-primary pointer lifts; move events
     * queue a snapshot only while it is set.
     */
    private boolean multiTouch = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_wallpaper);
        // initData must run before initViews, which reads url; when url is empty, finish() only
        // schedules the close, so initViews still runs with an empty url and a null favorite
        // helper.
        initData();
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(networkReceiver, filter);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        LogUtils.debug(TAG, "initData mUrl:" + url);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            favorite = new JoviFavoriteHelper(url);
        }
    }

    private void initViews() {
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        errorText = (TextView) findViewById(R.id.error_text);
        loadingView = (ImageView) findViewById(R.id.loading_view);
        errorLayout = (ViewGroup) findViewById(R.id.error_layout);
        refreshButton = (Button) findViewById(R.id.refresh);
        setNetworkButton = (Button) findViewById(R.id.set_network);
        contentLayout = (ScrollView) findViewById(R.id.content_layout);
        titleView = (NotesTitleView) findViewById(R.id.hot_wallpaper_title);
        titleView.setBackgroundResource(R.drawable.activity_title_bar_white);
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar jumps the page back to its top.
                webView.scrollTo(0, 0);
            }
        });
        titleView.showLeftButton();
        titleView.showRightButton();
        titleView.initRightIconButton();
        titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_FIRST, true);
        titleView.setIconViewOnClickListner(NotesTitleView.RIGHT_ICON_FIRST, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        titleView.setIconViewDrawableRes(NotesTitleView.RIGHT_ICON_FIRST, R.drawable.vd_share);

        titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, true);
        // The more button builds its item list anew on every click, so the favorite entry always
        // reflects the current state.
        titleView.setIconViewOnClickListner(NotesTitleView.RIGHT_ICON_SEC, moreClickListener);
        titleView.setIconViewDrawableRes(NotesTitleView.RIGHT_ICON_SEC, R.drawable.btn_edit_rightbutton_more_selector);
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        favoriteHintView = (LinearLayout) findViewById(R.id.favorite_hint);
        webView = (CommonWebView) findViewById(R.id.webview);
        webChromeClient = new FaqWebChromeClient(this);
        webChromeClient.setWebCallBack(webCallBack);
        webView.setWebChromeClient(webChromeClient);
        // Both clients share one callback, so progress, page start and page finish from either of
        // them end in the same handlers and update the same fields.
        webViewClient = new HotWallPaperWebViewClient(this);
        webViewClient.setWebCallBack(webCallBack);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass; once a load has finished without error and the page
                // is taller than 500 px, the hint is queued 300 ms out, and removing any pending
                // one first means a burst of layouts yields a single hint.
                if (!loading && webView.getVisibility() == View.VISIBLE && errorCode == 0 && webView.getHeight() > 500) {
                    handler.removeMessages(MSG_SHOW_FAVORITE_HINT);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_FAVORITE_HINT, 300);
                }
            }
        });

        // Stops the loaded page from reading local files through file URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWebView();
            }
        });
        setNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNetWorkSetting();
            }
        });
        // load url
        if (!TextUtils.isEmpty(url)) {
            // Guarded because onCreate keeps going after finish() when the url is empty.
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the loading bar to empty each time the activity comes back to the foreground.
        updateLoadingProgress(0);
        // favorite is null when the url was empty, hence the null checks here and in onPause.
        if (null != favorite) {
            favorite.attach();
        }
        webView.onResume();
        // Web view timers are shared by all web views in the process, so they are resumed here and
        // paused in onPause in step with the page.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != favorite) {
            favorite.detach();
        }
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // The web view is destroyed last, after the receiver can no longer trigger a reload on it.
        webView.destroy();
    }

    /**
     * Handles the three message kinds on the thread that built the activity, so each view change
     * happens on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LOADING_VIEW_CLIP_LEVEL:
                    ClipDrawable clip = (ClipDrawable) loadingView.getBackground();
                    // Progress 0 to 100 becomes a clip level 0 to 10000; for example progress 45
                    // gives level 4500, which shows 45% of the loading bar.
                    clip.setLevel((int) msg.obj * 100);
                    break;
                case MSG_SNAPSHOT:
                    // Arrives only after 800 ms with no further touch event, and reports only when
                    // the page loaded without error and favorites are open.
                    if (0 == errorCode && FavoriteManager.getInstance(HotWallPaperActivity.this).isFavoriteOpen()) {
                        LogUtils.debug(TAG, "capture favorite");
                        AnalyticsUtils.reportEvent("040|001|144|040", true);
                    }
                    break;
                case MSG_SHOW_FAVORITE_HINT:
                    // Checks the favorite switch again at delivery time, since it may have changed
                    // during the delay.
                    if (FavoriteManager.getInstance(HotWallPaperActivity.this).isFavoriteOpen()) {
                        favoriteHintView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only after a failed load and only when a network is present (type other than
            // -1); a page that loaded fine is left alone on connectivity changes.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && (errorCode != 0) && (NetworkMonitor.getInstance().getNetworkType() != -1)) {
                refreshWebView();
            }
        }
    };

    /**
     * Receives page events from both clients and drives the loading bar, the error panel and the
     * favorite hint; the empty or false-returning overrides ignore titles, video, back navigation,
     * received errors and URL handling.
     */
    private class HotWallPaperWebCallBack implements WebCallBack {
        @Override
        public void onProgressChanged(int progress) {
            updateLoadingProgress(progress);
        }

        @Override
        public void onReceivedTitle(String title) {

        }

        @Override
        public boolean onVideoStart(String videoUrl) {
            return false;
        }

        @Override
        public void onBackToLastEmptyPage() {

        }

        @Override
        public void onGoBack() {

        }

        @Override
        public boolean shouldHandleUrl(String url) {
            return false;
        }

        @Override
        public void onPageStarted(String url) {
            LogUtils.debug(TAG, "onPageStarted url:" + url);
            // Starting a load clears the previous error and sets loading, so any code stored later
            // by onReceivedError belongs to this load.
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            errorCode = 0;
            loading = true;
        }

        @Override
        public void onPageFinished(String url) {
            // The loading bar is emptied on every finish, whether the load failed or not.
            updateLoadingProgress(0);
            if (0 == errorCode) {
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                // On error the page is hidden, any queued hint is cancelled and the hint view
                // hidden, and the error panel is chosen from the stored code.
                contentLayout.setVisibility(View.GONE);
                handler.removeMessages(MSG_SHOW_FAVORITE_HINT);
                favoriteHintView.setVisibility(View.GONE);
                showErrorView(errorCode);
            }
            loading = false;
            // After loading is cleared the layout listener may also queue the hint; on success the
            // hint is queued 900 ms out, cancelling any pending one first.
            if (0 == errorCode) {
                handler.removeMessages(MSG_SHOW_FAVORITE_HINT);
                handler.sendEmptyMessageDelayed(MSG_SHOW_FAVORITE_HINT, 900);
            }
            LogUtils.debug(TAG, "onPageFinished mErrorCode:" + errorCode);
        }

        @Override
        public void onReceiverdError(String url) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }
    }


    /**
     * Client that stores the load error code for the callback and supplies no account data: each
     * identity getter returns null and isLogin returns false.
     */
    private class HotWallPaperWebViewClient extends HtmlWebViewClient {
        public HotWallPaperWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stored for onPageFinished to read; onPageStarted clears it for the next load.
            HotWallPaperActivity.this.errorCode = errorCode;
            LogUtils.debug(TAG, "onReceivedError mErrorCode:" + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getUfsid() {
            return null;
        }

        @Override
        public String getImei() {
            return null;
        }

        @Override
        public String getElapsedtime() {
            return null;
        }

        @Override
        public boolean isLogin() {
            return false;
        }

        @Override
        public String getOpenId() {
            return null;
        }

        @Override
        public String getValueForCookies(HashMap<String, String> webInfo) {
            return null;
        }
    }

    /**
     * Picks one of three error panels in this order: no network (type -1) with no refresh button;
     * codes at or below WebViewClient.ERROR_TIMEOUT (-8), such as ERROR_FAILED_SSL_HANDSHAKE
     * (-11), shown as server unreachable with no refresh button; any other code, such as
     * ERROR_HOST_LOOKUP (-2), with a refresh button.
     */
    private void showErrorView(int errorCode) {
        // Web view is hidden because of error
        errorLayout.setVisibility(View.VISIBLE);
        if (-1 == NetworkMonitor.getInstance().getNetworkType()) {
            errorIcon.setImageResource(R.drawable.no_network_icon);
            refreshButton.setVisibility(View.GONE);
            errorText.setText(R.string.network_disconnected_and_failed_load_data);
        } else if (errorCode <= -8) {
            errorIcon.setImageResource(R.drawable.network_error_icon);
            refreshButton.setVisibility(View.GONE);
            errorText.setText(R.string.server_not_accessible_hint);
        } else {
            errorIcon.setImageResource(R.drawable.network_error_icon);
            refreshButton.setVisibility(View.VISIBLE);
            errorText.setText(R.string.refresh_or_check_network_connection);
        }
    }

    private void updateLoadingProgress(int progress) {
        // Posts the level instead of setting it directly; removing any pending message first means
        // only the latest progress is applied when updates come in quickly.
        handler.removeMessages(MSG_UPDATE_LOADING_VIEW_CLIP_LEVEL);
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_LOADING_VIEW_CLIP_LEVEL;
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    /**
     * Message kinds for the handler: loading bar level, delayed analytics snapshot, and favorite
     * hint.
     */
    private static final int MSG_UPDATE_LOADING_VIEW_CLIP_LEVEL = 1;
    private static final int MSG_SNAPSHOT = 2;
    private static final int MSG_SHOW_FAVORITE_HINT = 3;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event cancels a queued snapshot, so one fires only after 800 ms without
        // touch activity.
        handler.removeMessages(MSG_SNAPSHOT);
        switch (ev.getAction() & ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger going down queues the snapshot and marks the gesture as
                // multi-touch.
                handler.sendEmptyMessageDelayed(MSG_SNAPSHOT, 800);
                multiTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While the gesture is multi-touch, each move queues the snapshot again, so it
                // fires 800 ms after the last multi-finger move.
                if (multiTouch) {
                    handler.sendEmptyMessageDelayed(MSG_SNAPSHOT, 800);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            default:
        }

        // Gesture tracking never consumes events; each one continues to the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Choices are matched later by their label text, so every label here must stay
            // distinct.
            final ArrayList<String> items = new ArrayList<String>();
            items.add(getString(R.string.refresh));
            items.add(getString(R.string.open_with_browser));
            // Favorite actions are offered only when a helper exists and reports itself not
            // attached; the label depends on whether the url is already a favorite.
            if(null != favorite && !favorite.isAttached()) {
                if(!favorite.isFavorite(url)) {
                    items.add(getString(R.string.add_to_jovi_favorite));
                } else {
                    items.add(getString(R.string.remove_from_jovi_favorite));
                }
            }
            contextListDialog = new VivoContextListDialog(HotWallPaperActivity.this, items);
            contextListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) parent.getItemAtPosition(position);
                    if (getString(R.string.open_with_browser).equals(name)) {
                       openWithBrowser();
                    } else if (getString(R.string.refresh).equals(name)) {
                       refreshWebView();
                    } else if(getString(R.string.add_to_jovi_favorite).equals(name)) {
                        // favorite is non-null here, because these labels are only added when it
                        // exists.
                        favorite.addFavorite(null, url);
                    } else if(getString(R.string.remove_from_jovi_favorite).equals(name)) {
                        favorite.removeFavorite(url);
                    }
                    // The dialog closes after any choice, including a label that matches none of
                    // the branches.
                    contextListDialog.cancel();
                }
            });
            contextListDialog.setCanceledOnTouchOutside(true);
            contextListDialog.setOwnerActivity(HotWallPaperActivity.this);
            contextListDialog.show();
        }
    };

    private void openWithBrowser() {
        Uri uri = Uri.parse(url);
        // A view intent for the page url; startActivity is skipped when no app resolves it, so the
        // call cannot throw ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // check if there is an external browser app
        if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        }
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // Sends the url as plain text through a chooser, so the user picks the target app each
        // time.
        startActivity(Intent.createChooser(intent, getString(R.string.dialog_share)));
    }

    private void refreshWebView() {
        LogUtils.debug(TAG, "<refreshWebView>");
        // Clears the error and hides the hint before reloading; loading is set so the layout
        // listener waits until the reload finishes.
        errorCode = 0;
        errorLayout.setVisibility(View.GONE);
        handler.removeMessages(MSG_SHOW_FAVORITE_HINT);
        favoriteHintView.setVisibility(View.GONE);
        webView.reload();
        loading = true;
    }

    private void gotoNetWorkSetting() {
        LogUtils.debug(TAG, "<gotoNetWorkSetting>");
        Intent intent = new Intent("android.settings.SETTINGS");
        // Opens the settings screen in its own task; the resolve check skips the launch when no
        // app handles the settings action.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            this.startActivity(intent);
        }
    }
}
