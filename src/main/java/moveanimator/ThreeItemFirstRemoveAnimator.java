package moveanimator;

import android.content.Context;

/**
 * The removal when the first of three rows leaves: the other two take a half each.
 */
public class ThreeItemFirstRemoveAnimator extends BaseScaleTranslateAnimator {
    public ThreeItemFirstRemoveAnimator(Context context) {
        super(context);
    }
}
