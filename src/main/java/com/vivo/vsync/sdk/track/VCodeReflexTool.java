/*
 * Sends tracking events to the Tracker library through reflection rather than direct calls.
 * initByComponent builds a ModuleInfo with the host's package name and the library's TYPE_NET
 * value, then passes it to TrackerConfig.initByComponent. It marks success only if every step ran
 * without an exception. onSingleEvent drops events until then, looks up the Tracker.onSingleEvent
 * method and SingleEvent constructor once, and reuses them for every later event. Business ids
 * come from VCodeTool's service mapping.
 */
package com.vivo.vsync.sdk.track;

import android.app.Application;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.LinkLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class VCodeReflexTool implements ITrackTool {

    private static final String TAG = "VCodeReflexTool";
    /**
     * Fixed duration value passed with every SingleEvent, whatever the real length of the event.
     */
    private static final long DURATION = 1000;
    /**
     * Set only after TrackerConfig.initByComponent returns. Any reflection failure leaves it
     * false, and every onSingleEvent call then returns immediately.
     */
    private boolean isInitSuccess = false;
    private String serviceId;

    public VCodeReflexTool(final String serviceId) {
        this.serviceId = serviceId;
    }

    public Application getApplication() {
        return DeviceLinkManager.getInstance().getApplication();
    }

    @Override
    public int getBusinessId() {
        return VCodeTool.getServiceIdByService(serviceId);
    }

    @Override
    public void initByComponent(String moduleId, String moduleName, String version) {
        try {
            Class moduleInfoClass = Class.forName("com.vivo.vcode.bean.ModuleInfo");
            Class trackerConfigClass = Class.forName("com.vivo.vcode.TrackerConfig");
            byte MODE_SCREEN = TrackerConfig.MODE_SCREEN;
            int moduleType = ModuleInfo.TYPE_NET;

            // TYPE_NET is static, so getInt receives null as the target. The value read becomes
            // the last argument of the five-argument ModuleInfo constructor (moduleId, name,
            // version, package name, type).
            Field typeNetField = moduleInfoClass.getDeclaredField("TYPE_NET");
            typeNetField.setAccessible(true);
            int TYPE_NET = typeNetField.getInt(null);
            Constructor moduleInfocon = moduleInfoClass.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, int.class);
            moduleInfocon.setAccessible(true);
            Object moduleInfo = moduleInfocon.newInstance(moduleId, moduleName, version,
                    getApplication().getPackageName(), TYPE_NET);
            LinkLogger.i(TAG, "initByComponent moduleInfo:" + moduleInfo + ",moduleInfoType:" + TYPE_NET);
            // initByComponent is static on TrackerConfig, so it is invoked with a null receiver;
            // the boolean argument is passed as false.
            Method initByComponent = trackerConfigClass.getDeclaredMethod("initByComponent", Application.class, boolean.class, moduleInfoClass);
            initByComponent.invoke(null, getApplication(), false, moduleInfo);
            isInitSuccess = true;
            LinkLogger.i(TAG, "initByComponent success");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LinkLogger.e(TAG, "initByComponent error:", e);
        } catch (Exception e) {
            e.printStackTrace();
            LinkLogger.e(TAG, "initByComponent error:", e);
        }
    }

    /**
     * Lazily built cache. The constructor is assigned before this volatile field is written, so a
     * thread that reads a non-null method also sees the constructor.
     */
    private volatile Method onSingleEventMethod = null;
    private Constructor singleEventConstructor = null;

    @Override
    public void onSingleEvent(String moduleId, String eventId, Map<String, String> map) {
        if (!isInitSuccess) return;
        try {
            if (onSingleEventMethod == null) {
                String operationType = Tracker.OPERATION_TYPE;

                Class<?> singleEventClass = Class.forName("com.vivo.vcode.bean.SingleEvent");
                Class<?> trackerClass = Class.forName("com.vivo.vcode.Tracker");

                Method method = trackerClass.getDeclaredMethod("onSingleEvent", singleEventClass);

                singleEventConstructor = singleEventClass.getDeclaredConstructor(String.class, String.class, long.class, long.class, Map.class);
                singleEventConstructor.setAccessible(true);
                onSingleEventMethod = method;
            }
            // Each event gets the current wall-clock time and the fixed DURATION, and the caller's
            // map is handed over as is. An exception thrown by the tracker arrives wrapped in
            // InvocationTargetException and is logged by the second catch.
            Object event = singleEventConstructor.newInstance(moduleId, eventId, System.currentTimeMillis(), DURATION, map);
            onSingleEventMethod.invoke(null, event);
        } catch (ClassNotFoundException e) {
            LinkLogger.e(TAG, "onSingleEvent error:", e);
        } catch (Exception e) {
            LinkLogger.e(TAG, "onSingleEvent error:", e);
        }
    }
}
