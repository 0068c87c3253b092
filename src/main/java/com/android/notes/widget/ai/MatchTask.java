/*
 * Runs on the panel's background executor. It asks the panel's AICommandReporter to match the
 * command against the given map, logs the result size, and posts a MatchResultTask that carries
 * the ordered results back to the main thread.
 */
package com.android.notes.widget.ai;

import aicommand.AIHistoryBean;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;

import java.util.LinkedHashMap;
import java.util.Map;

class MatchTask implements Runnable {
    final AIHistoryBean command;
    final Map matchMap;
    final int count;
    final AICommandSuggestionPanel.ResultCountListener resultCountListener;
    final AICommandSuggestionPanel panel;

    MatchTask(AICommandSuggestionPanel panel, AIHistoryBean command, Map matchMap, int maxLength, AICommandSuggestionPanel.ResultCountListener resultCountListener) {
        this.panel = panel;
        this.command = command;
        this.matchMap = matchMap;
        // count holds the constructor's maxLength and is passed unchanged to match.
        this.count = maxLength;
        this.resultCountListener = resultCountListener;
    }

    @Override
    public void run() {
        LinkedHashMap matchData = panel.matcher.match(command, matchMap, count);
        LogUtils2.debug("AICommandSuggestionPane", "matchData size = " + matchData.size() + " aiHistoryBean = " + command);
        // Switches to the main thread, where the panel's views and adapters are updated.
        MainThreadRunner.post(new MatchResultTask(this, matchData));
    }
}
