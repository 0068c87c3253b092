package menu;

/**
 * A menu whose items can be switched between use and editing (e.g. the editor's colour menu).
 */
public interface MenuAdapter {

    void setEditable(boolean editable);
}
