/*
 * Keeps a list of particles scattered inside a target rectangle and animates them. startFlashing
 * fills the list up to maxParticles with staggered alphas and posts a RedrawTask. The task calls
 * redraw, which invalidates the view and reposts the task about every 50 ms, minus the time the
 * last draw took. Each onDraw draws the particles while animating is set. A particle that reports
 * it has faded is replaced by a new one at a random spot, so the count stays the same. setLevel,
 * then setFlashRect, should come before startFlashing, because the fill count is taken at start.
 * stopFlashing clears the flag and cancels the repost.
 */
package com.vivo.camerascan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.R;
import com.vivo.camerascan.utils.CommonUtils;
import com.vivo.camerascan.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws flashing points inside a rectangle.
 */
public class FlashPointView extends View  {

    private static final String TAG = "FlashPointView";
    
    private Context context;
    /**
     * New particles are appended at the end. Faded ones are removed from wherever they sit.
     */
    private ArrayList<FlashPointParticle> mParticles = new ArrayList<>();
    
    private float rectLeft = 0;
    private float rectTop = 0;
    private float rectRight = 0;
    private float rectBottom = 0;
    
    private Paint mPaint = new Paint();
    private ResourceCache mCache = null;
    private boolean animating = false;
  
    /**
     * Between frames this holds the time the last draw ended. Inside onDraw it briefly holds the
     * gap since then.
     */
    private long frameIntervalMillis = 0;  //画一帧的间隔时间
    private int maxPointSize;
    /**
     * Caps both how many particles startFlashing creates and how many drawParticles visits.
     */
    private int maxParticles = 30;
    private RedrawTask redrawTask = new RedrawTask(this);
    private float centerX = 0;
    private float centerY = 0;
    private float rectWidth = 0;
    private float rectHeight = 0;
    private double maxRadius = 0;
    /**
     * After onDraw this holds how long the last draw took, not a start time. redraw subtracts it
     * from the frame delay.
     */
    private long drawStartMillis;

     private boolean forAr= false;
    public FlashPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FlashPointView(Context context) {
        this(context, null);
        initialize(context);
    }

    private void initialize(Context context){
        this.context = context;
        rectLeft = 0;
        rectTop = 0;
        // Until setFlashRect is called, particles spread over the whole screen, while centerX,
        // centerY and maxRadius stay 0.
        rectRight = ScreenUtils.getWidth();
        rectBottom = ScreenUtils.getHeight();
        mCache = ResourceCache.getInstance(context);
        maxPointSize = context.getResources().getDimensionPixelOffset(R.dimen.flash_point_max_size);
        mPaint.setStyle(Paint.Style.FILL);
    }
    
    public void setLevel(int level){
        // Values other than 0, 1 and 2 keep the current budget. setFlashRect scales whatever
        // budget is set, so calling this afterwards replaces the scaled value.
        switch (level) {
        case 0:
            maxParticles = 8;
            break;
        case 1:
            maxParticles = 30;
            break;
        case 2:
            maxParticles = 40;
            break;

        default:
            break;
        }
    }
    
    /**
     * @param dimen R.dimen.xxx
     */
    public void setMaxPointSize(@NonNull int dimen){
        maxPointSize = context.getResources().getDimensionPixelOffset(dimen);
    }
    
