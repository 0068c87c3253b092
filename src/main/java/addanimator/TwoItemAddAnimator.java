package addanimator;

import android.content.Context;

/**
 * The add when two rows before: all three take a third each.
 */
public class TwoItemAddAnimator extends BaseAddAnimator {
    public TwoItemAddAnimator(Context context) {
        super(context);
    }
}
