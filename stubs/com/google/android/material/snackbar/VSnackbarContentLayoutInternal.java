package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor fork's snackbar content (an addition to the material library): the
 * message and the action button in a row. They carry the app's ids vsnackbar_text and
 * vsnackbar_action when the app defines them.
 */
public class VSnackbarContentLayoutInternal extends LinearLayout {

    private final TextView messageView;
    private final Button actionView;

    public VSnackbarContentLayoutInternal(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        actionView = new Button(context);
        actionView.setVisibility(GONE);
        int textId = context.getResources().getIdentifier("vsnackbar_text", "id", context.getPackageName());
        int actionId = context.getResources().getIdentifier("vsnackbar_action", "id", context.getPackageName());
        if (textId != 0) {
            messageView.setId(textId);
        }
        if (actionId != 0) {
            actionView.setId(actionId);
        }
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    TextView getMessageView() {
        return messageView;
    }

    Button getActionView() {
        return actionView;
    }
}
