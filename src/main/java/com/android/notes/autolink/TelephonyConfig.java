/*
 * Keeps telephony objects behind an eagerly created singleton and answers SIM questions for the
 * autolink menus. init must run first: it keeps the application context, obtains the FtTelephony
 * object and TelephonyManager, and reads the SIM count and multi-SIM flag by reflection.
 * getActiveSimCount and isAirplaneModeOn read live state on each call, and getSubInfo looks up one
 * slot's subscription info, all relying on the context init stored.
 */
package com.android.notes.autolink;

import android.content.Context;
import android.provider.Settings;
import android.telephony.FtSubInfo;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.TelephonyManager;

import com.android.notes.utils.NoteLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 电话业务相关配置 FtSubInfo FtTelephony
 */
public class TelephonyConfig {

    private FtTelephony telephony;
    private int activeSubCount = 0;
    // 是否开启多卡
    protected boolean multiSimEnabled = false;
    private Context appContext;
    private static final TelephonyConfig instance = new TelephonyConfig();

    // 原生API接口
    private TelephonyManager telephonyManager;

    /** getSimCount() 的结果 */
    private int simCount = 0;
    private int unusedCount = 0;
    private boolean dualSimActive;

    private ArrayList<Object> pendingObjects = new ArrayList<Object>();

    public static TelephonyConfig getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        telephony = FtTelephonyAdapter.getFtTelephony(this.appContext);
        telephonyManager = (TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Calls getSimCount reflectively; any failure is logged and simCount keeps its prior
        // value, 0 before the first success.
        try {
            Method simCountMthod = TelephonyManager.class.getDeclaredMethod("getSimCount");
            simCountMthod.setAccessible(true);
            simCount = (Integer) simCountMthod.invoke(telephonyManager);
        } catch (Exception e) {
            NoteLog.debug("TelephonyConfig", "---getSimCount FAILED!!---" + e);
            e.printStackTrace();
        }
        multiSimEnabled = readMultiSimEnabled();
    }

    /**
     * Returns false when the reflective isMultiSimEnabled call fails for any reason.
     */
    public boolean readMultiSimEnabled() {
        boolean isMultiSimEnabled = false;
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("isMultiSimEnabled");
            method.setAccessible(true);
            isMultiSimEnabled = (Boolean) method.invoke(telephonyManager);
        } catch (Exception e) {
            NoteLog.debug("TelephonyConfig", "---getSimCount FAILED!!---" + e);
            e.printStackTrace();
        }
        return isMultiSimEnabled;
    }

    public FtSubInfo getSubInfo(int slotId) {
        return FtTelephonyAdapter.getFtTelephony(appContext).getSubInfoBySlot(slotId);
    }

    /**
     * Synchronized so the count and dualSimActive update together. In airplane mode it reports 0
     * without querying and leaves dualSimActive unchanged; otherwise dualSimActive is true only
     * for exactly two active subscriptions.
     */
    public synchronized  int getActiveSimCount(){
        if(isAirplaneModeOn()){
            activeSubCount = 0;
        } else{
            activeSubCount = telephony.getActiveSubCount();
            dualSimActive = activeSubCount == 2;
        }
        return activeSubCount;
    }

    /**
     * A missing setting leaves -1, so airplane mode counts as off; any value above 0 counts as on.
     */
    public boolean isAirplaneModeOn(){
        int airMode = -1;
        try{
            airMode = Settings.Global.getInt(appContext.getContentResolver(), "airplane_mode_on");
        } catch(Settings.SettingNotFoundException e) {
        }

        return airMode > 0;
    }
}
