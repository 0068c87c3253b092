package oi;

import ki.f_2;
import ki.g_2;
import ki.i_2;

/**
 * Hears a refresh layout's header and footer move, release, animate and finish, and its refresh
 * and load-more starts (header g_2, footer f_2, layout i_2).
 */
public interface c_2 {

    /** The header has finished. */
    void b(g_2 header, boolean success);

    /** The header moves. */
    void c(g_2 header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

    /** The footer moves. */
    void d(f_2 footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight);

    /** The header's animation starts. */
    void f(g_2 header, int headerHeight, int maxDragHeight);

    /** The footer's animation starts. */
    void g(f_2 footer, int footerHeight, int maxDragHeight);

    /** The footer was released. */
    void j(f_2 footer, int footerHeight, int maxDragHeight);

    /** The footer has finished. */
    void l(f_2 footer, boolean success);

    /** A refresh starts. */
    void m(i_2 layout);

    /** The header was released. */
    void q(g_2 header, int headerHeight, int maxDragHeight);

    /** A load-more starts. */
    void r(i_2 layout);
}
