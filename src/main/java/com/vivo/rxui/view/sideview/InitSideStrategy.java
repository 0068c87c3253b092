package com.vivo.rxui.view.sideview;

import com.vivo.responsivecore.DeviceInfo2;

/**
 * How a side view starts: its first state (1 shows the side, 0 hides it, 2 shows the supply side,
 * 3 hides it) and the side's width.
 */
public interface InitSideStrategy {

    int onInit(SideView sideView, DeviceInfo2 deviceInfo, SideInitParam param);

    int getSideWidthByDefault(SideView sideView, DeviceInfo2 deviceInfo, SideInitParam param);
}
