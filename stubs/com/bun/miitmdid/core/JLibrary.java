package com.bun.miitmdid.core;

import android.content.Context;

/** Stand-in for the advertising-identifier SDK's loader: there is no native part to load. */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
