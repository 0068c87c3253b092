package com.vivo.aisdk.ir;

import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;

/**
 * Router of the image-recognition module: AISdkManager.useIR() loads it by name and takes its
 * frame.
 */
public class IRRouter implements IRouter {

    @Override
    public void initFrame() {
    }

    @Override
    public IFrame createFrame() {
        return new IRFrame();
    }

    @Override
    public void releaseFrame() {
        IRFrame.unbindService();
    }
}
