/*
 * Title text shown above the importance dots: it records the pixel width of one fixed string
 * resource after inflation, which ImportanceDotView reads to center the text through left padding,
 * and it sizes itself to its parent's current width and the height it is offered.
 */
package com.android.notes.widget.common.list;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ModalStateMonitor;

public class ImportanceTextView extends AppCompatTextView {
    private final ModalStateMonitor themeHelper;
    private int orientation;
    /**
     * Measured once in onFinishInflate from the resource string, not from whatever text is set on
     * the view later.
     */
    private float textWidth;

    public ImportanceTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public ImportanceTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.themeHelper = new ModalStateMonitor();
    }

    private void refreshLayout() {
    }

    private void onThemeChanged(boolean z) {
        refreshLayout();
    }

    public float getTextWidth() {
        return textWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.themeHelper.onConfigChanged();
        // The layout is refreshed only when the orientation really changes, not on every
        // configuration change.
        if (this.orientation != configuration.orientation) {
            this.orientation = configuration.orientation;
            refreshLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.orientation = getResources().getConfiguration().orientation;
        this.themeHelper.addListener(z -> ImportanceTextView.this.onThemeChanged(z), false);
        // The font is applied before measuring, so the stored width matches the weight that is
        // drawn.
        FontUtils.applyDefaultFontToTextView(this, FontUtils.FontWeight.LEGACY_W750);

        textWidth = getPaint().measureText(getResources().getString(R.string.importance_handle_remind));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getParent() != null) {
            setMeasuredDimension(((View) getParent()).getWidth(), MeasureSpec.getSize(heightMeasureSpec));
        }
    }
}
