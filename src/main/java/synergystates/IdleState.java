package synergystates;

/**
 * The synergy (hand-off to another device) state when no hand-off runs.
 */
public class IdleState {
}
