package com.torviria.widget.dialog;

import android.content.DialogInterface;

/**
 * The listeners a VDialog hands to the platform dialog, and the shown notice it sends once the
 * dialog is on screen (the dialog's decor view is announced to accessibility).
 */
final class DialogCallbacks {
    private final VDialog dialog;

    DialogCallbacks(VDialog dialog) {
        this.dialog = dialog;
    }

    static DialogInterface.OnCancelListener wrapCancelListener(DialogInterface.OnCancelListener listener) {
        return listener == null ? null : listener::onCancel;
    }

    static DialogInterface.OnDismissListener wrapDismissListener(DialogInterface.OnDismissListener listener) {
        return listener == null ? null : listener::onDismiss;
    }

    static DialogInterface.OnShowListener wrapShowListener(DialogInterface.OnShowListener listener) {
        return listener == null ? null : listener::onShow;
    }

    void notifyShown() {
        if (dialog.getWindow() != null) {
            CharSequence title = dialog.getTitleView() != null ? dialog.getTitleView().getText() : null;
            if (title != null && title.length() > 0) {
                dialog.getWindow().getDecorView().announceForAccessibility(title);
            }
        }
    }
}
