/*
 * Shows the privacy dialog once and turns the user's answer into one boolean result for the
 * caller. Agreeing also records full authorization before the answer is sent.
 */
package com.android.notes.sdk.insert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.IBinder;

import com.android.notes.R;
import com.android.notes.utils.PrivacyUtils;

import insertbridge.PrivacyCallbackWrapper;

/**
 * Asks the user, for an app that inserts notes through NotesInsertService, to agree to the privacy
 * statement; answers the caller's callback (carried in the "bundle" extra as "resultCallback").
 */
public class PrivacyRequestActivity extends Activity {
    private PrivacyCallbackWrapper callback;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        IBinder binder = bundle == null ? null : bundle.getBinder("resultCallback");
        // A binder that is not a PrivacyCallbackWrapper leaves callback null, so the dialog still
        // works but no result is sent.
        if (binder instanceof PrivacyCallbackWrapper) {
            callback = (PrivacyCallbackWrapper) binder;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_statement_and_terms_title)
                .setMessage(R.string.privacy_statement_and_terms_details)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    PrivacyUtils.setAuthState(this, PrivacyUtils.AuthState.FULL_MODE);
                    answer(true);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> answer(false))
                .setOnCancelListener(dialog -> answer(false))
                .show();
    }

    private void answer(boolean granted) {
        // The answered flag lets only the first of OK, cancel or dismissal send a result; the
        // activity finishes either way.
        if (!answered && callback != null) {
            answered = true;
            callback.sendResult(granted);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishing without an answer counts as a refusal. isFinishing is false when the system is
        // only recreating the activity, and then the new instance shows the dialog again.
        if (!answered && callback != null && isFinishing()) {
            answered = true;
            callback.sendResult(false);
        }
    }
}
