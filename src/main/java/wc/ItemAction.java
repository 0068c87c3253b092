package wc;

/** Listens to the actions of a list's rows (their buttons); the cloud lists hand them to their screen. */
public interface ItemAction {
}
