package dialog;

import android.view.View;

/**
 * Stand-in for the tips SDK's dialog callback (its short package name kept): told when the dialog's
 * "continue" and "know more" parts are shown, tapped or hidden.
 */
public interface DialogCallback {
    void continueClick(View view);

    void continueShow();

    void knowMoreClick(View view);

    void knowMoreShow();

    void knowMoreGone();
}
