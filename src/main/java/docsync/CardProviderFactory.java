package docsync;

import android.content.Context;
import android.text.SpannableString;

import com.android.notes.R;
import com.android.notes.clouddevice.DeviceInfoHandle;
import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.cloudmanager.fragment.CloudDocsFragment;

/**
 * The documents' texts in the device dialogs: which devices see a change, and what a delete does
 * on them.
 */
public final class CardProviderFactory {
    private CardProviderFactory() {
    }

    /** Without cloud sync: all devices, this one device, or the count of outdated devices. */
    /** The page of the documents kept in the cloud. */
    public static CloudBaseFragment createCardFragment() {
        return CloudDocsFragment.newInstance(false);
    }

    /** The page of the documents in the cloud bin. */
    public static CloudBaseFragment createRecycleBinCardFragment() {
        return CloudDocsFragment.newInstance(true);
    }

    public static SpannableString getDocDeviceDescription(Context context, int deviceCount, boolean isAllDevices) {
        String tips;
        if (isAllDevices) {
            tips = context.getString(R.string.for_all_devices);
        } else if (deviceCount == 1) {
            tips = context.getString(R.string.for_single_device);
        } else {
            tips = context.getResources().getQuantityString(R.plurals.for_outdated_devices, deviceCount, deviceCount);
        }
        return new SpannableString(tips);
    }

    /**
     * [0] the description (the devices a delete reaches), [1] the delete hint for those devices.
     */
    public static SpannableString[] getDocDeleteHintTexts(Context context, int deviceCount, boolean isAllDevices,
            String deviceName, boolean isCloudEnabled) {
        SpannableString description = DeviceInfoHandle.getDeviceDescription(context, deviceCount, isAllDevices,
                DeviceInfoHandle.DataType.TYPE_DOC, isCloudEnabled)[0];
        String hint;
        if (isAllDevices) {
            hint = context.getString(R.string.todo_sync_delete_tip);
        } else if (deviceCount == 1) {
            hint = context.getString(R.string.todo_single_device_sync_delete_tip);
        } else {
            hint = context.getResources().getQuantityString(R.plurals.todo_devices_sync_delete_tip, deviceCount, deviceCount);
        }
        return new SpannableString[]{description == null ? new SpannableString("") : description,
                new SpannableString(hint)};
    }
}
