/*
 * Settings screen with one switch for joining the user-experience program, above a privacy
 * sentence whose app-name part opens UserInstructionsActivity at the privacy policy. onAttach
 * stores the activity, application context, initial theme colors and the from-Notes flag.
 * onCreatePreferences builds the one-switch screen. onCreateRecyclerView inflates a custom layout
 * holding the toolbar, text and list, and hands back only the list. onViewCreated snapshots the
 * configuration and theme colors. The switch is re-read from NoteSettings on resume and on
 * configuration changes, and flipping it stores the choice and copies it into
 * GlobalConfigManager's debug flag.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.widget.NotesVToolbar;
import com.android.notes.widget.ResourceClickableSpan;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.penengine.common.manager.GlobalConfigManager;

import theme.ThemeColorManager;

public class UserExperienceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    private Context appContext;
    private Activity activity;
    protected NotesVToolbar toolbar;
    private VRecyclerView recyclerView;
    private TextView agreementText;
    private SwitchPreference joinSwitch;
    /**
     * Snapshot of the last seen configuration, first set in onViewCreated; onConfigurationChanged
     * compares against it and so needs the view to have been created first.
     */
    private Configuration lastConfiguration;
    /**
     * Set in onAttach only when an activity is present, otherwise left false; it picks the
     * extra_inner_key value for the privacy link and the display mode applied on resume.
     */
    private boolean fromNotes;
    private View rootView;
    /**
     * Theme colors for the false and true variants, seeded with the initial colors in onAttach and
     * replaced by the current ones in refreshModes.
     */
    protected int normalMode;
    protected int alternateMode;

    /**
     * Must run right after the layout is inflated, because recyclerView is assigned here and
     * onCreateRecyclerView uses it straight afterwards.
     */
    private void initView(View parent) {
        toolbar = parent.findViewById(2131299551);
        if (DeviceTypeChecker.shouldFitSystemBar()) {
            toolbar.setVToolbarFitSystemBarHeight(true);
        }
        toolbar.setLeftButtonIcon(2131233001);
        toolbar.setCenterText(getString(2131755362));
        toolbar.setMainTitleViewCenter(false);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        agreementText = parent.findViewById(2131298735);
        agreementText.setText(buildPrivacyText());

        recyclerView = parent.findViewById(2131298841);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        recyclerView.setAccessibilityDelegateCompat(new PreferenceRecyclerViewAccessibilityDelegate(recyclerView));
        // Shows the toolbar's title divider only when the list is scrolled away from the top: an
        // offset of 0 hides it, an offset of 24 shows it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null != toolbar) {
                    int computeVerticalScrollOffset = UserExperienceFragment.this.recyclerView.computeVerticalScrollOffset();
                    toolbar.setTitleDividerVisible(computeVerticalScrollOffset != 0);
                }
            }
        });
    }

    /**
     * Formats the privacy sentence with the app name inserted, then makes only the first
     * occurrence of that name clickable; the formatted text must contain the name, since the span
     * range comes from indexOf.
     */
    private SpannableStringBuilder buildPrivacyText() {
        String appName = getString(2131755362);
        String fullText = getString(2131757952, appName);
        final SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        final int start = fullText.indexOf(appName);
        final int end = start + appName.length();
        spannable.setSpan(new ResourceClickableSpan(NotesBaseApplication.getInstance().getResources()) {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(UserExperienceFragment.this.getContext(), UserInstructionsActivity.class);
                intent.putExtra("is_serviceAgreement", false);
                intent.putExtra("is_privacyPolicy", true);
                intent.putExtra("scroll_type", 1);
                // The inner key is 0 when the settings came from Notes and -1 otherwise.
                intent.putExtra("extra_inner_key", UserExperienceFragment.this.fromNotes ? 0 : -1);
                UserExperienceFragment.this.startActivity(intent);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Builds the screen in code; calling it again replaces both the screen and the joinSwitch
     * reference, and the new switch starts in the state stored in NoteSettings.
     */
    private void buildPreferenceScreen() {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(appContext);

        joinSwitch = new SwitchPreference(appContext);
        joinSwitch.setKey("join_user_experience");
        joinSwitch.setTitle(getString(2131755291));
        joinSwitch.setOnPreferenceChangeListener(this);
        joinSwitch.setChecked(NoteSettings.isJoinUserExperience());
        screen.addPreference(joinSwitch);

        setPreferenceScreen(screen);
    }

    /**
     * Reads the current colors, updates both mode fields, then passes the whole color array to
     * onModesChanged.
     */
    private void refreshModes() {
        int[] currentModes = ThemeColorManager.getInstance().getThemeColors();
        normalMode = ThemeColorManager.getInstance().getThemeColor(false);
        alternateMode = ThemeColorManager.getInstance().getThemeColor(true);
        onModesChanged(currentModes);
    }

    /**
     * Empty hook, called by refreshModes after normalMode and alternateMode hold the new colors;
     * subclasses can override it to restyle.
     */
    public void onModesChanged(int[] modes) {
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    /**
     * Night mode is set up before the switch screen is built.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        StaticUtils.initNightMode();
        buildPreferenceScreen();
    }

    /**
     * Replaces the library's default list with the VRecyclerView from a custom layout; the whole
     * root view is added to the container here, and only the list is returned to the preference
     * framework.
     */
    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131493207, container, false);
        StatusBarUtils.adaptSystemBar(activity, rootView, DeviceTypeChecker.isSplitScreen(), true);
        initView(rootView);
        if (DeviceTypeChecker.isSplitScreen()) {
            recyclerView.setSplitScreen(true);
        }
        // Large screens hosted by Notes, and every screen that is not large, get the NotesUtils
        // indent; large screens in any other host use indent style 1.
        if (DeviceTypeChecker.isLargeScreen()) {
            if (activity instanceof Notes) {
                NotesUtils.applyRecyclerViewIndent(recyclerView);
            } else {
                recyclerView.setIndentStyle(1);
            }
        } else {
            NotesUtils.applyRecyclerViewIndent(recyclerView);
        }
        container.addView(rootView);
        return recyclerView;
    }

    /**
     * Runs before the view callbacks, so the activity, context, colors and fromNotes they use are
     * already set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        appContext = context.getApplicationContext();
        normalMode = ThemeColorManager.getInstance().getInitialThemeColor(false);
        alternateMode = ThemeColorManager.getInstance().getInitialThemeColor(true);
        if (activity != null) {
            fromNotes = AppSettingsUtils.isSettingComeFromNotes(activity.getIntent(), getArguments());
        }
    }

    /**
     * The switch is re-synced on every change; theme colors are refreshed only when the diff
     * against the stored configuration has bit 0x80000000 set; the new configuration is then
     * stored for the next comparison.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshSwitch();
        if ((newConfig.diff(lastConfiguration) & 0x80000000) != 0) {
            refreshModes();
        }
        lastConfiguration.setTo(newConfig);
    }

    /**
     * If the switch was never created, builds the whole screen, which reads the setting; otherwise
     * only its checked state is synced with NoteSettings.
     */
    private void refreshSwitch() {
        if (joinSwitch == null) {
            buildPreferenceScreen();
        } else {
            joinSwitch.setChecked(NoteSettings.isJoinUserExperience());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StaticUtils.switchDisplayMode(fromNotes, activity);
        refreshSwitch();
    }

    /**
     * Saves the new value and sets GlobalConfigManager's debug support to the same value;
     * returning true lets the switch keep the change, and other keys are accepted untouched.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("join_user_experience".equals(preference.getKey())) {
            // The value is cast and unboxed, so it must be a non-null Boolean, which is what a
            // SwitchPreference supplies.
            Boolean supportUser = (Boolean) newValue;
            NoteSettings.setJoinUserExperience(supportUser);
            if (supportUser) {
                GlobalConfigManager.getInstance().setSupportDebug(true);
            } else {
                GlobalConfigManager.getInstance().setSupportDebug(false);
            }
        }
        return true;
    }

    /**
     * Takes the configuration snapshot that onConfigurationChanged compares against and loads the
     * current colors; the system bar is colored only when the host is UserExperienceActivity.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lastConfiguration = new Configuration();
        lastConfiguration.setTo(getResources().getConfiguration());
        refreshModes();
        if (activity instanceof UserExperienceActivity) {
            StatusBarUtils.setSystemBarColor(getActivity(), getResources().getColor(2131099901), true);
        }
    }
}
