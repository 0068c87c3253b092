/*
 * Forwards each request result from the PC suite to every registered listener; status and
 * link-state changes are received but dropped.
 */
package pcsuitecore;

import java.util.concurrent.CopyOnWriteArrayList;

import pcsuiteapi.PcSuiteRequestCallback;

/** Registered with the PC suite; hands each message the PC sends on to the listeners. */
public class PcSuiteMessageDispatcher implements PcSuiteRequestCallback {
    /**
     * Copy-on-write lets delivery iterate while listeners are added or cleared on another thread.
     * addIfAbsent keeps one listener from hearing a message twice.
     */
    private final CopyOnWriteArrayList<PcSuiteMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PcSuiteMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void release() {
        listeners.clear();
    }

    @Override
    public void onStatusChanged(int status, String message) {
    }

    @Override
    public void onRequestResult(String resultMessage) {
        for (PcSuiteMessageListener listener : listeners) {
            listener.onMessage(resultMessage);
        }
    }

    @Override
    public void onConnectPcStateChanged(int connectPCState) {
    }
}
