/*
 * Preloads a fixed set of layouts and later serves views for them by name. preloadAll wraps the
 * application context with the Notes activity theme and creates one PreloadItem per entry in
 * LayoutIds, in insertion order. Each item goes to the ViewPool singleton. inflateCached turns a
 * name into its resource id and asks the same pool for a view.
 */
package com.android.notes.utils.viewpreload;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.NotesApplication;
import com.android.notes.R;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ViewPreloader {
    public static void preloadAll() {
        // MutableContextWrapper lets its base context be swapped later with setBaseContext. The
        // theme is set before any item is added, so views inflated from this context resolve
        // NotesActivityTheme attributes.
        Context context = new MutableContextWrapper(NotesApplication.getInstance().getApplicationContext());
        context.setTheme(R.style.NotesActivityTheme);
        // LinkedHashMap iteration follows insertion order, so items are added in the order of the
        // static block.
        Iterator iterator = LayoutIds.layoutIds.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            PreloadItem item = new PreloadItem(name, LayoutIds.layoutIds.get(name));
            ViewPool.getInstance().addPreloadItem(context, item);
        }
    }

    /**
     * The name must be a key of LayoutIds.layoutIds, since that is the only source of the resource
     * id passed to the pool.
     */
    public static View inflateCached(Context context, ViewGroup parent, String name, LayoutInflater inflater) {
        return ViewPool.getInstance().obtainView(
                context, LayoutIds.layoutIds.get(name), parent, name, inflater);
    }

    public static class LayoutIds {
        /**
         * Maps each preload name to its layout resource, and the key can differ from the resource
         * name; for example, "notes_fragment_layout" maps to R.layout.activity_notes.
         */
        public static LinkedHashMap<String, Integer> layoutIds = new LinkedHashMap<>();

        static {
            layoutIds.put("activity_notes_main", R.layout.activity_notes_main);
            layoutIds.put("notes_fragment_layout", R.layout.activity_notes);
            layoutIds.put("stick_top_header_view", R.layout.stick_top_header_view);
            layoutIds.put("stick_top_header_bill_view", R.layout.stick_top_header_bill_view);
            layoutIds.put("note_list_empty_layout", R.layout.note_empty_layout);
            layoutIds.put("note_empty_cloud_layout", R.layout.note_empty_cloud_layout);
        }
    }
}
