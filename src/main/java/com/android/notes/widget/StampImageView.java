/*
 * Image view that clips its drawing to a rectangle with rounded top corners and square bottom
 * corners. The corner radius comes from a dimension resource when the view is built, the clip path
 * is rebuilt on every measure to match the measured size, and onDraw applies it around the normal
 * image drawing.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.notes.R;
import com.android.notes.utils.DimenUtils;

public class StampImageView extends ImageView {
    private final Path clipPath = new Path(); // 图像裁剪
     private float radius; // 圆角半径
     /**
      * Eight values as x, y pairs for top-left, top-right, bottom-right and bottom-left, so only
      * the top two corners are rounded.
      */
     private float[] radii; // Path用的半径
    private Context context;

     public StampImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
         super(context, attrs, defStyleAttr, defStyleRes);
         this.context = context;
         initRadii();
     }

     public StampImageView(Context context, AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
         this.context = context;
         initRadii();
     }

     public StampImageView(Context context, AttributeSet attrs) {
         super(context, attrs);
         this.context = context;
         initRadii();
     }

     public StampImageView(Context context) {
         super(context);
         this.context = context;
         initRadii();
     }

     // 初始化radius和radii
     private void initRadii() {
         this.radius = DimenUtils.getDimension(R.dimen.notes_list_item_radius);
         this.radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
     }

     // 裁剪图像
     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         int viewWidth = getMeasuredWidth();
         int viewHeight = getMeasuredHeight();

         // Reset first so an earlier size's rectangle is not left in the path.
         clipPath.reset();
         clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), radii, Path.Direction.CW);
     }

     @Override
     protected void onDraw(Canvas canvas) {
         // save and restore keep the clip from affecting anything drawn on the canvas after this
         // view.
         canvas.save();
         canvas.clipPath(clipPath);
         super.onDraw(canvas);
         canvas.restore();
     }
}
