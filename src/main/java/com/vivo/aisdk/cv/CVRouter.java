/*
 * Plugs the CV module into the router. createFrame builds a new CVFrame on each call. initFrame
 * sets up the shared singletons, and runs the domain helper only when Utils.isOverseas() is true.
 * releaseFrame tears down only the BaseResponse part of that setup.
 */
package com.vivo.aisdk.cv;

import com.vivo.aisdk.DomainHelper;
import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.cv.api.base.BaseResponse;
import com.vivo.aisdk.cv.helper.BarAnchorHelper;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

public class CVRouter implements IRouter {
    @Override
    public IFrame createFrame() {
        return new CVFrame();
    }

    @Override
    public void initFrame() {
        LogUtils.i("init cv version = " + "1.5.9.90");
        BaseResponse.getInstance().init();
        BarAnchorHelper.getInstance().init();
        // Called only to create the singleton; the returned instance is discarded.
        ConfigManager.getInstance();
        if (Utils.isOverseas()) {
            DomainHelper.getInstance().init(FbeCompat.getGlobalContext(), true);
        }
    }

    @Override
    public void releaseFrame() {
        BaseResponse.getInstance().release();
    }
}
