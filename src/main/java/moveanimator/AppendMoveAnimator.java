package moveanimator;

import android.content.Context;
import android.view.View;

import com.android.notes.appwidget.effectwidget.view.EffectTodoContentView;

/**
 * The removal when three rows show and more to-dos wait: the leaving row (moved to the first
 * place) fades, the two others move up and the next to-do slides in from below as the third.
 */
public class AppendMoveAnimator extends BaseScaleTranslateAnimator {
    public AppendMoveAnimator(Context context) {
        super(context);
    }

    @Override
    protected boolean isRemoved(EffectTodoContentView content, View child, int itemIndex, int removeIndex) {
        return itemIndex == 0;
    }
}