    private void redraw() {
        invalidate();
        if (redrawTask != null) {
            removeCallbacks(redrawTask);
            // Example: a draw that took 12 ms gives a 38 ms delay. If a draw takes over 50 ms, the
            // delay is negative and the task runs as soon as possible.
            postDelayed(redrawTask, 50 - drawStartMillis);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // When not animating, nothing is drawn, so the first invalidate after stopFlashing clears
        // the points.
        if (!animating) return;
        //夜间模式处理
        CommonUtils.INSTANCE.setNightMode(canvas, 0);
        drawStartMillis = System.currentTimeMillis();
        frameIntervalMillis = (drawStartMillis - frameIntervalMillis);
        //关闭直线和矩形的抗锯齿
        canvas.setDrawFilter(drawFilter);
        drawParticles(canvas);
        drawStartMillis = System.currentTimeMillis() - drawStartMillis;
        frameIntervalMillis = System.currentTimeMillis();
    }
    
    private void drawParticles(Canvas canvas) {
        int size = mParticles.size();
        for (int i = 0; i < size&&i<maxParticles; i++) {
            FlashPointParticle particle = mParticles.get(i);
            if (particle.draw(canvas)) {
                // The replacement takes the oldest particle's alpha, raised to at least 31 so it
                // is not seen as faded straight away. It is appended before the faded one is
                // removed. Decrementing i revisits the shifted slot, and decrementing size keeps
                // the newcomer out of this pass.
                int alpha = Math.max(mParticles.get(0).alpha, 31);
                addParticle(maxPointSize,alpha);
                mParticles.remove(i);
                size--;
                i--;
            }
        }
    }
    
    public void setFlashRect(RectF rect){
        if (rect!=null) {
            rectLeft = rect.left;
            rectTop = rect.top;
            rectRight = rect.right;
            rectBottom = rect.bottom;
            centerX = (rectLeft +rectRight) /2;
            centerY = (rectTop + rectBottom) /2;
            rectWidth = rect.width();
            rectHeight = rect.height();
            maxRadius = Math.sqrt(Math.pow(rectWidth/2, 2) + Math.pow(rectHeight/2, 2));
            // Scales the current budget by area, relative to 1222128 square pixels, never below 3.
            // Example: a 1000x600 rect with budget 30 gives ceil(0.491*30)=15. The same rect set
            // again gives ceil(0.491*15)=8.
            maxParticles = (int)Math.max(3, Math.ceil((Math.min(1.0f, rectWidth * rectHeight / 1222128.0f)) * maxParticles));
        }
    }
    
    public void startFlashing() {
        if (animating ||mParticles == null) {
            return;
        }
        int size = mParticles.size();
        int alpha;
        if (!mParticles.isEmpty()) {
            // Alphas are staggered by 255/maxParticles so the dots pulse out of phase. With 30
            // particles the step is 8, giving 31, 39, 47 and so on. A non-empty list continues
            // from its last alpha.
            alpha = mParticles.get(mParticles.size() - 1).getAlpha() + 255 / maxParticles;
        } else {
            alpha = 31;
        }
        for (int i = 0; i < maxParticles - size; i++) {
            addParticle(maxPointSize,alpha);
            alpha = alpha + 255 / maxParticles;
        }
        animating = true;
        invalidate();
        NoteLog.verbose(TAG, "startAnimation");
        
        if (redrawTask != null) {
            removeCallbacks(redrawTask);
            // The first repost comes after 20 ms. After that, redraw keeps the loop going.
            postDelayed(redrawTask, 20);
        }
        
    }
    
    public void stopFlashing() {
        animating = false;
        removeCallbacks(redrawTask);
    }
    
    private void addParticle(int size, int alpha) {
        // Each coordinate is the rect edge plus a fraction of its span. getRandomAroundHalf biases
        // that fraction toward the middle.
        int x = (int) (rectLeft + getRandomAroundHalf()* (rectRight - rectLeft)) ;
        int y = (int) (rectTop + getRandomAroundHalf()*(rectBottom - rectTop)) ;
        //减小离中心较远位置闪点的大小
        double distance = Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        double randomt = distance / maxRadius;
        // Points farther than 40% of the half-diagonal from the centre are drawn at 70% size, for
        // example 20 px becomes 14. Before setFlashRect, maxRadius is 0 and the ratio is infinite,
        // or NaN at the exact centre.
        if(randomt > 0.4){
            size = (int) (size * 0.7f);
        }
        FlashPointParticle particle;
        final boolean reversed = Math.random() >= 0.5;
        // The constructor has just reloaded the shared colours from resources, so the colours for
        // this mode are written again right after it. Because they are static, they recolour every
        // particle on its next draw.
        if(forAr){
            particle = new FlashPointParticle(context, x, y, size, mPaint, alpha, reversed);
            FlashPointParticle.setDarkColor(R.color.cs_ar_dark_color);
            FlashPointParticle.setLightColor(R.color.cs_ar_light_color);
            mParticles.add(particle);
        }else{
            particle = new FlashPointParticle(context, x, y, size, mPaint, alpha, reversed);
            FlashPointParticle.setDarkColor(R.color.flash_point_light_color);
            FlashPointParticle.setLightColor(R.color.flash_point_dark_color);
            mParticles.add(particle);
        }
    }

    /**
     * Draws until one of three conditions is met: a value lies within 0.3 of the middle, a second
     * value lies in the 0.3–0.4 band, or a second value lies beyond 0.4. It returns the draw that
     * ended the loop. The result is in [0,1) and is most likely between 0.2 and 0.8.
     */
    private double getRandomAroundHalf() {
        double randomt = Math.random();
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        double rands = 0;
        while (count1 < 2 && count2 < 2 && count3 < 1) {
            rands = randomt - 0.5;
            if (Math.abs(rands) < 0.3) {
                count3++;
            } else if (Math.abs(rands) < 0.4) {
                count2++;
            } else {
                count1++;
            }
            randomt = Math.random();
        }

        return rands + 0.5;
    }
    
    public void setForAr(boolean forAr){
        this.forAr = forAr;
    }
    
    private static class RedrawTask implements java.lang.Runnable {
        
        /**
         * A weak reference, so posted callbacks do not keep a detached view alive. Once the view
         * is collected, run does nothing and the loop ends.
         */
        private WeakReference<FlashPointView> view = null;
        
        public RedrawTask(FlashPointView fpv) {
            view = new WeakReference<FlashPointView>(fpv);
        }

        @Override
        public void run() {
            if (view == null || view.get() == null) return;
            view.get().redraw();
        }
        
    }
    
    /**
     * Shared by all instances. It clears anti-aliasing and bitmap filtering on every paint drawn
     * through the canvas.
     */
    public final static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
}
