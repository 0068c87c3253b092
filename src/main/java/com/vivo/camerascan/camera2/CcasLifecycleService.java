/*
 * Runs the shared create and destroy handling with no bundle, so the five-second watcher wait and
 * an unmuted handler apply.
 */
package com.vivo.camerascan.camera2;

import android.content.Context;

public class CcasLifecycleService extends CcasServiceImpl {

    public CcasLifecycleService(Context context) {
        super(context);
    }

    @Override
    public void onCreate(){
        handleCreate(null);
    }

    @Override
    public void onDestroy(){
        handleDestroy(null);
    }

}
