/*
 * Error panel for content that cannot load, with three kinds chosen through setExceptionType: no
 * connection, network error and server error. onFinishInflate finds the child views, wires refresh
 * to a caller-supplied listener and the settings button to the system Settings screen, then styles
 * both buttons. Each button takes one of two looks picked by DeviceUtils.isOsStyle. In the OS
 * style the icon's AnimatedVectorDrawable is restarted whenever the type changes, and
 * stopIconAnimation lets the host halt it. Background changes are redirected to the inner layout
 * instead of this view.
 */
package com.vivo.tipssdk.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.tipssdk.R;

import utils.DeviceUtils;
import utils.Logger;
import utils.NetworkUtils;
import utils.ViewUtils;

public class NetworkExceptionView extends LinearLayout {
    private static final String TAG = "NetworkExceptionView";

    private TextView refreshButton;
    private TextView setNetworkButton;
    private ImageView iconView;
    private TextView tipTextView;
    private LinearLayout exceptionLayout;

    /**
     * Set through setRefreshClickListener. While it is null, refresh clicks do nothing.
     */
    private OnClickListener refreshClickListener;

    public NetworkExceptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkExceptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void gotoNetworkSettings(Context context) {
        // Opens the general Settings screen. NEW_TASK is needed because startActivity may be
        // called with a non-activity context. If the launch fails, it is logged and swallowed.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.warn(TAG, "gotoNetWorkPage: ", ex);
        }
    }

    private void applyTextStyle() {
        // Returns early until inflation has found both buttons, so an early call changes nothing.
        if (refreshButton == null || setNetworkButton == null) {
            return;
        }

        // The cast to LinearLayout params assumes both buttons sit directly inside a LinearLayout.
        LayoutParams lpRefresh = (LayoutParams) refreshButton.getLayoutParams();
        LayoutParams lpSet = (LayoutParams) setNetworkButton.getLayoutParams();
        int marginTop = 0;
        // OS style gives 104×46 dp buttons with 16 sp text, a 20 dp tip and a 23 dp gap. Otherwise
        // the buttons are 72×24 dp with 12 sp text, a 14 dp tip and a 16 dp gap. The tip uses dip
        // units, so it ignores the user's font scale, while button sizes use the default sp.
        if (DeviceUtils.isOsStyle()) {
            if (tipTextView != null) {
                tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
            refreshButton.setBackgroundResource(R.drawable.bg_network_exception_tv_os);
            refreshButton.setTextSize(16);
            refreshButton.setTextColor(ContextCompat.getColor(getContext(), R.color.more_title_color_os));
            lpRefresh.width = DeviceUtils.dp2px(getContext(), 104);
            lpRefresh.height = DeviceUtils.dp2px(getContext(), 46);
            setNetworkButton.setBackgroundResource(R.drawable.bg_network_exception_tv_os);
            setNetworkButton.setTextSize(16);
            setNetworkButton.setTextColor(ContextCompat.getColor(getContext(), R.color.more_title_color_os));
            lpSet.width = DeviceUtils.dp2px(getContext(), 104);
            lpSet.height = DeviceUtils.dp2px(getContext(), 46);
            marginTop = DeviceUtils.dp2px(getContext(), 23);
        } else {
            if (tipTextView != null) {
                tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            refreshButton.setBackgroundResource(R.drawable.bg_network_exception_tv);
            refreshButton.setTextSize(12);
            refreshButton.setTextColor(ContextCompat.getColor(getContext(), R.color.more_title_color));
            lpRefresh.width = DeviceUtils.dp2px(getContext(), 72);
            lpRefresh.height = DeviceUtils.dp2px(getContext(), 24);
            setNetworkButton.setBackgroundResource(R.drawable.bg_network_exception_tv);
            setNetworkButton.setTextSize(12);
            setNetworkButton.setTextColor(ContextCompat.getColor(getContext(), R.color.more_title_color));
            lpSet.width = DeviceUtils.dp2px(getContext(), 72);
            lpSet.height = DeviceUtils.dp2px(getContext(), 24);
            marginTop = DeviceUtils.dp2px(getContext(), 16);
        }
        // Only the settings button gets a top margin; the refresh button's margin is left as
        // inflated.
        lpSet.topMargin = marginTop;

        // The params are changed in place, then set again so the new sizes trigger a layout pass.
        refreshButton.setLayoutParams(lpRefresh);
        setNetworkButton.setLayoutParams(lpSet);
    }

    private void startIconAnimation() {
        // Does nothing outside OS style. The cast assumes the icon holds an
        // AnimatedVectorDrawable. A wrong type or a null drawable throws, and that exception is
        // swallowed so the panel still shows. Calling reset before start replays the animation
        // from its first frame.
        try {
            if (!DeviceUtils.isOsStyle()) {
                return;
            }
            if (iconView != null) {
                AnimatedVectorDrawable animation = (AnimatedVectorDrawable) iconView.getDrawable();
                animation.reset();
                animation.start();
            }
        } catch (Exception ignored) {
        }
    }

    public void stopIconAnimation() {
        // Uses the same OS-style and type guards as startIconAnimation, with exceptions swallowed.
        try {
            if (!DeviceUtils.isOsStyle()) {
                return;
            }
            if (iconView != null) {
                AnimatedVectorDrawable animation = (AnimatedVectorDrawable) iconView.getDrawable();
                animation.stop();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        exceptionLayout = findViewById(R.id.ll_network_exception);
        iconView = findViewById(R.id.iv_exception_icon);
        ViewUtils.setDarkModeAllowed(iconView, false);
        if (DeviceUtils.isOsStyle()) {
            // Animates whatever drawable the layout set, before any setExceptionType call swaps in
            // a type-specific icon.
            startIconAnimation();
        }
        refreshButton = (TextView) findViewById(R.id.network_exception_tv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after inflation still takes
                // effect. A click while offline is dropped silently.
                if (NetworkUtils.isNetworkConnected(getContext())) { // 网络断开不允许刷新
                    if (refreshClickListener != null) {
                        refreshClickListener.onClick(v);
                    }
                }
            }
        });
        setNetworkButton = (TextView) findViewById(R.id.network_exception_tv_set);
        setNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNetworkSettings(NetworkExceptionView.this.getContext());
            }
        });
        tipTextView = findViewById(R.id.tv_net_exception_tip);
        // Runs last because it needs tipTextView and both buttons already found.
        applyTextStyle();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (exceptionLayout != null) {
            exceptionLayout.setBackgroundResource(resid);
        }
    }

    public void setExceptionType(int type) {
        // Type 1 is no connection, 2 is network error, and 3 is server exception; any other value
        // hides the whole view. The child views are used without null checks, so call this only
        // after inflation. For example, type 3 in OS style shows icon_no_content, hides the
        // settings button and restarts the animation.
        switch (type) {
            case 1:
                setVisibility(VISIBLE);
                tipTextView.setText(R.string.net_no_connect);
                setNetworkButton.setText(R.string.set_net);
                setNetworkButton.setVisibility(VISIBLE);
                // Outside OS style, all three cases share one static icon. Only the OS style
                // switches icons and animates.
                if (!DeviceUtils.isOsStyle()) {
                    iconView.setImageResource(R.drawable.icon_network_exception);
                } else {
                    iconView.setImageResource(R.drawable.icon_net_no_connect);
                    // The animation starts after setImageResource so that the new drawable is the
                    // one started.
                    startIconAnimation();
                }
                break;
            case 2:
                setVisibility(VISIBLE);
                tipTextView.setText(R.string.error_net);
                setNetworkButton.setText(R.string.set_net);
                setNetworkButton.setVisibility(VISIBLE);
                if (!DeviceUtils.isOsStyle()) {
                    iconView.setImageResource(R.drawable.icon_network_exception);
                } else {
                    iconView.setImageResource(R.drawable.icon_network_exception_os);
                    startIconAnimation();
                }
                break;
            case 3:
                setVisibility(VISIBLE);
                tipTextView.setText(R.string.server_exception_tip);
                // Settings stays hidden for a server error. Cases 1 and 2 set it back to VISIBLE,
                // so switching type restores it.
                setNetworkButton.setVisibility(GONE);
                if (!DeviceUtils.isOsStyle()) {
                    iconView.setImageResource(R.drawable.icon_network_exception);
                } else {
                    iconView.setImageResource(R.drawable.icon_no_content);
                    startIconAnimation();
                }
                break;
            default:
                setVisibility(GONE);
                break;

        }
    }

    public void setRefreshClickListener(OnClickListener refreshClickListener) {
        // Replaces any earlier listener; passing null turns refresh clicks into no-ops.
        this.refreshClickListener = refreshClickListener;
    }
}
