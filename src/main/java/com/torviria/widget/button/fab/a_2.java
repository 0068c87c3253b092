package com.torviria.widget.button.fab;

/**
 * The listeners of {@link VFabButton} (minified names kept, as its callers use them).
 */
public class a_2 {

    /** Called with c when the button is tapped. */
    public interface a_3 {
        void c();
    }
}
