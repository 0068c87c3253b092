package coordinator;

/**
 * A view that moves with the coordinator layout's scroll: it names its behaviour and is told the
 * scroll offset.
 */
public interface ScrollBehaviorOwner {

    ScrollBehavior getScrollBehavior(float scrollOffset, int orientation);

    void onScrollOffsetChanged(float scrollOffset, int orientation);
}
