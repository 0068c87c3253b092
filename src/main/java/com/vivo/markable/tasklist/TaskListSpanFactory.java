package com.vivo.markable.tasklist;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vivo.markable.span.MTaskListLeadingMarginSpan;
import com.vivo.markable.span.MTaskListSpan;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

import java.util.function.Function;

/**
 * The span of a task item: with the leading margin on, one that draws the box (from the supplier
 * for done or not, else the given drawable) before the text; otherwise a plain done-or-not marker.
 */
public class TaskListSpanFactory implements SpanFactory {
    private final Context context;
    private final boolean leadingMarginEnabled;
    private final Function<Boolean, Drawable> drawableSupplier;
    private final Drawable drawable;

    public TaskListSpanFactory(Context context, boolean leadingMarginEnabled, Function<Boolean, Drawable> drawableSupplier, Drawable drawable) {
        this.context = context;
        this.leadingMarginEnabled = leadingMarginEnabled;
        this.drawableSupplier = drawableSupplier;
        this.drawable = drawable;
    }

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        boolean done = TaskListRenderer.DONE.get(props, false);
        if (!leadingMarginEnabled) {
            return new MTaskListSpan(done);
        }
        Drawable icon = drawableSupplier != null ? drawableSupplier.apply(done) : drawable;
        return new MTaskListLeadingMarginSpan(configuration.theme(), icon, done);
    }
}
