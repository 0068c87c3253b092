/*
 * An NLU service engine that creates request clients. init requires VivoSpeechCore to have
 * succeeded, copies the business name into the inherited parameters, and marks the engine ready.
 * newNluClient binds each client to this engine, and destroyEngine clears work still queued on the
 * main-thread handler.
 */
package com.vivo.speechsdk.core.vivospeech.nlu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.INluListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.VivoSpeechCore;
import com.vivo.speechsdk.core.vivospeech.nlu.impl.VivoNluClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Desc: 负责Nlu能力初始化，资源管理，客户端创建
 */

public class VivoNluEngine extends ServiceEngineImpl {
    private static final String TAG = "VivoNluEngine";
    private final Handler mUIHandler;
    /**
     * Atomic flags keep repeat init and destroy calls to a single effect.
     */
    private AtomicBoolean hasInit;
    private AtomicBoolean hasDestroyed;

    public VivoNluEngine() {
        mUIHandler = new Handler(Looper.getMainLooper());
        hasInit = new AtomicBoolean(false);
        hasDestroyed = new AtomicBoolean(false);
    }

    @Override
    public ServiceEngine init(Bundle bundle, IInitializeListener iInitializeListener) {
        // A repeat call returns this engine without calling the listener again.
        if (hasInit.get()) {
            return this;
        }

        // Fails with code 20002 and a null engine unless VivoSpeechCore.init has succeeded.
        if (!VivoSpeechCore.isInit()) {
            if (iInitializeListener != null) {
                iInitializeListener.onInitFailed(20002, "sdk没有初始化或者没有初始化成功");
            }

            return null;
        }

        mParams.putString(NluConstants.KEY_BUSINESS_NAME, VivoSpeechCore.getBusinessName());

        hasInit.set(true);

        // The listener runs once the business name is in mParams and hasInit is set, so a
        // callback may start a request at once.
        if (iInitializeListener != null) {
            iInitializeListener.onInitSuccess();
        }

        return this;
    }

    /**
     * Posts to the main looper, so work sent through it runs on the UI thread.
     */
    public Handler getUIHandler() {
        return mUIHandler;
    }

    @Override
    public boolean isInit() {
        return hasInit.get();
    }

    @Override
    public boolean isDestroy() {
        return hasDestroyed.get();
    }

    /**
     * Does not check isInit or isDestroy, so callers must check the engine state first.
     */
    public VivoNluClient newNluClient(SpeechRequest request, INluListener listener) {
        return new VivoNluClient(this, request, listener);
    }

    /**
     * 销毁并释放当前engine中申请的资源
     */
    @Override
    public void destroyEngine() {
        // Neither flag is ever reset, so after destroy a call to init still returns this engine as
        // ready.
        if (!hasInit.get()) {
            return;
        }

        if (hasDestroyed.get()) {
            return;
        }

        // A null token removes every pending callback and message on this handler.
        mUIHandler.removeCallbacksAndMessages(null);
        hasDestroyed.set(true);
    }

}
