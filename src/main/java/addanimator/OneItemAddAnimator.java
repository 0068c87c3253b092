package addanimator;

import android.content.Context;

/**
 * The add when one row before: the new row takes the top half, the old one slides down.
 */
public class OneItemAddAnimator extends BaseAddAnimator {
    public OneItemAddAnimator(Context context) {
        super(context);
    }
}
