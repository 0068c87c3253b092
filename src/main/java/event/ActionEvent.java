package event;

/**
 * A message of the handwritten screens posted on the app's event bus: an action name and the data
 * that goes with it (often a PageActionData).
 */
public class ActionEvent {
    private final String action;
    private final Object data;

    public ActionEvent(String action) {
        this(action, null);
    }

    public ActionEvent(String action, Object data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
