package model;

/**
 * One entry of the editor's photo panel (PhotosConsole): paste, take a photo or pick one.
 */
public class PhotoItem {
    private final int iconResId;
    private final int titleResId;
    private final boolean enabled;

    public PhotoItem(int iconResId, int titleResId, boolean enabled) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.enabled = enabled;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
