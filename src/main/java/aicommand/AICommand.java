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

    /** The command and text to put back in the panel: the stored record, or the entry's text. */
    public CommandRecord getRecord() {
        if (bean instanceof CommandRecord) {
            return (CommandRecord) bean;
        }
        CommandRecord record = new CommandRecord();
        record.inputText = bean.isAi ? bean.aiText : bean.text;
        return record;
    }

    public void setMatchedKeywords(List<String> matchedKeywords) {
        this.matchedKeywords = matchedKeywords == null ? new ArrayList<>() : matchedKeywords;
    }

    /** Where the matched keywords first stand in the given text. */
    public List<SuggestKeyRange> getKeyRanges(String text) {
        List<SuggestKeyRange> ranges = new ArrayList<>();
        for (String keyword : matchedKeywords) {
            int start = text == null || keyword == null ? -1 : text.indexOf(keyword);
            if (start >= 0) {
                SuggestKeyRange range = new SuggestKeyRange();
                range.start = start;
                range.length = keyword.length();
                ranges.add(range);
            }
        }
        return ranges;
    }

    /** Where a typed keyword was found in a command's text: its start and length. */
    public static class SuggestKeyRange {
        public int start;
        public int length;
    }
}
