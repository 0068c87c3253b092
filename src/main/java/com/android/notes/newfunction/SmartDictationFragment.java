/*
 * Settings screen with two dictation switches, one for saving audio and one for adding the
 * location. onCreatePreferences builds the switches, onCreateRecyclerView supplies a custom layout
 * with a toolbar whose list becomes the preference list, and onPreferenceChange writes choices to
 * the SpeechHelper singleton. Turning location on goes through a dialog or a system permission
 * request whose answer arrives in onLocationPermissionResult. refreshSwitches then reloads both
 * switches from SpeechHelper, as do onResume and configuration changes.
 */
package com.android.notes.newfunction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.noteseditor.SpeechHelper;

import com.android.notes.R;
import com.android.notes.utils.AccountUtils;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesVToolbar;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.recyclerview.VRecyclerView;


@Deprecated
public class SmartDictationFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * These keys tie each switch to its branch in onPreferenceChange and are the values that
     * scrollToPreference can match.
     */
    private static final String KEY_AUTO_LOCATION = "automatically_add_location";
    private static final String KEY_SAVE_AUDIO_AT_TIME = "save_audio_at_time";

    private Activity activity;

    private Context context;

    private SwitchPreference autoLocationPref;

    private SwitchPreference saveAudioPref;

    protected NotesVToolbar toolbar;

    /**
     * Registered in onViewCreated, so requestLocationPermission can launch only after the view
     * exists.
     */
    private ActivityResultLauncher permissionLauncher;

    private VRecyclerView recyclerView;
    /**
     * Built the first time it is needed and reused for later prompts.
     */
    private VAlertDialog permissionDialog;
    /**
     * Recomputed in onAttach from the launching intent and the arguments, then passed to
     * StaticUtils.switchDisplayMode on each resume.
     */
    private boolean fromNotes = true;

    private void requestLocationPermission() {
        // If coarse location is already granted, the option is enabled at once and the denial
        // count under key 5 is reset. Otherwise the system request runs and its answer goes to
        // onLocationPermissionResult.
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            SpeechHelper.getInstance().setLocationShownEnabled(true);
            ActivityPermissionUtils.setDeniedCount(context, 5, 0);
        } else {
            permissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void scrollToPreference(String key) {
        // Linear search of the adapter for the first preference with the given key; the list
        // scrolls to that position, and nothing happens when no key matches.
        PreferenceGroupAdapter preferenceGroupAdapter = (PreferenceGroupAdapter) ((VRecyclerView) getListView()).getAdapter();
        int i = 0;
        while (true) {
            if (i >= preferenceGroupAdapter.getItemCount()) {
                break;
            }
            if (!TextUtils.equals(preferenceGroupAdapter.getItem(i).getKey(), key)) {
                i++;
            } else {
                ((VRecyclerView) getListView()).scrollToPosition(i);
                break;
            }
        }
    }

    private void addPreferences() {
        PreferenceScreen preferenceScreenCreatePreferenceScreen = getPreferenceManager().createPreferenceScreen(context);
        preferenceScreenCreatePreferenceScreen.setOrderingAsAdded(true);
        // When dictation is not allowed no switches are made and the screen is not set, so
        // saveAudioPref stays null and each refreshSwitches call tries this method again.
        if (!NewFunctionSettingUtils.isDictationAllowed()) {
            return;
        }
        this.saveAudioPref = new SwitchPreference(context);
        this.saveAudioPref.setKey(KEY_SAVE_AUDIO_AT_TIME);
        this.saveAudioPref.setTitle(getString(R.string.dictation_setting_save_voice_switch_text));
        // Both switches share onPreferenceChange, which tells them apart by key, and orders 2 and
        // 3 place saving audio above location.
        this.saveAudioPref.setOnPreferenceChangeListener(this::onPreferenceChange);
        this.saveAudioPref.setChecked(SpeechHelper.getInstance().isSpeechStoreEnabled());
        this.saveAudioPref.setOrder(2);
        preferenceScreenCreatePreferenceScreen.addPreference(this.saveAudioPref);
        this.autoLocationPref = new SwitchPreference(context);
        this.autoLocationPref.setKey(KEY_AUTO_LOCATION);
        this.autoLocationPref.setTitle(getString(R.string.dictation_setting_auto_location));
        this.autoLocationPref.setOnPreferenceChangeListener(this::onPreferenceChange);
        this.autoLocationPref.setChecked(SpeechHelper.getInstance().isLocationShownEnabled());
        this.autoLocationPref.setOrder(3);
        preferenceScreenCreatePreferenceScreen.addPreference(this.autoLocationPref);
        setPreferenceScreen(preferenceScreenCreatePreferenceScreen);
    }

    private void onLocationPermissionResult(Boolean accepted) {
        if (accepted.booleanValue()) {
            SpeechHelper.getInstance().setLocationShownEnabled(true);
            ActivityPermissionUtils.setDeniedCount(context, 5, 0);
        } else {
            // A denial adds one to the stored count. When the system will show no rationale any
            // more, as after a permanent denial, the app settings are opened through
            // AccountUtils.openAppSettingsForResult.
            ActivityPermissionUtils.setDeniedCount(context, 5, ActivityPermissionUtils.getDeniedCount(context, 5) + 1);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AccountUtils.openAppSettingsForResult(this.activity, 5);
            }
        }
        // Runs for both outcomes, so the location switch falls back to SpeechHelper's state, which
        // stays off after a denial unless it was already on.
        refreshSwitches();
    }

    private void refreshSwitches() {
        // A null saveAudioPref means the switches were never built, so they are built here
        // instead; otherwise both are reloaded from SpeechHelper.
        if (this.saveAudioPref == null) {
            addPreferences();
            return;
        }
        this.saveAudioPref.setChecked(SpeechHelper.getInstance().isSpeechStoreEnabled());
        this.autoLocationPref.setChecked(SpeechHelper.getInstance().isLocationShownEnabled());
    }

    private void setupViews(View view) {
        this.toolbar = (NotesVToolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setLeftButtonIcon(R.drawable.ic_vigour_back_light);
        String referrer = StaticUtils.getReferrerViaReflection(getActivity());
        // When the screen is opened from the system Settings package the title is the
        // voice-to-text entry; otherwise it is the general settings title.
        this.toolbar.setCenterText("com.android.settings".equals(referrer) ? getString(R.string.sp_bunch_voice_to_text) : getString(R.string.settings_title));
        this.toolbar.setMainTitleViewCenter(false);
        if (DeviceUtils.isPad()) {
            this.toolbar.setVToolbarFitSystemBarHeight(true);
        }
        this.toolbar.setNavigationOnClickListener(this.backClickListener);
        // The list from the inflated layout is given the layout manager and accessibility delegate
        // that the preference list needs.
        this.recyclerView = (VRecyclerView) view.findViewById(2131298695);
        this.recyclerView.setLayoutManager(onCreateLayoutManager());
        this.recyclerView.setAccessibilityDelegateCompat(new PreferenceRecyclerViewAccessibilityDelegate(this.recyclerView));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (SmartDictationFragment.this.toolbar != null) {
                    // The toolbar shows its shadow whenever the list is scrolled away from the
                    // top, that is, whenever the vertical offset is not 0.
                    SmartDictationFragment.this.toolbar.updateScrollShadow(SmartDictationFragment.this.recyclerView.computeVerticalScrollOffset() != 0);
                }
            }
        });
    }

    private void showLocationPermissionDialog() {
        // With the CHANGE_PERMISSION flag set, the dialog is skipped and the request starts at
        // once, after the same saveLocationPermission(false) call that the positive button makes.
        if (DisplayUtils.CHANGE_PERMISSION) {
            NotesUtils.saveLocationPermission(this.context, false);
            requestLocationPermission();
            return;
        }
        if (this.permissionDialog == null && this.activity != null) {
            this.permissionDialog = new VAlertDialog.Builder(this.context).setTitle(R.string.need_new_location_permission).setMessage(R.string.location_permission_message).setPositiveButton(R.string.gotosetprompt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.saveLocationPermission(SmartDictationFragment.this.context, false);
                    SmartDictationFragment.this.requestLocationPermission();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling turns both the switch and the SpeechHelper location option off,
                    // undoing the toggle that opened the dialog.
                    SmartDictationFragment.this.autoLocationPref.setChecked(false);
                    SpeechHelper.getInstance().setLocationShownEnabled(false);
                    SmartDictationFragment.this.permissionDialog.dismiss();
                }
            }).create();
        }
        // Shown only while the activity is present and not finishing; otherwise the built dialog
        // is kept for a later attempt.
        if (this.permissionDialog != null && this.activity != null && !this.activity.isFinishing()) {
            this.permissionDialog.show();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NoteLogger.debug("SmartDictationFragment", "onClick");
            // The toolbar's back button behaves like the system back key.
            SmartDictationFragment.this.activity.onBackPressed();
        }
    };

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast to Boolean, which is what a SwitchPreference delivers.
        boolean enabled = ((Boolean) newValue).booleanValue();
        if (KEY_SAVE_AUDIO_AT_TIME.equals(preference.getKey())) {
            SpeechHelper.getInstance().setSpeechStoreEnabled(enabled);
        } else if (KEY_AUTO_LOCATION.equals(preference.getKey())) {
            if (enabled) {
                // When NotesUtils.isLocationPermission is true the explaining dialog comes first;
                // otherwise the permission request starts directly. Either way, the option is
                // enabled only once permission is granted.
                if (NotesUtils.isLocationPermission(context)) {
                    showLocationPermissionDialog();
                } else {
                    requestLocationPermission();
                }
            } else {
                SpeechHelper.getInstance().setLocationShownEnabled(enabled);
            }
        }
        // Always true, so the switch keeps its new state while permission is pending;
        // refreshSwitches later resets it to SpeechHelper's state.
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferences();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dictation_setting_list, parent, false);
        NoteLogger.debug("SmartDictationFragment", "---SmartDictationSettingActivity onCreateRecyclerView");
        // On pads the window background colour depends on the ROM version. Elsewhere the root is
        // padded by the status bar height so the toolbar clears the status bar.
        if (DeviceUtils.isPad()) {
            if (this.activity != null && this.activity.getWindow() != null) {
                if (DeviceInfoUtils.getRomVersion() >= 5.0f) {
                    this.activity.getWindow().setBackgroundDrawableResource(R.color.window_background_color);
                } else {
                    this.activity.getWindow().setBackgroundDrawableResource(R.color.window_background_color_on_light);
                }
            }
        } else {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + DisplayUtils.getStatusBarHeight(getContext()), rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
        setupViews(rootView);
        // The inflated root is added to the parent here, and only its inner list is returned as
        // the preference list.
        parent.addView(rootView);
        return this.recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Context and activity are cached because the listeners and permission handlers use them
        // after attachment.
        this.activity = getActivity();
        if (this.activity != null) {
            this.fromNotes = DisplayUtils.isSettingComeFromNotes(this.activity.getIntent(), getArguments());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshSwitches();
    }

    @Override
    public void onResume() {
        super.onResume();
        StaticUtils.switchDisplayMode(this.fromNotes, this.activity);
        // Reloading on resume picks up changes made while the screen was away, such as a
        // permission granted in app settings.
        refreshSwitches();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the fragment starts, as the activity result API requires; each answer
        // is forwarded to onLocationPermissionResult.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                accepted -> {
                    onLocationPermissionResult(accepted);
                }
        );
        // A non-empty settings fragment argument key from the launching intent scrolls the list to
        // the matching switch.
        String intExtra = IntentExtrasReader.getStringExtra(this.activity.getIntent(), ":settings:fragment_args_key", "");
        if (!TextUtils.isEmpty(intExtra)) {
            scrollToPreference(intExtra);
        }
    }
}
