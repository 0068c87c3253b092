package spanmenu;

import spanaction.SpanOperation;

/** What a tap on the span does: runs the given action. */
public class ClickOperation implements SpanOperation, Runnable {

    private final Runnable action;

    public ClickOperation(Runnable action) {
        this.action = action;
    }

    @Override
    public void run() {
        if (action != null) {
            action.run();
        }
    }
}
