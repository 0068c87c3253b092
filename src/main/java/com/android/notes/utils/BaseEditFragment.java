package com.android.notes.utils;

/**
 * Background work under the name the settings page calls: the same worker pool as
 * {@link ThreadUtils}; a {@link Task} computes off the main thread and gets its result back on it.
 */
public class BaseEditFragment extends ThreadUtils {

    public abstract static class Task extends LabelQueryTask {
    }
}
