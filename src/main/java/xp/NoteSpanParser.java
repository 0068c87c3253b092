package xp;

import com.vivo.aiwriter.bean.ConfigBean;

/**
 * Told which instruction of the match list the user picked.
 */
public interface NoteSpanParser {
    void onSelectInstruction(ConfigBean config);
}
