/*
 * Callbacks for span pulse animations. Every method has an empty default, so an implementer
 * overrides only the ones it needs.
 */
package com.android.notes.span.drag;

import android.animation.ValueAnimator;

public interface SpanAnimateListener {

    default void onStart(boolean reverse) {

    }

    default void onEnd(boolean reverse) {

    }

    default void onUpdate(ValueAnimator seconds) {

    }
}
