/*
 * Tracks whether the system user-experience setting is switched on, for the SDK's tracking. init
 * stores a context, reads the setting into an AtomicBoolean and registers a ContentObserver once.
 * Each change notice arrives on the main looper and is re-read on the SDK task executor. release
 * unregisters the observer and then drops the context, after which every read reports the setting
 * as off.
 */
package com.vivo.vsync.sdk.track;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.util.ExecutorCache;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserExperienceManager {

    private static final String TAG = "UserExperienceManager";

    private final String USER_EXPERIENCE_IMPROVE_PLAN = "user_experience_improve_plan";
    private static final int USER_EXPERIENCE_IMPROVE_PLAN_ENABLE = 1;
    /**
     * Holds the result of the last read. isUserExperienceImprovePlan itself always queries
     * Settings, so this field only mirrors the latest value.
     */
    private final AtomicBoolean userExperienceImprovePlan = new AtomicBoolean(false);
    private Context mContext;
    /**
     * Guards registration with compareAndSet, so repeated init calls add only one observer and
     * release only unregisters when a registration exists.
     */
    private final AtomicBoolean registerObserver = new AtomicBoolean(false);

    /**
     * Holder class: the instance is created the first time getInstance touches it, and class
     * initialisation runs only once.
     */
    public static class SingletonInstance {

        private static UserExperienceManager instance = new UserExperienceManager();

        private SingletonInstance() {

        }
    }

    public static UserExperienceManager getInstance() {
        return UserExperienceManager.SingletonInstance.instance;
    }

    private UserExperienceManager() {

    }

    /**
     * Callbacks arrive through a Handler on the main looper. The Settings read is pushed to the
     * task executor so that lookup does not run on the main thread.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LinkLogger.d(TAG, "registerUserExperienceChange onChange：" + selfChange);
            ExecutorCache.getInstance().getTaskExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    onUserExperienceChanged();
                }
            });
        }
    };

    private void onUserExperienceChanged() {
        userExperienceImprovePlan.set(isUserExperienceImprovePlan());
        LinkLogger.i(TAG, "onUserExperienceChanged userExperienceImprovePlan:" + userExperienceImprovePlan.get());
    }

    private void registerUserExperienceChange() {
        // Returns without registering when there is no context or an observer is already
        // registered.
        if (mContext == null || !registerObserver.compareAndSet(false, true)) {
            LinkLogger.e(TAG, "registerUserExperienceChange failed; mContext = " + "null");
            return;
        }
        LinkLogger.d(TAG, "registerUserExperienceChange");
        String uri = USER_EXPERIENCE_IMPROVE_PLAN;
        Uri planUri = Settings.System.getUriFor(uri);
        // notifyForDescendants is true, so changes under the setting's URI also reach onChange.
        mContext.getContentResolver()
            .registerContentObserver(planUri, true, mContentObserver);
    }

    private void unRegisterUserExperienceChange() {
        // compareAndSet(true, false) makes a second release a no-op.
        if (mContext == null || !registerObserver.compareAndSet(true, false)) {
            LinkLogger.d(TAG, "unRegisterUserExperienceChange failed mContext= " + "null");
            return;
        }
        LinkLogger.d(TAG, "unRegisterUserExperienceChange->");
        mContext.getContentResolver()
            .unregisterContentObserver(mContentObserver);
    }

    public void init(Context context) {
        LinkLogger.i(TAG, "init:" + context);
        mContext = context;
        userExperienceImprovePlan.set(isUserExperienceImprovePlan());
        registerUserExperienceChange();
    }

    /**
     * A missing setting and a null context both yield 0, and only the exact value 1 counts as
     * enabled, so a stored 2 returns false.
     */
    public boolean isUserExperienceImprovePlan() {
        int plan = 0;
        if (mContext != null) {
            plan = Settings.System.getInt(mContext.getContentResolver(), USER_EXPERIENCE_IMPROVE_PLAN, 0);
        }
        LinkLogger.d(TAG, "isUserExperienceImprovePlan :" + plan);
        return plan == USER_EXPERIENCE_IMPROVE_PLAN_ENABLE;
    }

    /**
     * Unregisters before clearing mContext, because unRegisterUserExperienceChange needs the
     * context to reach the ContentResolver.
     */
    public void release() {
        LinkLogger.d(TAG, "release");
        unRegisterUserExperienceChange();
        mContext = null;
    }


}
