package moveanimator;

import android.content.Context;

/**
 * The removal when the only row leaves: the empty view slides up into its place.
 */
public class OneItemMoveDoneAnimator extends BaseScaleTranslateAnimator {
    public OneItemMoveDoneAnimator(Context context) {
        super(context);
    }
}
