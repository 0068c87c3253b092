package com.vivo.ic.crashcollector;

import android.content.Context;

import com.vivo.ic.crashcollector.utils.IUserConfig;
import com.vivo.ic.crashcollector.utils.Identifer;

/**
 * Stand-in for the vendor's crash-reporting SDK. It keeps the settings it is given and sends
 * nothing anywhere.
 */
public final class CrashCollector {

    private static final CrashCollector INSTANCE = new CrashCollector();

    private Context context;
    private Identifer identifer;
    private IUserConfig userConfig;
    private boolean sendLog;
    private long requestDelayTime;

    private CrashCollector() {
    }

    public static CrashCollector getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug, boolean collectNative, Identifer identifer, IUserConfig userConfig) {
        this.context = context;
        this.identifer = identifer;
        this.userConfig = userConfig;
    }

    public void setSendLog(boolean sendLog) {
        this.sendLog = sendLog;
    }

    public void setRequestDelayTime(long requestDelayTime) {
        this.requestDelayTime = requestDelayTime;
    }
}
