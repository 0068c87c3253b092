/*
 * Refresh header that, once inflated, finds its text and progress bar and keeps the bar's
 * indeterminate drawable as an AnimatedVectorDrawable. getAnimatableCallback supplies a callback
 * that restarts that drawable, which a caller can register so the progress animation repeats.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.notes.R;

public class RefreshHeaderLayout extends LinearLayout {
    private Context context = null;
    private AnimatedVectorDrawable animatedDrawable;
    private Animatable2.AnimationCallback animationCallback;
    private ProgressBar progressBar;
    private TextView refreshText = null;

    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation finishes, so the lookups are done here and
        // not in the constructor.
        super.onFinishInflate();
        this.refreshText = (TextView) findViewById(R.id.refresh_text);
        this.progressBar = (ProgressBar) findViewById(R.id.refresh_pb);
        // The progress bar's indeterminate drawable must be an AnimatedVectorDrawable, or this
        // cast throws.
        animatedDrawable = (android.graphics.drawable.AnimatedVectorDrawable) progressBar.getIndeterminateDrawable();
    }

    // Restarts the progress animation each time it ends
    public Animatable2.AnimationCallback getAnimatableCallback() {
        // Each call builds a new callback and overwrites the stored one; it does nothing until a
        // caller registers it on the drawable.
        animationCallback = new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                animatedDrawable.start();
            }
        };
        return animationCallback;
    }
}
