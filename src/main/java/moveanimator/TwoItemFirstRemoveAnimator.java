package moveanimator;

import android.content.Context;

/**
 * The removal when the first of two rows leaves: the second grows to the whole widget.
 */
public class TwoItemFirstRemoveAnimator extends BaseScaleTranslateAnimator {
    public TwoItemFirstRemoveAnimator(Context context) {
        super(context);
    }
}
