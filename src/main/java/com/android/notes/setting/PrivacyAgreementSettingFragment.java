/*
 * A settings page that shows three rows (storage location, user agreement and privacy policy) in a
 * ListView through PreferenceListAdapter. onAttach stores the contexts, onCreate builds the
 * preferences with the application context, and onCreateView wraps the same list in the adapter. A
 * row tap calls that preference's click listener, which is this fragment. onPreferenceClick opens
 * the chosen page through openPage, either as a fragment in a multi-pane host or as an activity.
 * The privacy row's red dot follows TrackUtils badge state: it is refreshed on resume and when the
 * page is unhidden, and it is cleared on tap.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.utils.CanvasUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.ScreenModeUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.NotesPreference;
import com.android.notes.widget.NotesTitleView;

import track.TrackUtils;

import settings.StorageLocationFragment;
import settingpage.UserInstructionsFragment;

import adapter.PreferenceListAdapter;

import java.util.ArrayList;
import java.util.List;

import host.FragmentContainer;

public class PrivacyAgreementSettingFragment extends Fragment implements Preference.OnPreferenceClickListener,
        AbsListView.OnScrollListener {

    private static final String TAG = "PrivacyAgreementSettingFragment";

    private Context appContext;
    private Activity hostActivity;
    private String storagePath;
    private NotesTitleView titleView;
    private Button leftButton;
    private NotesPreference storagePreference;
    private NotesPreference userAgreementPreference;
    private NotesPreference privacyPreference;
    private PreferenceListAdapter preferenceAdapter;
    /**
     * The adapter is handed this same list, so it has to be filled in onCreate before onCreateView
     * runs.
     */
    private List<Preference> preferenceList = new ArrayList<>();

    private void initPreferences() {
        // Clearing first keeps a repeated onCreate from adding the rows twice.
        preferenceList.clear();
        // Depends on appContext, which onAttach has set by this point.
        storagePreference = new NotesPreference(appContext);
        storagePreference.setKey("storage_location");
        storagePreference.setTitle(R.string.setting_title_storage_location);
        storagePreference.setLayoutResource(R.layout.header_layout);
        storagePreference.setWidgetLayoutResource(R.layout.arrow_layout);
        storagePreference.setOnPreferenceClickListener(this);
        preferenceList.add(storagePreference);

        userAgreementPreference = new NotesPreference(appContext);
        userAgreementPreference.setKey("user_agreement");
        userAgreementPreference.setTitle(R.string.setting_title_user_agreement);
        userAgreementPreference.setLayoutResource(R.layout.header_layout);
        userAgreementPreference.setWidgetLayoutResource(R.layout.arrow_layout);
        userAgreementPreference.setOnPreferenceClickListener(this);
        preferenceList.add(userAgreementPreference);

        privacyPreference = new NotesPreference(appContext);
        privacyPreference.setKey("privacy_policy");
        privacyPreference.setTitle(R.string.privacy_policy);
        privacyPreference.setLayoutResource(R.layout.header_layout);
        privacyPreference.setWidgetLayoutResource(R.layout.arrow_layout);
        privacyPreference.setOnPreferenceClickListener(this);
        preferenceList.add(privacyPreference);
    }

    private void initTitleBar(View view) {
        LogUtils.debug(TAG, "<initTitleAndHolding>");
        titleView = view.findViewById(R.id.title_view);
        titleView.setCenterText(getString(R.string.recycle_setting));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.vigour_back_light);
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.talkback_back));
        // Back in the title bar behaves like the system back key of the host activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        CanvasUtils.setViewMode(leftButton, 0);
    }

    private void refreshNoticeState() {
        // Uses the same badge key that onPreferenceClick passes to onBadgeClicked.
        privacyPreference.setShowRedDot(TrackUtils.INSTANCE.isBadgeVisible(1));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "---onCreate---");
        CanvasUtils.refreshConfig();
        initPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.debug(TAG, "---onCreate---");
        view = inflater.inflate(R.layout.fragment_setting_agreement, container, false);
        initTitleBar(view);
        // On phones, the top padding grows by the status bar height so the content starts below
        // it.
        if (!DeviceUtils3.isTablet()) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + CanvasUtils.getStatusBarHeight(getContext()), view.getPaddingRight(), view.getPaddingBottom());
        }
        storagePath = StorageManager2.getInstance(appContext).getExportPath();
        ListView listView = view.findViewById(2131297028);
        listView.setOnScrollListener(this);
        preferenceAdapter = new PreferenceListAdapter(preferenceList);
        listView.setAdapter(preferenceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items that are not Preferences are ignored.
                Object object = preferenceAdapter.getItem(position);
                if (object instanceof Preference) {
                    Preference preference = (Preference) object;
                    Preference.OnPreferenceClickListener clickListener = preference.getOnPreferenceClickListener();
                    if (clickListener != null) {
                        // For all three rows this is the fragment itself, registered in
                        // initPreferences.
                        clickListener.onPreferenceClick(preference);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (titleView != null) {
            // The divider appears only once the list has scrolled away from its top.
            titleView.showDivider(!CanvasUtils.isListAtTop(view, firstVisibleItem));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the badge is refreshed and the rows are redrawn so the red
        // dot matches.
        if (!hidden) {
            refreshNoticeState();
            BaseAdapter adapter = preferenceAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Repeated fast taps are dropped but still reported as handled.
        if (CanvasUtils.isFastClick()) {
            return true;
        }
        if (preference == userAgreementPreference) {
            Bundle bundle = new Bundle();
            // Both agreement rows open the same fragment and activity classes; only the boolean
            // flag in the bundle differs.
            bundle.putBoolean("is_serviceAgreement", true);
            openPage(bundle, UserInstructionsFragment.class, UserInstructionsActivity.class);
        } else if (preference == privacyPreference) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_privacyPolicy", true);
            openPage(bundle, UserInstructionsFragment.class, UserInstructionsActivity.class);
            // The badge is marked clicked after the page opens, so the next refresh hides the dot.
            TrackUtils.INSTANCE.onBadgeClicked(1);
        } else if (preference == storagePreference) {
            // The storage page gets a null bundle: the fragment path sets null arguments and the
            // activity path skips putExtras.
            openPage(null, StorageLocationFragment.class, StorageLocationActivity.class);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window style depends on whether the host is the main Notes activity.
        if (hostActivity instanceof Notes) {
            CanvasUtils.applyNotesWindowStyle(appContext);
        } else {
            CanvasUtils.applyDefaultWindowStyle(appContext);
        }
        refreshNoticeState();
        LogUtils.debug(TAG, "-----onResume-----");
    }

    /**
     * 多栏模式下在当前界面内切换fragment，否则启动对应的activity
     */
    public void openPage(Bundle bundle, Class<? extends Fragment> fragmentClass, Class<?> activityClass) {
        // Both conditions are needed; a multi-pane screen whose host is not a FragmentContainer
        // still starts an activity.
        if (ScreenModeUtils.isMultiPaneMode() && hostActivity instanceof FragmentContainer) {
            LogUtils.debug(TAG, "9958--changeFragment");
            Fragment fragment;
            try {
                // newInstance needs a public no-argument constructor; if it fails, the error is
                // logged and nothing opens.
                fragment = fragmentClass.newInstance();
                fragment.setArguments(bundle);
                FragmentContainer container = (FragmentContainer) hostActivity;
                container.showFragment(fragment, false);
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                LogUtils.error(TAG, "create fragment error", e);
            }
        } else {
            Intent intent = new Intent(hostActivity, activityClass);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            LogUtils.debug(TAG, "9958--startActivity");
            startActivity(intent);
        }
    }
}
