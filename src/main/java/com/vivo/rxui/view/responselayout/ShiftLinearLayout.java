/*
 * Swaps a linear layout's orientation between its value at init and the opposite one according to
 * response mode. initAttributes records the starting orientation as baseOrientation and applies
 * the shifted one at once if already in response mode, and onResponseChanged keeps switching
 * between the two afterwards.
 */
package com.vivo.rxui.view.responselayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.rxui.util.Logger;
import com.vivo.rxui.view.base.BaseResponseLayout;

public class ShiftLinearLayout extends BaseResponseLayout {

    private final String tag = "LinearShiftLayout";

    private int baseOrientation ;

    public ShiftLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShiftLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
       
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        responseHelper = createResponseHelper(getContext());
        applyResponseState(getResponseState());
        // Captured before any shift is applied; onResponseChanged restores this value when
        // response mode ends.
        baseOrientation = getOrientation();
        Logger.debug(tag,"init mOrientation : " + baseOrientation);
        
        if(isResponseMode()) {
        	setOrientation(getShiftOrientation());
        }
        updateResponse();
    }
    
    /**
     * Returns the opposite of baseOrientation: VERTICAL becomes HORIZONTAL, and any other value
     * becomes VERTICAL.
     */
    public int getShiftOrientation() {
    	int orientation = LinearLayout.VERTICAL;
    	if( baseOrientation == LinearLayout.VERTICAL) {
    		orientation = LinearLayout.HORIZONTAL;
    	}
    	return orientation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onResponseChanged() {
        super.onResponseChanged();

        if(isResponseMode()) {
        	setOrientation(getShiftOrientation());
        }else {
        	setOrientation(baseOrientation);
        }

    }

}
