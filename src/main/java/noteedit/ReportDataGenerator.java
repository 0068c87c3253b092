package noteedit;

import java.util.Map;

/**
 * The edit statistics of a note (what was inserted and changed while it was open), added to the
 * editor's exit report.
 */
public class ReportDataGenerator {
    private final Map<String, String> statistics;

    public ReportDataGenerator(Map<String, String> statistics) {
        this.statistics = statistics;
    }

    public void generateData(Map<String, String> reportData) {
        if (statistics != null) {
            reportData.putAll(statistics);
        }
    }
}
