/*
 * Framework Preference subclass whose only constructor passes a null context to the superclass.
 */
package com.android.notes.setting.preference;

import android.preference.Preference;

public class PreferenceTitle extends Preference{
    protected PreferenceTitle() {
        super(null);
    }
}
