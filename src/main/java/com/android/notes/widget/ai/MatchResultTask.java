/*
 * Posted to the main thread by MatchTask, it passes the finished results, with that task's command
 * and listener, to the panel's showMatchResults.
 */
package com.android.notes.widget.ai;

import java.util.LinkedHashMap;

class MatchResultTask implements Runnable {
    final MatchTask matchTask;
    final LinkedHashMap results;

    MatchResultTask(MatchTask matchTask, LinkedHashMap results) {
        this.matchTask = matchTask;
        this.results = results;
    }

    @Override
    public void run() {
        matchTask.panel.showMatchResults(matchTask.command, matchTask.resultCountListener, results);
    }
}
