package com.android.notes.security;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.notes.utils.NoteLog;

/**
 * Intent wrapper whose extra getters catch and log exceptions thrown while reading extras.
 */
public class SecurityWrappedIntent extends Intent {

    /**
     * Every getter below reads from this wrapped intent, not from the state inherited from Intent.
     */
    private Intent wrappedIntent;

    public SecurityWrappedIntent(Intent intent) {
        // Stored as given. If it is null, each getter's call throws inside its try block, the
        // exception is logged, and the default or null is returned.
        wrappedIntent = intent;
    }

    /**
     * Retrieve the extended data from the intent.
     *
     * @param name         The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired type is stored with
     *                     the given name.
     * @return the value of an item that previously added with putExtra(), or defaultValue if the
     * none was found.
     */
    @Override
    public int getIntExtra(String name, int defaultValue) {
        // Any exception thrown while reading the extras is logged with its trace instead of
        // reaching the caller.
        try  {
            // The parameter doubles as the result, so when the read throws, the caller's default
            // is returned untouched.
            defaultValue = wrappedIntent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            NoteLog.errorWithTrace("SecurityWrappedIntent", "getIntExtra", e);
        }
        return defaultValue;
    }

    /**
     * Retrieve the extended data from the intent. return null,if not exists.
     *
     * @param name The name of the desired item.
     * @return the value of an item that previously added with putExtra(), or null if no String
     * value was found.
     */
    @Nullable
    @Override
    public String getStringExtra(String name) {
        // Stays null when the key is absent, holds another type, or the read throws.
        String stringExtra = null;
        try {
            stringExtra = wrappedIntent.getStringExtra(name);
        } catch (Exception e) {
            NoteLog.errorWithTrace("SecurityWrappedIntent", "getStringExtra", e);
        }

        return stringExtra;
    }

    /**
     * Retrieve the extended data from the intent.
     *
     * @param name The name of the desired item.
     * @return the value of an item that previously added with putExtra(), or null if no
     * Bundle value was found.
     */
    @Nullable
    @Override
    public Bundle getBundleExtra(String name) {
        Bundle bundleExtra = null;
        try {
            bundleExtra = wrappedIntent.getBundleExtra(name);
        } catch (Exception e) {
            NoteLog.errorWithTrace("SecurityWrappedIntent", "getBundleExtra", e);
        }
        return bundleExtra;
    }

    /**
     * Retrieve the extended data from the intent.
     *
     * @param name         The name of the desired item.
     * @param defaultValue The default value to return in case no item is associated with the key
     *                     'name'
     * @return the value of an item that previously added with putExtra(), or defaultValue if the
     * none was found.
     */
    @Override
    public long getLongExtra(String name, long defaultValue) {
        // Starts at the default so that a failed read returns it.
        long mLongExtra = defaultValue;
        try {
            mLongExtra = wrappedIntent.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            NoteLog.errorWithTrace("SecurityWrappedIntent", "getLongExtra", e);
        }
        return mLongExtra;
    }

    /**
     * Retrieve extended data from the intent.
     *
     * @param name         The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired type is stored with
     *                     the given name.
     * @return the value of an item that previously added with putExtra(), or the default value if
     * none was found.
     */
    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        double mDoubleExtra = defaultValue;
        try {
            mDoubleExtra = wrappedIntent.getDoubleExtra(name, defaultValue);
        } catch (Exception e) {
            NoteLog.errorWithTrace("SecurityWrappedIntent", "getDoubleExtra", e);
        }
        return mDoubleExtra;
    }
}
