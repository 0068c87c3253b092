/*
 * Hosts the function introduction fragment in the shared settings container and hands out its
 * launch intent only in wrapped form.
 */
package com.android.notes.setting;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vivo.vsync.sdk.R;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;

import settings.FromNotesAware;
import settings.FunctionIntroFragment;

/**
 * 功能介绍页面
 */
public class FunctionIntroduceActivity extends FragmentActivity implements FromNotesAware {
    private boolean fromNotes = true;

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            SecurityWrappedIntent safeIntent = new SecurityWrappedIntent(intent);
            setIntent(safeIntent);
            return safeIntent;
        }
        return intent;
    }

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.debug("FunctionIntroduceActivity", "---onCreate---");
        // The entry source is read through the wrapped intent that getIntent returns.
        fromNotes = DisplayUtils.isSettingComeFromNotes(getIntent());
        setContentView(R.layout.activity_font_size_setting_layout);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_content_container,
                new FunctionIntroFragment()).commit();
    }
}
