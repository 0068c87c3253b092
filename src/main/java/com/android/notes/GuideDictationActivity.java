/*
 * Shows a dictation guide page drawn behind the status bar with dark status icons. A tap anywhere
 * on its root layout closes it, using an exit animation.
 */
package com.android.notes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

public class GuideDictationActivity extends Activity implements View.OnClickListener {

    private static String logTag = "GuideDictationActivity";
    private RelativeLayout wholeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoteLog.debug(logTag, "<onCreate>");
        super.onCreate(savedInstanceState);
        // The layout is drawn full screen behind the status bar, stays stable when bars change,
        // and uses a light status bar with dark icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_guide_dictation);
        initViews();

    }


    private void initViews() {
        wholeLayout = (RelativeLayout) findViewById(R.id.whole_layout);
        wholeLayout.setOnClickListener(this);
        StaticUtils.switchViewNightMode(wholeLayout, 0);
    }


    /**
     * overrides methods of {@link Activity}
     */

    @Override
    protected void onResume() {
        NoteLog.debug(logTag, "<onResume>");
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        NoteLog.debug(logTag, "<onClick>");
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so the exit animation applies; 0 means no enter animation for the
        // screen underneath.
        overridePendingTransition(0, R.anim.guide_activity_exit);
    }
}
