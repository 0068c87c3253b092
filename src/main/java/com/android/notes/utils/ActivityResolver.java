/*
 * Finds the first AiCreationOwner behind an activity: the activity itself if it implements it,
 * else a depth-first walk over the added support fragments and their children in fragment-manager
 * order. Returns the owner as Object, or null when none is found or the activity is not a
 * FragmentActivity.
 */
package com.android.notes.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.AiCreationOwner;

/**
 * Finds the note editor behind an activity: the activity itself when it is one, else the first
 * added fragment (searched depth first) that is.
 */
public class ActivityResolver {

    public static Object resolve(Activity activity) {
        if (activity instanceof AiCreationOwner) {
            return activity;
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Object owner = resolve(fragment);
                if (owner != null) {
                    return owner;
                }
            }
        }
        return null;
    }

    private static Object resolve(Fragment fragment) {
        // The isAdded check comes first so getChildFragmentManager is only called on an attached
        // fragment; a fragment not added is skipped with all its children.
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        if (fragment instanceof AiCreationOwner) {
            return fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            Object owner = resolve(child);
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }
}
