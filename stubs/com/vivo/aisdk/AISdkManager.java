package com.vivo.aisdk;

import android.app.Application;
import android.content.Context;

import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;

/**
 * Stand-in for the AI SDK's entry point: init() keeps the caller's settings and reports 200 to
 * its callback; useIR() hands out the image-recognition frame, whose router the SDK loads by name
 * (the module is optional); getInstance() is the manager once init() has run, null before.
 */
public final class AISdkManager {
    private static IFrame irFrame;

    private static AISdkManager instance;

    private AISdkManager() {
    }

    public static synchronized AISdkManager getInstance() {
        return instance;
    }

    public static synchronized IFrame useIR() {
        if (irFrame == null) {
            try {
                IRouter router = (IRouter) Class.forName("com.vivo.aisdk.ir.IRRouter").newInstance();
                router.initFrame();
                irFrame = router.createFrame();
            } catch (Exception e) {
                throw new IllegalStateException("image recognition module missing", e);
            }
        }
        return irFrame;
    }

    private static IFrame cvFrame;

    /** The computer-vision frame (see CVFrame). */
    public static synchronized IFrame useCV() {
        if (cvFrame == null) {
            cvFrame = new com.vivo.aisdk.cv.CVFrame();
        }
        return cvFrame;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private AISdkApiCallback callback;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder userId(String userId) {
            return this;
        }

        public Builder callback(AISdkApiCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder application(Application application) {
            if (context == null) {
                context = application;
            }
            return this;
        }

        public Builder appKey(String appKey) {
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public void init() {
            SdkGlobalHolder.getInstance().init(context, appId, callback);
            synchronized (AISdkManager.class) {
                if (instance == null) {
                    instance = new AISdkManager();
                }
            }
            if (callback != null) {
                final AISdkApiCallback cb = callback;
                SdkGlobalHolder.getInstance().getMainHandler().post(() -> cb.onAiResult(200, 0));
            }
        }
    }
}
