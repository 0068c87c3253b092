package com.android.notes;

/**
 * @deprecated
 *
 * Use {@link com.android.notes.setting.SettingsActivity}.
 */
@Deprecated
public class SettingsActivity extends com.android.notes.setting.SettingsActivity {
}
