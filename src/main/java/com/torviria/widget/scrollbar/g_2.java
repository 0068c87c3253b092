package com.torviria.widget.scrollbar;

import android.view.View;

/**
 * The fast scroll builder under the short names the app calls: e() sets the track insets and a()
 * builds the controller.
 */
public class g_2 extends FastScrollBuilder {

    public g_2(View target) {
        super(target);
    }

    public g_2 e(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        return this;
    }

    public f_2 a() {
        return (f_2) setDefaultStyle().build();
    }
}
