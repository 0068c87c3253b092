/*
 * Plugs translation into the router: createFrame builds a new NmtFrame each call, releaseFrame
 * clears the OfflineNmt singleton, and initFrame does nothing.
 */
package com.vivo.aisdk.nmt;

import com.vivo.aisdk.nmt.service.OfflineNmt;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;

public class NmtRouter implements IRouter {

    @Override
    public void initFrame() {
    }

    @Override
    public IFrame createFrame() {
        return new NmtFrame();
    }

    @Override
    public void releaseFrame() {
        OfflineNmt.getInstance().clear();
    }
}
