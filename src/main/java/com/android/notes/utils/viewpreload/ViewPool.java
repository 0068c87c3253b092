package com.android.notes.utils.viewpreload;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Views of the first screens inflated ahead of time. Each preloaded view is handed out once, to
 * the first screen that asks for its layout, with the screen as its context; later requests
 * inflate as usual.
 */
public class ViewPool {
    private static final String TAG = "ViewPool";
    private static volatile ViewPool sInstance;

    private final Map<String, PreloadItem> items = new HashMap<>();

    private ViewPool() {
    }

    public static ViewPool getInstance() {
        if (sInstance == null) {
            synchronized (ViewPool.class) {
                if (sInstance == null) {
                    sInstance = new ViewPool();
                }
            }
        }
        return sInstance;
    }

    /** Inflates the item's layout now with the given context and keeps it for its name. */
    public void addPreloadItem(Context context, PreloadItem item) {
        if (context == null || item == null) {
            return;
        }
        try {
            View view = LayoutInflater.from(context).inflate(item.getLayoutId(), null, false);
            item.setView(view);
            item.setReady(true);
            synchronized (items) {
                items.put(item.getLayoutName(), item);
            }
        } catch (InflateException e) {
            LogUtils2.e(TAG, "preload " + item.getLayoutName() + " failed: " + e);
        }
    }

    /** The preloaded view of the layout if one is unused, else a newly inflated one. */
    public View obtainView(Context context, Integer layoutId, ViewGroup parent, String name, LayoutInflater inflater) {
        PreloadItem item;
        synchronized (items) {
            item = items.get(name);
            if (item != null && item.isReady() && !item.isInUse()) {
                item.setInUse(true);
            } else {
                item = null;
            }
        }
        if (item != null && item.getView() != null) {
            View view = item.getView();
            if (view.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) view.getContext()).setBaseContext(context);
            }
            return view;
        }
        LayoutInflater layoutInflater = inflater != null ? inflater : LayoutInflater.from(context);
        return layoutInflater.inflate(layoutId, parent, false);
    }
}
