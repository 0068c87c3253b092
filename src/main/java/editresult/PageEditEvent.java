package editresult;

/** The result of a change to a handwritten note: whether it succeeded, and the changed note. */
public class PageEditEvent {
    private final Status status;
    private final Object data;

    public PageEditEvent(boolean success, Object data) {
        this.status = new Status(success);
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public static class Status {
        private final boolean success;

        Status(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
