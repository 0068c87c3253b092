package synergystate;

import synergystates.IdleState;

/**
 * The state of handing the open note off to another device; idle until a hand-off starts, and
 * stopped once the hand-off service is gone.
 */
public final class SynergyStateMachine {
    private static final SynergyStateMachine INSTANCE = new SynergyStateMachine();
    private Object currentState = new IdleState();
    private boolean stopped;

    private SynergyStateMachine() {
    }

    public static SynergyStateMachine getInstance() {
        return INSTANCE;
    }

    public Object getCurrentState() {
        return currentState;
    }

    public boolean isStopped() {
        return stopped;
    }
}
