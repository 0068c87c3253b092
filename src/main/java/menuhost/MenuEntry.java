package menuhost;

/** An entry of a menu that another part of the system can name and click, by its id. */
public interface MenuEntry {
    int getItemId();
}
