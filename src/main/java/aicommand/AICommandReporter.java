package aicommand;

import android.text.TextUtils;

import com.android.notes.gptkit.bean.ConfigBean;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records how the AI command suggestions are used: the history list shown, and which row of how
 * many was chosen. It keeps the instructions sent from the creation panel and matches typed text
 * against them and against the offered commands' names.
 */
public class AICommandReporter {
    private static final String TAG = "AICommandReporter";
    private static final AICommandReporter INSTANCE = new AICommandReporter();

    private final List<CommandRecord> records = new ArrayList<>();

    public static AICommandReporter getInstance() {
        return INSTANCE;
    }

    public static void reportSuggestionShow() {
        LogUtils2.d(TAG, "suggestions shown");
    }

    public synchronized List<CommandRecord> getRecords() {
        return new ArrayList<>(records);
    }

    /** Keeps a sent instruction; the same command and text again moves it to the front. */
    public synchronized void addRecord(CommandRecord record) {
        record.text = record.inputText;
        for (int i = records.size() - 1; i >= 0; i--) {
            CommandRecord old = records.get(i);
            if (TextUtils.equals(old.inputText, record.inputText) && TextUtils.equals(old.commandName, record.commandName)) {
                records.remove(i);
            }
        }
        records.add(0, record);
    }

    /**
     * The history entries whose text holds the typed text, then the offered commands (name to
     * config) whose name does, each with the matched keyword; at most maxCount of each.
     */
    public synchronized LinkedHashMap<AIHistoryBean, List<String>> match(AIHistoryBean query, Map commands, int maxCount) {
        String typed = query instanceof CommandRecord ? ((CommandRecord) query).inputText : query.text;
        LinkedHashMap<AIHistoryBean, List<String>> result = new LinkedHashMap<>();
        if (TextUtils.isEmpty(typed)) {
            return result;
        }
        query.text = typed;
        int found = 0;
        for (CommandRecord record : records) {
            if (found < maxCount && record.inputText != null && record.inputText.contains(typed)) {
                result.put(record, singleton(typed));
                found++;
            }
        }
        found = 0;
        for (Object entry : commands.entrySet()) {
            Object name = ((Map.Entry) entry).getKey();
            if (found < maxCount && name instanceof String && ((String) name).contains(typed)
                    && !((ConfigBean) ((Map.Entry) entry).getValue()).hidden) {
                AIHistoryBean bean = new AIHistoryBean();
                bean.isAi = true;
                bean.aiText = (String) name;
                result.put(bean, singleton(typed));
                found++;
            }
        }
        return result;
    }

    private static List<String> singleton(String keyword) {
        List<String> list = new ArrayList<>();
        list.add(keyword);
        return list;
    }

    public static void reportHistoryShow() {
        LogUtils2.d(TAG, "history shown");
    }

    /** The chosen row (0-based, history rows after match rows) of total rows. */
    public static void reportChoose(int total, int position) {
        LogUtils2.d(TAG, "chose " + position + " of " + total);
    }
}
