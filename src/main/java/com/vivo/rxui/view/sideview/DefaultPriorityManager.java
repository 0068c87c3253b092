/*
 * Stores one DeviceKeys priority config and hands out width-updated priority delegates from it.
 * tryUpdatePriorityWidth maps the device width to a size level, takes that level's delegate,
 * invalidates the previously used delegate when the delegate changes, and updates the new one with
 * the available width. updatePriorityUserValue writes one value into the minimum dp and maximum
 * gap of levels 2, 4 and 8. Most methods dereference the config without a check, so
 * setPriorityLayoutConfig must be called first.
 */
package com.vivo.rxui.view.sideview;

import com.torviria.core.utils.VLogUtils;

import priority.LayoutPriorities;
import priority.PriorityDelegate;

import com.vivo.responsivecore.DeviceInfo2;

import sizebased.DeviceKeys;
import sizebased.PriorityManager;
import sizebased.PriorityUtils;
import sizebased.SplitWidthUtils;

public class DefaultPriorityManager implements PriorityManager {

    private DeviceKeys mPriorityConfig;

    private PriorityDelegate mLastUsedDelegate;

    @Override
    public LayoutPriorities getCombinedLayoutPriorities(int sidePriorityTemplateMode) {
        // The config is used without a null check here, so it must already be set.
        return PriorityUtils.combinePriorities(mPriorityConfig.getPriorityConfig(sidePriorityTemplateMode));
    }

    @Override
    public DeviceKeys getPriorityLayoutConfig() {
        return mPriorityConfig;
    }

    @Override
    public void setPriorityLayoutConfig(DeviceKeys config) {
        mPriorityConfig = config;
    }

    @Override
    public PriorityDelegate tryUpdatePriorityWidth(DeviceInfo2 deviceInfo, int sideAvailableWidth) {
        // When no config is set this returns null and leaves the last used delegate untouched.
        if (mPriorityConfig != null) {
            int sizeLevel = SplitWidthUtils.getSizeLevel(deviceInfo.getWidth());
            PriorityDelegate mPriorityDelegate = mPriorityConfig.getPriorityConfig(sizeLevel);
            // The previous delegate is invalidated whenever the selection changes, including when
            // the new level has no delegate. In that case mLastUsedDelegate still points at the
            // invalidated delegate.
            if (mLastUsedDelegate != mPriorityDelegate && mLastUsedDelegate != null) {
                mLastUsedDelegate.invalidate(true);
            }
            if (null == mPriorityDelegate) {
                return null;
            } else {
                mLastUsedDelegate = mPriorityDelegate;
                mPriorityDelegate.updateWidth(sideAvailableWidth, mPriorityDelegate.getLayoutPriorities(), mPriorityDelegate.getResult());
                if(VLogUtils.sIsDebugOn){
                    VLogUtils.d("SideViewPriority", "Prams1 is "+mPriorityDelegate.getLayoutPriorities()+", Params2 is "+mPriorityDelegate.getResult());
                }
                return mPriorityDelegate;
            }
        }
        return null;
    }

    /**
     * 设置Priority粒度
     *
     * @param mUserValue 设置粒度
     */
    @Override
    public void updatePriorityUserValue(int mUserValue) {
        // Only size levels 2, 4 and 8 are adjusted, and levels without a delegate are skipped. The
        // same value becomes both the minimum dp and the maximum gap dp.
        int[] sizeLevels = {2, 4, 8};
        for (int mSize : sizeLevels) {
            if (mPriorityConfig.getPriorityConfig(mSize) != null) {
                mPriorityConfig.getPriorityConfig(mSize).getLayoutPriorities().setMinDp(mUserValue).setMaxGapDp(mUserValue);
            }
        }
    }


}
