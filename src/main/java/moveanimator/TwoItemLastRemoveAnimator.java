package moveanimator;

import android.content.Context;

/**
 * The removal when the second of two rows leaves: the first grows to the whole widget.
 */
public class TwoItemLastRemoveAnimator extends BaseScaleTranslateAnimator {
    public TwoItemLastRemoveAnimator(Context context) {
        super(context);
    }
}
