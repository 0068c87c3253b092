package com.android.notes;

import android.content.res.Configuration;
import android.os.Bundle;

import com.android.notes.utils.LogUtils2;
import com.vivo.widget.hover.app.HoverFragmentActivity;

public class BaseHoverFragmentActivity extends HoverFragmentActivity {
    private int densityDpi;
    private float fontScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        // On recreation with a changed density or font scale the recreation is logged; this version
        // keeps no table or mark-span cache to clear for the new configuration.
        if (savedInstanceState != null) {
            densityDpi = savedInstanceState.getInt("densityDpi");
            fontScale = savedInstanceState.getFloat("fontScale");
            if (configuration.densityDpi != densityDpi
                || configuration.fontScale != fontScale) {
                LogUtils2.debug("BaseHoverFragmentActivity", "reCreate");
            }
        }
        // Stored for the comparison on the next recreation.
        this.densityDpi = configuration.densityDpi;
        this.fontScale = configuration.fontScale;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("densityDpi", densityDpi);
        outState.putFloat("fontScale", fontScale);
    }
}
