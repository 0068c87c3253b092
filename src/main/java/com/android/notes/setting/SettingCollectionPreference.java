/*
 * A settings row that shows a guide with join and close buttons. Join builds a VIEW intent from a
 * custom scheme URI with a package query and extras, and starts it only if the package manager
 * resolves an activity for it. The intent is started from the preference's context if that is an
 * Activity, otherwise from the application's current activity. Close calls the registered listener
 * and saves a flag in shared preferences. The requested visibility is stored and applied again on
 * each bind, because the row's view may not exist yet or may be rebound.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.CanvasUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NotesUtils;

/**
 * 设置页中的收藏引导项
 */
public class SettingCollectionPreference extends Preference {
    private static final String FAVORITE_SETTINGS_VIA_SCHEME = "favorite://favorite.example/settings";
    private static final String FAVORITE_PACKAGE_NAME = "com.vivo.favorite";
    private static final String PARAMS_PACKAGE_NAME = "packageName=";
    private static final String PARAMS_FRAGMENT_NAME = ":settings:fragment_args_key";
    private static final String FAVORITE_NAMAGENT_FRAGMENT = "favorite_add_shortcut";
    private View.OnClickListener clickListener;
    /**
     * The last view bound by onBindView, so later visibility changes can reach it.
     */
    private View boundView;
    private int viewVisibility = View.VISIBLE;

    public SettingCollectionPreference(Context context) {
        this(context, null);
    }

    public SettingCollectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.setting_collection_layout);
    }

    /**
     * 打开收藏应用的添加快捷方式设置页
     */
    private void openFavoriteApp() {
        // The scheme constant, then "?packageName=", then the package constant.
        final String targetSettingsIntentUri = FAVORITE_SETTINGS_VIA_SCHEME
                + "?" + PARAMS_PACKAGE_NAME + FAVORITE_PACKAGE_NAME;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetSettingsIntentUri));
        // 带上来源信息
        intent.putExtra("source", "note");
        // 设置显示的fragment
        intent.putExtra(PARAMS_FRAGMENT_NAME, FAVORITE_NAMAGENT_FRAGMENT);
        // MATCH_DEFAULT_ONLY keeps only activities that accept default intents; a null result
        // means the tap does nothing.
        ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            Activity activity;
            // The preference's context is not always an Activity, so the application's current
            // activity is used as a fallback.
            if (getContext() instanceof Activity) {
                activity = (Activity) getContext();
            } else {
                activity = NotesApplication.getInstance().getCurrentActivity();
            }
            if (activity != null) {
                activity.startActivity(intent);
                CanvasUtils.applyStartTransition(activity);
            } else {
                LogUtils.warn("SettingCollectionPrefer", "goToJoviFavoriteActivity: activity null !!");
            }
        }
    }

    /**
     * 点击加入按钮
     */
    private void onFavoriteClicked(View v) {
        openFavoriteApp();
    }

    /**
     * 关闭引导
     */
    private void onCloseGuideClicked(View v) {
        // The flag is saved only when a listener is set; without one, the close tap has no effect.
        if (clickListener != null) {
            clickListener.onClick(v);
            NotesUtils.getPreferences(NotesApplication.getInstance(), "atomic_notes_preferences")
                    .edit()
                    .putBoolean("close_collect_guide", true)
                    .apply();
        }
    }

    public void setOnCollectClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * May be called before any bind; the value is stored and applied in onBindView.
     */
    public void setGuideVisibility(int visibility) {
        viewVisibility = visibility;
        if (boundView != null) {
            boundView.setVisibility(visibility);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        boundView = view;
        // Re-applies the stored visibility, since a rebind hands over a view that may still show
        // the old state.
        view.setVisibility(viewVisibility);
        view.findViewById(R.id.btn_join).setOnClickListener(this::onFavoriteClicked);
        view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseGuideClicked);
    }
}
