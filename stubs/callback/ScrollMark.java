package callback;

/**
 * Stand-in for the launcher widget library's scroll-mark callback: the mark beside a scrolling block
 * follows the scroll's progress (0 at the top, 1 at the end) and takes the block's colour.
 */
public interface ScrollMark {

    void onScrollProgress(float fraction);

    void setMarkColor(int color, boolean animation);
}
