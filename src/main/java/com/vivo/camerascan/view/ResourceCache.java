/*
 * Lazily creates one shared holder tied to the application context. It keeps the app Resources, an
 * empty integer-keyed object map and a bitmap reference queue.
 */
package com.vivo.camerascan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 * Singleton holding the application resources and caches.
 */
public class ResourceCache {
    
    private static ResourceCache instance = null;
    
    private Resources resources = null;
    private HashMap<Integer, Object> objectCache = null;
    private ReferenceQueue<Bitmap> referenceQueue = null;
   
    private ResourceCache(Context context) {
        resources  = context.getResources();
        objectCache = new HashMap<>();
        referenceQueue = new ReferenceQueue<>();
    }
    
    public static ResourceCache getInstance(Context context){
        if (instance == null) {
            // The application context is used so the static instance does not hold an Activity.
            // After the first call, the context argument is ignored.
            instance = new ResourceCache(context.getApplicationContext());
        }
        return instance;
    }
}
