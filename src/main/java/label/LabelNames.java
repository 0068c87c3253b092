package label;

import java.util.HashMap;
import java.util.Map;

/**
 * The shown names of the note labels, by label key. Nothing in this version gives a note labels
 * (NoteInfo.setLabels has no caller), so no name is known.
 */
public class LabelNames {
    public static final Map<String, String> NAME_MAP = new HashMap<>();
}
