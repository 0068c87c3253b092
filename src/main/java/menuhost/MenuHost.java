package menuhost;

import java.util.List;

import menuobserver.MenuObserver;

/** A menu on screen whose entries can be listed and clicked from outside the view (voice or office control). */
public interface MenuHost {
    List<MenuEntry> getMenuList();

    void performMenuClick(MenuEntry menuEntry);

    void setMenuVisibility(int visibility);

    void setMenuListener(MenuObserver listener);
}
