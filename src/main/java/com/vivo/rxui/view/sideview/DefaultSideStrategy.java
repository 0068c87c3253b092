package com.vivo.rxui.view.sideview;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.vivo.responsivecore.DeviceInfo2;

/**
 * The plain start: a side docked beside the content (show type 1) starts shown unless the user
 * closed it last time (saved state 0) or the page is being edited; a side sliding over the content
 * starts hidden. Its width is the portrait or landscape width set on the view, the dragged width
 * when there is one, a share of the window for a supply side on a phone, and the whole width for
 * show type 2.
 */
public class DefaultSideStrategy implements InitSideStrategy {

    @Override
    public int onInit(SideView sideView, DeviceInfo2 deviceInfo, SideInitParam param) {
        boolean show = param.showType == 1 && !param.edit && param.saveCompressState != 0;
        if (param.contentSide) {
            return show ? 2 : 3;
        }
        return show ? 1 : 0;
    }

    @Override
    public int getSideWidthByDefault(SideView sideView, DeviceInfo2 deviceInfo, SideInitParam param) {
        if (param.showType == 2) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (param.sideDynamicState != null) {
            int dragged = param.sideDynamicState.getSideWidth(deviceInfo);
            if (dragged > 0) {
                return dragged;
            }
        }
        if (param.contentSide && param.phoneSupplySideWidthProp > 0 && DeviceInfo2.TYPE_PHONE.equals(deviceInfo.getDeviceType())) {
            return Math.round(deviceInfo.getWindowWidth() * param.phoneSupplySideWidthProp);
        }
        return deviceInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ? param.landscapeSideWidth : param.portraitSideWidth;
    }
}
