package moveanimator;

import android.content.Context;

/**
 * The removal when the middle of three rows leaves: the other two take a half each.
 */
public class ThreeItemMiddleRemoveAnimator extends BaseScaleTranslateAnimator {
    public ThreeItemMiddleRemoveAnimator(Context context) {
        super(context);
    }
}
