package account;

import com.evmerel.account.base.listener.UnRegisterble;

/** A pending account information request; cancel drops its answer. */
public class TableCellLocator {
    private final UnRegisterble request;

    TableCellLocator(UnRegisterble request) {
        this.request = request;
    }

    public void cancel() {
        if (request != null) {
            request.unregisterListener();
        }
    }
}
