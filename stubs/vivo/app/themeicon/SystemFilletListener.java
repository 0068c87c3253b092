package vivo.app.themeicon;

/** Stand-in for the vendor framework's listener for the system corner ("fillet") level. */
public interface SystemFilletListener {
    void onSystemFilletChanged(int fillet, int totalLevel);
}
