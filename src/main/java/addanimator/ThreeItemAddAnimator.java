package addanimator;

import android.content.Context;

/**
 * The add when three rows before: the last one already left, the new one takes the top third.
 */
public class ThreeItemAddAnimator extends BaseAddAnimator {
    public ThreeItemAddAnimator(Context context) {
        super(context);
    }
}
