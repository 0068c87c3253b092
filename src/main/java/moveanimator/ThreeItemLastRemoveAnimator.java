package moveanimator;

import android.content.Context;

/**
 * The removal when the last of three rows leaves: the other two take a half each.
 */
public class ThreeItemLastRemoveAnimator extends BaseScaleTranslateAnimator {
    public ThreeItemLastRemoveAnimator(Context context) {
        super(context);
    }
}
