package addanimator;

import android.content.Context;

/**
 * The add when the list was empty: the first row fades in over the whole widget.
 */
public class EmptyListAddAnimator extends BaseAddAnimator {
    public EmptyListAddAnimator(Context context) {
        super(context);
    }
}
