/*
 * Gives empty bodies for five DialogCallback methods, so the continue and know-more click, show
 * and gone events it receives do nothing.
 */
package com.vivo.tipssdk.callback;

import android.view.View;

import dialog.DialogCallback;

public class DialogReportListener implements DialogCallback {
    @Override
    public void continueClick(View view) {

    }

    @Override
    public void continueShow() {

    }

    @Override
    public void knowMoreClick(View view) {

    }

    @Override
    public void knowMoreShow() {

    }

    @Override
    public void knowMoreGone() {

    }
}
