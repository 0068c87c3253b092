/*
 * Forwards audio-server calls to a VdfsAudioManager, fetched from the cowork entry point that
 * matches the SDK branch reported by DdsClient. Each public method runs the same gates in order: a
 * branch and version check, then DdsClient.checkManagerMethod for that method's name, then the
 * manager lookup, and only after that the forwarded call. A failing gate returns a fixed value
 * instead of throwing: null for the list query, -12 when the branch or version check fails, and
 * otherwise the nonzero check code itself. The class is a lazily created singleton and holds no
 * state besides that instance.
 */
package com.vivo.proxy.audio;

import android.os.Bundle;

import com.vivo.cowork.callback.IAudioStateListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.mediaserver.audioserver.AudioBusinessInfo;
import com.vivo.cowork.mediaserver.audioserver.VdfsAudioManager;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;
import com.vivo.proxy.sdk.DdsClient;

import java.util.List;

import kp.DdsLogger;

public class DdsAudioManager extends BaseManager {

    private static final String TAG = "DdsAudioManager";

    /**
     * Set once by getInstance; volatile so a thread that reads it outside the lock sees the fully
     * built object.
     */
    private static volatile DdsAudioManager mInstance;

    private DdsAudioManager() {
    }

    public static DdsAudioManager getInstance() {
        // The class lock wraps the null check, so two threads racing on the first call cannot
        // build two instances; the lock is taken on every call, not only the first.
        synchronized (DdsAudioManager.class) {
            if (mInstance == null) {
                mInstance = new DdsAudioManager();
            }
        }
        return mInstance;
    }

    /**
     * Branch 2 asks CoWorkKit for a kit service and branch 3 asks CoWorkClient for a manager, both
     * under the same name; any other branch, for example 1, yields null, which callers handle by
     * skipping the call.
     */
    private VdfsAudioManager getV2AudioManager() {
        int sdkBranch = DdsClient.getInstance().getSdkBranch();
        if (sdkBranch == 2) {
            return (VdfsAudioManager) CoWorkKit.getInstance().getKitService("VdfsAudioManager");
        } else if (sdkBranch == 3) {
            return (VdfsAudioManager) CoWorkClient.getInstance().getManager("VdfsAudioManager");
        }
        return null;
    }

    /**
     * Both parts must hold: branch 2 or 3 and isDdsVersionGte9, so branch 1 fails on any DDS
     * version, and branch 3 on an older DDS also fails.
     */
    private boolean isSupportAudioManager() {
        int sdkBranch = DdsClient.getInstance().getSdkBranch();
        if ((sdkBranch == 2 || sdkBranch == 3) && DdsClient.getInstance().isDdsVersionGte9()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null in three cases, an unsupported SDK, a nonzero checkManagerMethod result or no
     * manager, so callers cannot tell them apart from the return value.
     */
    public List getAudioBusinessList() {
        if (!isSupportAudioManager()) {
            DdsLogger.log(TAG, "sdk1.0 not support method: getAudioBusinessList");
            return null;
        }

        // Unlike the int-returning methods, this one drops the check code and returns null.
        int result = DdsClient.getInstance().checkManagerMethod("getAudioBusinessList");
        if (result != 0) {
            return null;
        }
        VdfsAudioManager vdfsAudioManager = getV2AudioManager();
        if (vdfsAudioManager != null) {
            return vdfsAudioManager.getAudioBusinessList();
        }
        return null;
    }

    public int setEventParam(int serverType, int businessType, Bundle param) {
        if (!isSupportAudioManager()) {
            DdsLogger.log(TAG, "sdk1.0 not support method: setEventParam");
            return -12;
        }

        int result = DdsClient.getInstance().checkManagerMethod("setEventParam");
        if (result != 0) {
            return result;
        }

        VdfsAudioManager vdfsAudioManager = getV2AudioManager();
        if (vdfsAudioManager != null) {
            vdfsAudioManager.setEventParam(serverType, businessType, param);
        }
        return 1;
    }

    /**
     * When every gate passes, the listener goes to the manager unchanged and the manager's own
     * return value is passed back; 204 is returned only if the lookup gives null.
     */
    public int startAudioServer(int serverType, AudioBusinessInfo businessInfo, Bundle params, IAudioStateListener listener) {
        if (!isSupportAudioManager()) {
            DdsLogger.log(TAG, "sdk1.0 not support method: startAudioServer");
            return -12;
        }

        int result = DdsClient.getInstance().checkManagerMethod("startAudioServer");
        if (result != 0) {
            return result;
        }

        VdfsAudioManager vdfsAudioManager = getV2AudioManager();
        if (vdfsAudioManager != null) {
            return vdfsAudioManager.startAudioServer(serverType, businessInfo, params, listener);
        }
        return 204;
    }

    public int stopAudioServer(int serverType) {
        if (!isSupportAudioManager()) {
            DdsLogger.log(TAG, "sdk1.0 not support method: stopAudioServer");
            return -12;
        }

        int result = DdsClient.getInstance().checkManagerMethod("stopAudioServer");
        if (result != 0) {
            return result;
        }

        VdfsAudioManager vdfsAudioManager = getV2AudioManager();
        if (vdfsAudioManager != null) {
            vdfsAudioManager.stopAudioServer(serverType);
        }
        return 1;
    }

    /**
     * Stricter than isSupportAudioManager: only branch 3 with isDdsVersionGte17 passes, so branch
     * 2 is refused even on a new DDS version.
     */
    private boolean isDdsVersionGte17() {
        if (DdsClient.getInstance().getSdkBranch() == 3 && DdsClient.getInstance().isDdsVersionGte17()) {
            return true;
        }
        return false;
    }

    /**
     * Gated by isDdsVersionGte17 rather than isSupportAudioManager, then follows the same check
     * and lookup steps as startAudioServer, including 204 when no manager is found.
     */
    public int stopAudioServerV2(int serverType) {
        if (!isDdsVersionGte17()) {
            DdsLogger.log(TAG, "sdk not support method: stopAudioServerV2");
            return -12;
        }

        int result = DdsClient.getInstance().checkManagerMethod("stopAudioServerV2");
        if (result != 0) {
            return result;
        }

        VdfsAudioManager vdfsAudioManager = getV2AudioManager();
        if (vdfsAudioManager != null) {
            return vdfsAudioManager.stopAudioServerV2(serverType);
        }
        return 204;
    }
}
