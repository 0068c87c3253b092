package oi;

import refreshapi.RefreshFooter;
import refreshapi.RefreshHeader;
import refreshapi.RefreshLayout;

/**
 * Hears a refresh layout's header and footer move, release, animate and finish, and its refresh
 * and load-more starts (header RefreshHeader, footer RefreshFooter, layout RefreshLayout).
 */
public interface c_2 {

    /** The header has finished. */
    void b(RefreshHeader header, boolean success);

    /** The header moves. */
    void c(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

    /** The footer moves. */
    void d(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight);

    /** The header's animation starts. */
    void f(RefreshHeader header, int headerHeight, int maxDragHeight);

    /** The footer's animation starts. */
    void g(RefreshFooter footer, int footerHeight, int maxDragHeight);

    /** The footer was released. */
    void j(RefreshFooter footer, int footerHeight, int maxDragHeight);

    /** The footer has finished. */
    void l(RefreshFooter footer, boolean success);

    /** A refresh starts. */
    void m(RefreshLayout layout);

    /** The header was released. */
    void q(RefreshHeader header, int headerHeight, int maxDragHeight);

    /** A load-more starts. */
    void r(RefreshLayout layout);
}
