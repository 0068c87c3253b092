package cloudutil;

import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.StatisticsUtils;

/** Tells the user, and the statistics, that some chosen items of a cloud list were not deleted or restored. */
public final class CloudSyncReporter {

    private CloudSyncReporter() {
    }

    public static void report(int failedCount, CloudBaseFragment.CLOUD_FRAGMENT_TYPE type, boolean delete) {
        StatisticsUtils.reportEvent("040|10033", true, "error_type", delete ? "delete_part" : "restore_part",
                "page", type.name(), "msg", String.valueOf(failedCount));
        Toast.makeText(AppContextHolder.get(), AppContextHolder.get().getResources().getQuantityString(
                delete ? R.plurals.cloud_delete_failed_count : R.plurals.cloud_restore_failed_count,
                failedCount, failedCount), Toast.LENGTH_SHORT).show();
    }
}
