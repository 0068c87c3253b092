/*
 * Exposes a view's layout-param width and height as int getters and setters, so setting them
 * resizes the view.
 */
package com.vivo.responsivecore.rxuiattrs.impl.hover;

import android.view.View;

import java.io.Serializable;

public class LayoutResponseAnimator {

    public static class ViewWrapper implements Serializable {

        public View wrappedView;

        public ViewWrapper(View v) {

            wrappedView = v;
        }

        public int getWidth() {
            // Returns the requested layout value, not the measured size, so it may be a negative
            // constant like MATCH_PARENT.
            return wrappedView.getLayoutParams().width;
        }

        public void setWidth(int width) {

            wrappedView.getLayoutParams().width = width;
            // Editing the params alone triggers no new measure pass, hence the explicit request.
            wrappedView.requestLayout();
        }

        public int getHeight() {
            return wrappedView.getLayoutParams().height;
        }

        public void setHeight(int height) {

            wrappedView.getLayoutParams().height = height;
            wrappedView.requestLayout();
        }

    }

}
