/*
 * Clips the list's children and its foreground (scrollbars included) to a rounded rectangle with
 * the popup background radius. The rectangle is rebuilt on every size change.
 */
package com.android.notes.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;

public class CustomRecyclerView extends RecyclerView {

    private Path clipPath = new Path();
    private float cornerRadius = 0.0f;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
        initCornerRadius();
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius();
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius();
    }

    private void initCornerRadius() {
        this.cornerRadius = getContext().getResources().getDimension(R.dimen.popup_list_window_bg_radius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // rewind empties the path but keeps its storage, so the old shape does not add to the new
        // one.
        this.clipPath.rewind();
        this.clipPath.addRoundRect(new RectF(0.0f, 0.0f, w, h), cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore limit the clip to this call, so the parent's later drawing is not
        // clipped.
        canvas.save();
        canvas.clipPath(this.clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        canvas.save();
        canvas.clipPath(this.clipPath);
        super.onDrawForeground(canvas);
        canvas.restore();
    }
}
