package collector;

import java.util.Map;

/**
 * Collects the attachments a note's content names and gives each a new file name (old name to new
 * name, per kind), and the content rewritten to the new names.
 */
public interface ResourceCollector {
    void collect();

    String getNewContent();

    Map<String, String> getPictureMap();

    Map<String, String> getRecordMap();

    Map<String, String> getAudioMap();

    Map<String, String> getVideoMap();

    Map<String, String> getTransferTextMap();
}
