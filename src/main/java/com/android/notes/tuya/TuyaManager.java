/*
 * A process-wide singleton maps each activity to its TuyaTool, creates the tool lazily from the
 * caller's factory and forwards pause, user-leave and release to it. Every public method locks the
 * one instance, so nested calls such as attach into getToolPickerProxy re-enter the same lock.
 */
package com.android.notes.tuya;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one doodle tool set per activity. The factory of the first caller creates it; the
 * activity in front (bind/unbind) is the one whose tools take the pen.
 */
public class TuyaManager {
    private static final TuyaManager INSTANCE = new TuyaManager();

    /**
     * Weak keys drop an activity's entry once the activity is garbage collected, even without
     * release.
     */
    private final Map<Activity, TuyaTool> tools = new WeakHashMap<>();
    private Activity boundActivity;

    public interface TuyaToolFactory {
        TuyaTool createTool(Activity activity);
    }

    private TuyaManager() {
    }

    public static TuyaManager getInstance() {
        return INSTANCE;
    }

    /**
     * With no stored tool and a null factory it returns null and stores nothing; a factory that
     * returns null stores null, so the next call asks the factory again.
     */
    public synchronized TuyaTool getToolPickerProxy(Activity activity, TuyaToolFactory factory) {
        TuyaTool tool = tools.get(activity);
        if (tool == null && factory != null) {
            tool = factory.createTool(activity);
            tools.put(activity, tool);
        }
        return tool;
    }

    public synchronized void attach(Activity activity, View canvasView, TuyaToolFactory factory) {
        TuyaTool tool = getToolPickerProxy(activity, factory);
        if (tool != null) {
            tool.attach(canvasView);
        }
        // The activity is bound even when no tool exists.
        boundActivity = activity;
    }

    public synchronized void detach(Activity activity) {
        release(activity);
    }

    public synchronized void bind(Activity activity) {
        boundActivity = activity;
    }

    public synchronized void unbind(Activity activity) {
        if (boundActivity == activity) {
            boundActivity = null;
        }
    }

    public synchronized void onPause(Activity activity) {
        TuyaTool tool = tools.get(activity);
        if (tool != null) {
            tool.onPause();
        }
    }

    public synchronized void onUserLeave(Activity activity) {
        TuyaTool tool = tools.get(activity);
        if (tool != null) {
            tool.onUserLeave();
        }
    }

    public synchronized void release(Activity activity) {
        TuyaTool tool = tools.remove(activity);
        if (tool != null) {
            tool.release();
        }
        // Clears the binding only if this activity is the bound one.
        unbind(activity);
    }

    public synchronized void unregister(Activity activity) {
        release(activity);
    }
}
