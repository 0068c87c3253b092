// Stand-in for the vendor UI library's privacy-view callback (see README, stubs/).
package com.torviria.widget.privacycompliance;

/** a: the positive (agree) button, b: the negative button, c: a checkbox changed. */
public interface e_2 {
    void a();

    void b();

    void c(String text, boolean checked);
}
