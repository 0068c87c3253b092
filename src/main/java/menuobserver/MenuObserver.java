package menuobserver;

/** Listens to a menu host on behalf of outside control; the host keeps it while it is attached. */
public interface MenuObserver {
}
