package attachment;

/**
 * One entry of the editor's attachment panel (AttachmentConsole): its icon, its title and whether
 * it takes taps (the record entry is off while a recording plays or records).
 */
public class AttachmentItem {
    private final int iconId;
    private final int titleId;
    private boolean enabled;

    public AttachmentItem(int iconId, int titleId, boolean enabled) {
        this.iconId = iconId;
        this.titleId = titleId;
        this.enabled = enabled;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
