package menuhost;

/** The menu host now attached to a window, if any: the one that outside control talks to. */
public final class MenuHostRegistry {
    private static final MenuHostRegistry INSTANCE = new MenuHostRegistry();

    private MenuHost host;

    public static MenuHostRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(MenuHost host) {
        this.host = host;
    }

    public synchronized void unregister() {
        host = null;
    }
}
