package com.vivo.rxui.view.sideview;

import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.b_2;

import strategy.PriorityStrategy;

/**
 * The size-based start: the window's width decides, through the view's size configuration,
 * whether the side stands beside the content (show type 3: shown) or slides over it (hidden), and
 * the side is at least the configuration's drag minimum wide.
 */
public class SizeBasedSideStrategy extends DefaultPriorityManager implements PriorityStrategy, InitSideStrategy {

    private final DefaultSideStrategy defaults = new DefaultSideStrategy();

    @Override
    public int onInit(SideView sideView, DeviceInfo2 deviceInfo, SideInitParam param) {
        if (param.sizeDimensionConfig == null) {
            return defaults.onInit(sideView, deviceInfo, param);
        }
        boolean beside = param.sizeDimensionConfig.getSideShowTypeByWidth(b_2.l().f(sideView.getContext())) == 3;
        boolean show = beside && !param.edit && param.saveCompressState != 0;
        if (param.contentSide) {
            return show ? 2 : 3;
        }
        return show ? 1 : 0;
    }

    @Override
    public int getSideWidthByDefault(SideView sideView, DeviceInfo2 deviceInfo, SideInitParam param) {
        int width = defaults.getSideWidthByDefault(sideView, deviceInfo, param);
        if (param.sizeDimensionConfig == null || width < 0) {
            return width;
        }
        return Math.max(width, param.sizeDimensionConfig.getMinDragWidthByWidth(b_2.l().f(sideView.getContext())));
    }
}
