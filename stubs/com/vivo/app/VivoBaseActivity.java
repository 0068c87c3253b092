package com.vivo.app;

import android.app.Activity;

/** Stand-in for the vendor framework's base activity: a plain platform activity. */
public class VivoBaseActivity extends Activity {
}
