/*
 * An ImageView logo for the toolbar that takes part in collapsing scroll through a c_2 item bound
 * to itself and registered with the toolbar at construction. During scrolling, n refreshes the
 * item's enable type and scale flag and returns it, and k rebuilds the image matrix from the
 * item's current scale and pivot. Click listeners are wrapped through l.c_2.a with the toolbar
 * before they reach ImageView.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.l_2;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseTextViewLayout;

import fj.b_2;
import fj.c_2;

/**
 * 顶部栏的Logo子View
 */
public class VToolbarLogoView extends ImageView implements b_2 {

    private final VToolbar toolbar;

    /**
     * Final and passed to the toolbar through l_2.V in initCollapsing; its scale flag mirrors
     * collapsingScaleEnable.
     */
    private final c_2 collapsingItem = new c_2();
    /**
     * Created on the first scale update and reused by every later update.
     */
    private Matrix scaleMatrix = null;
    private boolean collapsingScaleEnable = true;

    public VToolbarLogoView(Context context, VToolbar toolbar) {
        super(context);
        this.toolbar = toolbar;
        initCollapsing();
    }

    private void initCollapsing() {
        collapsingItem.i0(this);
        l_2.V(toolbar, collapsingItem);
        // l_2.W runs only when toolbar.I0() is false; setExpandCollapseSize applies sizes only
        // when I0() is true.
        if (!toolbar.I0()) {
            l_2.W(toolbar, collapsingItem);
        }
        collapsingItem.Z(collapsingScaleEnable);
        collapsingItem.Q(0);
    }

    /**
     * Skips until the item has a D() value. One factor o() is used for both axes, so the logo
     * scales uniformly about the pivot x(): factor 0.8 with pivot (24, 24) maps the point (48, 48)
     * to (43.2, 43.2).
     */
    private void updateScaleMatrix() {
        float[] currentScaleSize = {1f, 1f};
        if (null == collapsingItem || collapsingItem.D() == null) {
            return;
        }
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
        }
        currentScaleSize[0] = currentScaleSize[1] = collapsingItem.o();
        float[] scalePosition = collapsingItem.x();

        scaleMatrix.setScale(currentScaleSize[0], currentScaleSize[1], scalePosition[0], scalePosition[1]);
        setImageMatrix(scaleMatrix);
    }

    /**
     * Returns a zero-filled pair when there is no item, otherwise the item's w() values.
     */
    public float[] getCurrentIconWidthHeight() {
        if (collapsingItem == null) {
            return new float[2];
        }
        return collapsingItem.w();
    }

    @Override
    public void k(float scrollValue, int enableType) {
        updateScaleMatrix();
    }

    /**
     * Only a TextView whose layout is a VCollapseTextViewLayout is recalculated; any other view is
     * ignored.
     */
    @Override
    public void m(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Layout layout = tv.getLayout();
            if (layout instanceof VCollapseTextViewLayout) {
                VCollapseTextViewLayout collapseTextViewLayout = (VCollapseTextViewLayout) layout;
                collapseTextViewLayout.recalculate(true);
            }
        }
    }

    @Override
    public c_2 n(float scrollValue, int enableType) {
        collapsingItem.R(enableType);
        collapsingItem.Z(collapsingScaleEnable);
        return collapsingItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m(this);
    }

    /**
     * Needs exactly two values, and each becomes a square pair: {60, 40} gives c0 {60, 60} and Y
     * {40, 40}.
     */
    public void setExpandCollapseSize(int[] size) {
        if (!toolbar.I0() || size == null || size.length != 2) {
            return;
        }
        collapsingItem.c0(new float[]{size[0], size[0]});
        collapsingItem.Y(new float[]{size[1], size[1]});
    }

    public void setLogoCollapsingScaleEnable(boolean enable) {
        collapsingScaleEnable = enable;
        if (collapsingItem == null) {
            return;
        }
        collapsingItem.Z(enable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        super.setOnClickListener(l.c_2.a(toolbar, clickListener));
    }

    @Override
    public boolean t() {
        return false;
    }
}
