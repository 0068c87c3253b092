/*
 * A preference row that shows a toggle button set from a stored checked state and reports user
 * toggles through the preference change listener. setChecked only stores the value. onBindView
 * copies it onto the button and the button's description each time the row view is bound, so
 * setChecked must be called before binding for the button to show it. On bind, a second view in
 * the row may also fade in and then out, once, while the animate flag is set.
 */
package com.android.notes.setting.preference;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.BbkMoveBoolButton;

import com.android.notes.utils.ViewUtils;

import com.android.notes.utils.StringResUtils;

public class CheckBoxPreferenceOS20 extends Preference {
    /**
     * When true, the next bind runs the fade animation, and animateHint clears it so the animation
     * plays only once.
     */
    private boolean shouldAnimate;
    private boolean checked;

    public CheckBoxPreferenceOS20(Context context) {
        super(context);
    }

    private void animateHint(View view) {
        if (shouldAnimate) {
            final View hintView = view.findViewById(2131297872);

            PathInterpolator interpolator = new PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f);
            // Both animations target the same view. The fade-in runs now for 250 ms, and the
            // fade-out starts 2500 ms after start(), so the view stays fully opaque for about 2250
            // ms.
            ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(hintView, "alpha", 0, 1);
            fadeInAnim.setInterpolator(interpolator);
            fadeInAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Alpha is reset to 0 before the view is made visible, so it doesn't flash at
                    // full opacity at the start.
                    hintView.setAlpha(0);
                    hintView.setVisibility(View.VISIBLE);
                }

            });
            fadeInAnim.setDuration(250);
            fadeInAnim.start();

            ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(hintView, "alpha", 1, 0);
            fadeOutAnim.setInterpolator(interpolator);
            fadeOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE rather than INVISIBLE, so the faded view stops taking layout space.
                    hintView.setVisibility(View.GONE);
                }
            });
            fadeOutAnim.setDuration(250);
            fadeOutAnim.setStartDelay(2500);
            fadeOutAnim.start();
            shouldAnimate = false;
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        BbkMoveBoolButton button = (BbkMoveBoolButton) view.findViewById(2131297871);
        // The null check lets a row bound without this button skip wiring and go straight to the
        // animation.
        if (null != button) {
            ViewUtils.setDescription(button, 
                    StringResUtils.getString(checked ? 2131755188 : 2131755189));
            button.setChecked(checked);
            button.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton compoundButton, boolean isChecked) {

                    OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                    if (listener != null) {
                        // The listener's boolean result is ignored, so the button keeps its new
                        // state even if the listener returns false.
                        listener.onPreferenceChange(CheckBoxPreferenceOS20.this, isChecked);
                        ViewUtils.setDescription(compoundButton, 
                                StringResUtils.getString(isChecked ? 2131755188 : 2131755189));
                    }
                }
            });
        }

        animateHint(view);
    }
}
