package priority;

/**
 * How much room one pane of a side layout may take: at least minDp wide, and at most maxGapDp
 * narrower than the room offered.
 */
public class LayoutPriority {
    private int minDp;
    private int maxGapDp;

    public LayoutPriority setMinDp(int minDp) {
        this.minDp = minDp;
        return this;
    }

    public LayoutPriority setMaxGapDp(int maxGapDp) {
        this.maxGapDp = maxGapDp;
        return this;
    }

    public int getMinDp() {
        return minDp;
    }

    public int getMaxGapDp() {
        return maxGapDp;
    }

    @Override
    public String toString() {
        return "LayoutPriority{minDp=" + minDp + ", maxGapDp=" + maxGapDp + "}";
    }
}
