/*
 * A RelativeLayout that sets up its own rendering, background and a translucent white fill paint
 * when constructed, and after inflation forces its own size to full width by content height.
 */
package com.android.notes.newfunction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.notes.R;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils;

public class NewFunctionListItemLayout extends RelativeLayout {
    private Paint mShadowPaint;

    private Context mContext;

    private int mId = -1;
    private float mRadius = 0;

    public NewFunctionListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be stored before init() runs, because init() converts the radius with
        // it.
        mContext = context;
        init();
    }

    public NewFunctionListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.d("NewFunctionListItemLayout","" + this.getClass().getName() + " onFinishInflate");
        // The cast requires the parent to have supplied MarginLayoutParams or a subclass; any
        // width and height given in XML are overwritten below.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();

        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        // Setting the params again is what makes the changed width and height take effect in the
        // next layout pass.
        setLayoutParams(lp);
    }

    private void init() {
        // Software rendering applies to this view and its children, so none of their drawing is
        // hardware accelerated.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundResource(R.drawable.new_function_list_item_background);

        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(Color.WHITE);
        // An alpha of 50 out of 255 gives roughly 20 percent opacity.
        mShadowPaint.setAlpha(50);
        mShadowPaint.setAntiAlias(true);



        mRadius = DensityUtils.dpToPx(mContext, 12);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
