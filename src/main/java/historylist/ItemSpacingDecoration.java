/*
 * Separates list rows with coloured gaps. getItemOffsets reserves spacing pixels below each row
 * whose adapter position comes before the last item. onDraw paints a rectangle in the paint's
 * colour into that space under each laid-out child except the last one present.
 */
package historylist;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given height below every row but the last and fills it with the given color.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float spacing;

    public ItemSpacingDecoration(int color, float spacing) {
        paint.setColor(color);
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Two cases get no gap: a view with no known adapter position (NO_POSITION), and the last
        // item. With 5 items, positions 0 to 3 get a gap and position 4 does not.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = (int) spacing;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The loop stops one child short, so the last visible child gets no rectangle. Each
        // rectangle spans the child's width and runs from its bottom edge down by spacing.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                    child.getBottom() + spacing, paint);
        }
    }
}
