package pcsuitecore;

import com.android.notes.pcsuite.PcSuiteManager;

/**
 * Says whether the notes may link to the PC suite: 1 when the installed PC suite supports the notes
 * business, 0 when it does not (or is absent).
 */
public class PcSuiteConnectController {
    public interface ConnectListener {
        void onConnectChanged();
    }

    private ConnectListener listener;

    public int getConnectState() {
        return PcSuiteManager.supportPcSuite() ? 1 : 0;
    }

    public void registerListener(ConnectListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
