/*
 * Gates the pen engine behind a load check and, once it has loaded, sets up a tracker component
 * through reflection. isEngineAvailable is the shared gate: the algorithm and canvas wrappers in
 * this package call it before building their engine objects, and init calls it before touching the
 * tracker. init tries setIdentifier on its own first, so a failure there is only logged, and the
 * ModuleInfo construction and initByComponent call still run.
 */
package com.vivo.penengine.classic.impl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.vivo.penengine.classic.manager.LoadManager;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PenEngineManager {
  private static final String TAG = "PenEngineManager";

  public static void init(Application app) {
    if (isEngineAvailable(app)) {
      try {
        // The inner try keeps a missing or failing setIdentifier from stopping the component
        // registration below.
        try {
          byte mode = TrackerConfig.MODE_SCREEN;
          Class[] paramTypes = new Class[] {String.class, int.class};
          Method method = TrackerConfig.class.getMethod("setIdentifier", paramTypes);
          method.invoke(null, "S664", 3);
          Log.d(TAG, "setIdentifier success");
        } catch (Exception e) {
          Log.e(TAG, "reflect setIdentifier error", e);
        }
        int netType = ModuleInfo.TYPE_NET;
        int moduleType = 1;
        byte mode = TrackerConfig.MODE_SCREEN;
        Class[] mis = new Class[] {
            String.class,
            String.class,
            String.class,
            String.class,
            int.class
        };
        Constructor<?> constructor = ModuleInfo.class.getConstructor(mis);
        Object[] initargs = new Object[] {
            "S664",
            "10000",
            "1.0.0.0",
            "com.vivo.penengine",
            moduleType
        };
        Object moduleInfo = constructor.newInstance(initargs);

        // Uses the runtime class of the built object, so getMethod looks for an initByComponent
        // overload whose third parameter is exactly that class.
        Class[] paramTypes = new Class[] {
            Application.class,
            boolean.class,
            moduleInfo.getClass()
        };
        Method method = TrackerConfig.class.getMethod("initByComponent", paramTypes);
        method.invoke(null, app, false, moduleInfo);
        Log.d(TAG, "engine init success");
      } catch (Exception e) {
        Log.e(TAG, "reflect error", e);
      }
    } else {
      Log.e(TAG, "engine is not available");
    }
  }

  public static boolean isEngineAvailable(Context context) {
    try {
      // Any Exception from the class lookup or from initLoad is logged and turns into false.
      Class.forName("com.vivo.penengine.classic.manager.LoadManager");
      return LoadManager.initLoad(context);
    } catch (Exception e) {
      Log.e(TAG, "reflect error", e);
    }
    return false;
  }

}
