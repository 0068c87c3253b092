package com.torviria.widget.recyclerview;

/**
 * Stand-in for the widget SDK's list listener (minified names kept, as its callers use them):
 * a is called when the list is scrolled back to its top, so the app bar above it can expand.
 */
public interface c_2 {
    void a();
}
