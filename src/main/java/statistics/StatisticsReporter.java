package statistics;

import com.android.notes.utils.StatisticsUtils;

/** Reports a settings switch turned on (1) or off (0), and a choice made in a settings list. */
public class StatisticsReporter {

    public static void reportSwitch(String switchName, int state) {
        StatisticsUtils.reportEvent("002|026|01|040", true, "switch_name", switchName, "state", String.valueOf(state));
    }

    public static void reportSelect(String selectName, int value) {
        StatisticsUtils.reportEvent("002|027|01|040", true, "select_name", selectName, "value", String.valueOf(value));
    }
}
