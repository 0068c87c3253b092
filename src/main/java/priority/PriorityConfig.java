package priority;

/**
 * A side layout's split of the room it is offered at one size level: the side pane takes what its
 * priority asks (at least minDp, in pixels of the density given), the content the rest.
 */
public class PriorityConfig {

    private final LayoutPriorities layoutPriorities = new LayoutPriorities();
    private final PaneConfig sideConfig = new PaneConfig();
    private final PaneConfig contentConfig = new PaneConfig();
    private final PaneConfig result = new PaneConfig();
    private final float density;

    public PriorityConfig(float density) {
        this.density = density;
    }

    public LayoutPriorities getLayoutPriorities() {
        return layoutPriorities;
    }

    public PaneConfig getSideConfig() {
        return sideConfig;
    }

    public PaneConfig getContentConfig() {
        return contentConfig;
    }

    /** The room left to the content after the last update. */
    public PaneConfig getResult() {
        return result;
    }

    /**
     * Splits the available width: the side takes its minimum, never more than the available width
     * less the maximum gap; the content and the result get the rest.
     */
    public void updateWidth(int availableWidth, LayoutPriority priority, PaneConfig target) {
        float side = priority.getMinDp() * density;
        float limit = availableWidth - priority.getMaxGapDp() * density;
        side = Math.max(0f, Math.min(side, limit));
        sideConfig.width = side;
        contentConfig.width = availableWidth - side;
        target.width = availableWidth - side;
    }

    /** Drops the last split, so the next update starts afresh. */
    public void invalidate(boolean clearResult) {
        sideConfig.width = 0f;
        contentConfig.width = 0f;
        if (clearResult) {
            result.width = 0f;
        }
    }

    /** One pane of the split: its width and the priority it was given. */
    public static class PaneConfig {
        private float width;
        private LayoutPriority layoutPriority;

        public float getWidth() {
            return width;
        }

        public void setLayoutPriority(LayoutPriority layoutPriority) {
            this.layoutPriority = layoutPriority;
        }

        public LayoutPriority getLayoutPriority() {
            return layoutPriority;
        }

        @Override
        public String toString() {
            return "width=" + width;
        }
    }
}
