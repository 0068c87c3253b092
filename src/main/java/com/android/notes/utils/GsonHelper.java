/*
 * Hands out one Gson, built when the class loads and shared by every caller through the single
 * instance.
 */
package com.android.notes.utils;

import com.google.gson.Gson;

/**
 * One Gson for the app's JSON messages.
 */
public class GsonHelper {
    private static final GsonHelper INSTANCE = new GsonHelper();

    private final Gson gson = new Gson();

    private GsonHelper() {
    }

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
