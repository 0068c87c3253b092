package menu;

/**
 * One cell of the editor's insert menu: its icon, its title and whether it can be picked.
 */
public class MenuItemInfo {

    private final int iconRes;
    private final int titleRes;
    private final boolean enabled;

    public MenuItemInfo(int iconRes, int titleRes, boolean enabled) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.enabled = enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
