package com.vivo.rxui.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.ResponsiveManager;
import com.vivo.responsivecore.ResponsiveState;

/**
 * Stand-in for the responsive UI library's base of its response layouts: a linear layout that is
 * in response mode while its window is wider than a phone's portrait one (width class above the
 * smallest, or landscape), and tells its subclass through onResponseChanged when that changes.
 */
public class BaseResponseLayout extends LinearLayout {

    /** The window the layout responds to; subclasses create it in init. */
    protected DeviceInfo2 responseHelper;
    private boolean responseMode;

    public BaseResponseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseResponseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
    }

    protected DeviceInfo2 createResponseHelper(Context context) {
        return ResponsiveManager.getInstance().getDeviceInfo(context);
    }

    public ResponsiveState getResponseState() {
        return new ResponsiveState(responseHelper == null ? 1 : responseHelper.getResponsiveState());
    }

    protected void applyResponseState(ResponsiveState state) {
        responseMode = state != null && state.getStatus() > 1;
    }

    public boolean isResponseMode() {
        return responseMode;
    }

    /** Reads the window again; a change of mode reaches onResponseChanged. */
    public void updateResponse() {
        boolean before = responseMode;
        responseHelper = createResponseHelper(getContext());
        applyResponseState(getResponseState());
        if (before != responseMode) {
            onResponseChanged();
        }
    }

    public void onResponseChanged() {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateResponse();
    }
}
