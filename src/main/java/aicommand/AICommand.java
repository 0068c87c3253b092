package aicommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored AI command offered in the suggestion list, with the keywords of the typed query it
 * matched.
 */
public class AICommand {
    private final AIHistoryBean bean;
    private List<String> matchedKeywords = new ArrayList<>();

    public AICommand(AIHistoryBean bean) {
        this.bean = bean;
    }

    public AIHistoryBean getBean() {
        return bean;
    }

    public void setMatchedKeywords(List<String> matchedKeywords) {
        this.matchedKeywords = matchedKeywords == null ? new ArrayList<>() : matchedKeywords;
    }

    /** Where a typed keyword was found in a command's text: its start and length. */
    public static class SuggestKeyRange {
        public int start;
        public int length;
    }
}
