package sizebased;

import com.vivo.responsivecore.DeviceInfo2;

import priority.LayoutPriorities;
import priority.PriorityDelegate;

/**
 * Chooses a side layout's split configuration by the window's size level.
 */
public interface PriorityManager {

    LayoutPriorities getCombinedLayoutPriorities(int sidePriorityTemplateMode);

    DeviceKeys getPriorityLayoutConfig();

    void setPriorityLayoutConfig(DeviceKeys config);

    PriorityDelegate tryUpdatePriorityWidth(DeviceInfo2 deviceInfo, int sideAvailableWidth);

    void updatePriorityUserValue(int userValue);
}
