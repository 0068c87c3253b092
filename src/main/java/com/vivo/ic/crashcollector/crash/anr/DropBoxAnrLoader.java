/*
 * Reads ANR reports straight from the system DropBox through DropBoxUtils. readAnrInfos clamps the
 * stored start time to between 30 days ago and now, then walks entries forward in time from it.
 * Each entry is parsed into a CollectorInfo built from the previous launch info, and only entries
 * accepted by parseAnrStream are kept. getLatestCrashTime then reports the newest kept entry's
 * time, which AnrLoader stores for the next run.
 */
package com.vivo.ic.crashcollector.crash.anr;

import android.os.DropBoxManager;

import com.vivo.ic.crashcollector.logfile.LogFileManager;
import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.utils.AnrListener;
import com.vivo.ic.crashcollector.utils.CrashFileUtils;
import com.vivo.ic.crashcollector.utils.DropBoxUtils;
import com.vivo.ic.crashcollector.utils.LogUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class DropBoxAnrLoader extends AnrLoader {
    public DropBoxAnrLoader(AnrListener listener, CrashFileUtils fileUtils) {
        super(listener, fileUtils);
    }

    /**
     * No files are copied; readAnrInfos reads the entries directly through DropBoxUtils.
     */
    @Override
    protected final void copyDropBoxFiles(String targetDropBoxFiles,
            String copyToDir) {
    }

    @Override
    protected final List readAnrInfos() {
        List result = new ArrayList();
        // A stored time in the future is pulled back to now before the 30-day clamp.
        if (this.lastAnrTime > System.currentTimeMillis()) {
            this.lastAnrTime = System.currentTimeMillis();
        }
        // look back at most 30 days
        if (System.currentTimeMillis() - this.lastAnrTime >= 2592000000L) {
            this.lastAnrTime = System.currentTimeMillis() - 2592000000L;
        }
        CollectorInfo collectorInfo = createCollectorInfo(this.lastAnrTime);
        if (collectorInfo == null) {
            return result;
        }
        DropBoxManager.Entry entry =
                DropBoxUtils.getInstance(this.context).getNextEntry(this.lastAnrTime);
        LogUtils2.debug("DropBoxLoader",
                entry == null ? "entry is null" : "entry is not null ");
        int index = 0;
        // At most 51 entries are visited, because index is checked before it is incremented. A
        // rejected entry leaves the same info object to be filled by the next entry, while an
        // accepted one is kept and replaced by a new object.
        while ((entry != null) && (index <= 50)) {
            index++;
            long dropTime = entry.getTimeMillis();
            collectorInfo.crashTime = dropTime;
            try {
                InputStream is = entry.getInputStream();
                boolean succ = parseAnrStream(is, collectorInfo);
                if (succ) {
                    collectorInfo.logFileName =
                            LogFileManager.getInstance().getLogFileName(collectorInfo.crashTime);
                    result.add(collectorInfo);
                    collectorInfo = createCollectorInfo(this.lastAnrTime);
                    if (collectorInfo == null) {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils2.logThrowable("DropBoxLoader", e.getMessage(), e);
            }
            entry.close();

            // The next lookup starts from this entry's time, so entries are visited in rising time
            // order.
            entry = DropBoxUtils.getInstance(this.context).getNextEntry(dropTime);

        }
        // Closes the entry left open when the count cap or a null info ended the loop.
        if (entry != null) {
            entry.close();
        }
        return result;
    }

    @Override
    protected final long getLatestCrashTime(List anrInfos) {
        // Returns the crash time of the last accepted entry, which is the newest because entries
        // arrive in time order; with no entries it returns the clamped lastAnrTime.
        long timeStamp = this.lastAnrTime;

        if (anrInfos != null && !anrInfos.isEmpty()) {
            LogUtils2.debug("DropBoxLoader", "anr info list size:" + anrInfos.size());
            timeStamp = ((CollectorInfo) anrInfos.get(anrInfos.size() - 1)).crashTime;
        }

        return timeStamp;
    }
}
