/*
 * Placeholder view that mirrors another view: it sizes itself exactly to that view's last measured
 * size and draws that view onto its own canvas.
 */
package com.android.notes.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FakeView extends View {

    private View fakedView;

    public FakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFakedView(View fakedView) {
        this.fakedView = fakedView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setFakedView must be called before the first measure pass, because the size is read from
        // it directly.
        super.onMeasure(MeasureSpec.makeMeasureSpec(fakedView.getMeasuredWidth(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fakedView.getMeasuredHeight(),
                MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != fakedView) {
            fakedView.draw(canvas);
        }
    }
}
