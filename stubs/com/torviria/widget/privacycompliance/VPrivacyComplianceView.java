// Stand-in for the vendor UI library's privacy-compliance view (see README, stubs/): the app's
// custom content, the privacy text, optional checkboxes and an agree / disagree button pair.
package com.torviria.widget.privacycompliance;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

public class VPrivacyComplianceView extends LinearLayout {
    protected final Context a;
    private final FrameLayout centerSlot;
    private final FrameLayout contentSlot;
    private final TextView privacyText;
    private final LinearLayout checkboxes;
    private final VButton positiveButton;
    private final VButton negativeButton;
    private e_2 listener;

    public VPrivacyComplianceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPrivacyComplianceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        a = context;
        setOrientation(VERTICAL);
        centerSlot = new FrameLayout(context);
        contentSlot = new FrameLayout(context);
        contentSlot.setVisibility(View.GONE);
        privacyText = new TextView(context);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        checkboxes = new LinearLayout(context);
        checkboxes.setOrientation(VERTICAL);
        positiveButton = new VButton(context);
        negativeButton = new VButton(context);
        positiveButton.setOnClickListener(v -> {
            if (listener != null) listener.a();
        });
        negativeButton.setOnClickListener(v -> {
            if (listener != null) listener.b();
        });
        for (View child : new View[]{centerSlot, contentSlot, privacyText, checkboxes, negativeButton, positiveButton}) {
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setAppCustomContentCenterView(View view) {
        centerSlot.removeAllViews();
        centerSlot.addView(view);
    }

    public void setAppCustomContentView(View view) {
        contentSlot.removeAllViews();
        contentSlot.addView(view);
    }

    public void setCheckbox(String[] texts) {
        checkboxes.removeAllViews();
        for (String text : texts) {
            CheckBox box = new CheckBox(a);
            box.setText(text);
            box.setOnCheckedChangeListener((b, checked) -> {
                if (listener != null) listener.c(text, checked);
            });
            checkboxes.addView(box);
        }
    }

    /** false keeps the view inside the window's insets. */
    public void setNotImmersion(boolean notImmersion) {
        setFitsSystemWindows(!notImmersion);
    }

    public VButton getPositiveButton() {
        return positiveButton;
    }

    public VButton getNegativeButton() {
        return negativeButton;
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setPrivacyState(CharSequence text) {
        privacyText.setText(text);
        privacyText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Sets the buttons' and checkboxes' listener. */
    public void C(e_2 l) {
        listener = l;
    }

    /** Steps from the splash to the agreement: the app's content view replaces the centred one. */
    public void G() {
        centerSlot.setVisibility(View.GONE);
        contentSlot.setVisibility(View.VISIBLE);
    }
}
