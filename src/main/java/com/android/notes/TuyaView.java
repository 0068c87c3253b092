/*
 * A finger-drawing canvas that keeps every finished stroke in an off-screen ARGB bitmap, which
 * onDraw copies to the screen with the stroke in progress drawn on top. Touches take one of two
 * routes. With pen type 2 or 3 and no eraser, a GestureDetector's listener stamps a tinted brush
 * bitmap along each scroll. Otherwise a Path is built from quadratic segments and committed on
 * ACTION_UP. Each ACTION_UP stores a snapshot in an UndoRedoBitmapCache, and undo and redo copy
 * snapshots back into the same bitmap. A Host supplied through setParentActivity receives popup
 * dismissals, Done/previous/next button states and, under a monkey run with high memory, a close
 * request.
 */
package com.android.notes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.common.UndoRedoBitmapCache;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

public class TuyaView extends FrameLayout {

    /**
     * Resolved once when the class loads, so NotesApplication.getInstance() must already return an
     * instance at that point. It fills the canvas in clearAll and colours the eraser preview in
     * onDraw.
     */
    public static final int whiteColor = NotesApplication.getInstance().getResources().getColor(R.color.white);
    /**
      * 记录间隔的时间
     * 移动时每隔3s检查一次内存信息
      */
    private int lastDownTime;
    /**
     * Both times hold System.currentTimeMillis() cast to int. The move handlers reset lastDownTime
     * after each check, so the memory check runs at most once per 3000 ms of continuous movement.
     */
    private int lastMoveTime;

    /** The screen the canvas reports to: the note's doodle board or the standalone TuyaActivity. */
    public interface Host {
        void dismissPenPopup();

        void dismissEraserPopup();

        void setDoneEnabled(boolean enable);

        void setPreStepEnabled(boolean enable);

        void setNextStepEnabled(boolean enable);

        /**
         * Compared with "edit" in updateButtons and shouldSave, and with "new" in shouldSave. Any
         * other value takes the non-edit branches.
         */
        String getState();

        /**
         * Called by getMeminfo when the process's private dirty memory passes its limit during a
         * monkey run.
         */
        void onTuyaClosed();
    }

    /**
     * Must be set through setParentActivity before the first touch, because the touch handlers
     * call it without a null check.
     */
    public Host parentAct;
    private Context appContext;

    /**
     * Holds every committed stroke at full display size. Undo, redo, updateBitmap and setBitmap
     * overwrite its pixels.
     */
    private Bitmap bitmap;
    /**
     * Draws into bitmap. The path route commits through it in lineToPos, and the brush listener
     * stamps through it directly.
     */
    private Canvas canvas;
    private int viewWidth;
    private int viewHeight;
    private Paint bitmapPaint;
    private Paint paint;
    private Paint circlePaint;
    private Path path;
    /**
     * Static, so one value is shared by all instances. getStrokeResource also reads it to choose a
     * stroke drawable.
     */
    public static int mPaintStrokeWidth = 15;
    /**
     * setErserPaintStrokeWidth keeps this at half of mErserWidth. It is the radius of the outline
     * circle drawn in onDraw.
     */
    private int mErserRadius = 10;
    private int mErserWidth = 20;
    private int screenWidth;
    private GestureDetector gestureDetector = null;
    private BrushGestureListener brushListener = null;
    private float lastX, lastY;
    private boolean bIsErserPaint = false;
    /**
     * Set only by clearAll. In the "edit" state it decides whether Done stays enabled and whether
     * shouldSave returns true.
     */
    private boolean bIsCleared = false;

    /**
     * 用于判断图片是否画过图,并判断是否需要保存
     */
    private boolean isDrawn = false;
    /**
     * Mirrored into the "isChangeTuya" boolean preference whenever a touch actually draws.
     */
    private boolean isChangeTuya = false;

    private PathEffect smallDashEffect;
    private PathEffect largeDashEffect;
    private PathEffect mediumDashEffect;
    PathEffect discreteEffect;
    PathEffect cornerEffect;
    private PathEffect composeEffect;
    /**
     * Stays null until setPaintMaskFilter, so the apply methods that read it clear any mask filter
     * until then.
     */
    private MaskFilter maskFilter;
    /**
     * Types 2 and 3 send touches to the gesture brush. Every other type uses path drawing.
     */
    int penType;

    private UndoRedoBitmapCache historyManager;

    /**
     * Order matters here. initBitmap sets viewWidth and viewHeight before the history cache is
     * sized from them. screenWidth is set before createSmallDash reads it. The path effects exist
     * before setPaintType applies them.
     */
    public TuyaView(Context c, AttributeSet attrs) {
        super(c, attrs);
        // a FrameLayout skips onDraw unless told otherwise, and onDraw is where the strokes show
        setWillNotDraw(false);
        appContext = c.getApplicationContext();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The backing bitmap takes the full display size, not the size the view is later laid out
        // at.
        initBitmap(dm.widthPixels, dm.heightPixels);

        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        // Each dash shape is stamped every 5 px (15 px for the large one), starting at phase 0.
        // MORPH bends the shape to follow the path.
        smallDashEffect = new PathDashPathEffect(createSmallDash(), 5, 0, PathDashPathEffect.Style.MORPH);
        largeDashEffect = new PathDashPathEffect(createLargeDash(), 15, 0, PathDashPathEffect.Style.MORPH);
        mediumDashEffect = new PathDashPathEffect(createMediumDash(), 5, 0, PathDashPathEffect.Style.MORPH);
        discreteEffect = new DiscretePathEffect(1, 1);
        cornerEffect = new CornerPathEffect(5);
        // ComposePathEffect applies its second argument first. The path is jittered by the
        // discrete effect and then the small dash shape is stamped along it.
        composeEffect = new ComposePathEffect(smallDashEffect, discreteEffect);

        // Any stored value outside 0–6 falls to type 2 in setPaintType's default branch.
        penType = NotesUtils.getIntPref(c, "notes_tuya_pen_type");
        setPaintType(penType);

        // Starts as a black stamp with 2 px spacing. setBrushSize and setBrushColorAndStyle
        // replace it.
        brushListener = new BrushGestureListener(loadStrokeBitmap(R.drawable.watercolor_stroke_5, 0xFF000000), 2, null);
        gestureDetector = new GestureDetector(c, brushListener);

        historyManager = new UndoRedoBitmapCache(viewWidth, viewHeight, appContext);
    }

    /**
     * Rebuilds the bitmap, its canvas and a default paint. In the constructor, setPaintType
     * replaces that paint right afterwards.
     */
    private void initBitmap(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas = null;
            bitmap = null;
        }
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);
        StaticUtils.switchCanvasNightMode(canvas, 0);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mPaintStrokeWidth);
        paint.setColor(StaticUtils.highlightColor);
    }

    /**
     * Builds a new Paint, so no earlier Xfermode, path effect or mask filter carries over. In
     * eraser mode the width comes from mErserWidth and a grey outline paint is also built. onDraw
     * calls this with white on every eraser frame, and lineToPos then commits with that same
     * paint.
     */
    private void resetPaint(int color) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (!bIsErserPaint) {
            paint.setStrokeWidth(mPaintStrokeWidth);
        } else {
            paint.setStrokeWidth(mErserWidth);
            circlePaint = new Paint();
            circlePaint.setColor(Color.parseColor("#D7D7D7"));
            circlePaint.setStrokeWidth(3);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(color);
    }

    /**
     * Starts from a fresh paint in the current highlight colour and adds the effect for the type.
     * Type 0 widens the stroke by 2, type 2 uses composeEffect, type 4 adds large dashes with
     * rounded corners, type 5 adds medium dashes, and types 1, 3, 5 and 6 apply the stored mask
     * filter. Clearing bIsErserPaint at the end means choosing a pen always leaves eraser mode.
     */
    public void setPaintType(int type) {
        penType = type;
        resetPaint(StaticUtils.highlightColor);
        switch (type) {
            case 0:
                applyMarkerPaint();
                break;
            case 1:
                applyBlurPaint();
                //这个必须加上，否则在有些手机上不能模糊
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            case 2:
                applyPathEffect();
                break;
            case 3:
                applyMaskFilter();
                break;
            case 4:
                applyComposePaint();
                break;
            case 5:
                applyDashPaint();
                break;
            case 6:
                applyBlurPaintAlt();
                //这个必须加上，否则在有些手机上不能模糊
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            default:
                penType = 2;
                applyPathEffect();
                break;
        }
        bIsErserPaint = false;
    }

    /**
     * Passing true installs the CLEAR transfer mode on the current paint. Passing false only drops
     * the flag and leaves the paint unchanged until the next setPaintType.
     */
    public void setEarserPaint(boolean bIsEarser) {
        bIsErserPaint = bIsEarser;
        if (bIsErserPaint) {
            setEraserXfermode();
        }
    }

    private void setEraserXfermode() {
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(pdf);
    }

    private void applyMarkerPaint() {
        // The same +2 is applied by setBrushSize when type is 0.
        paint.setStrokeWidth(mPaintStrokeWidth + 2);
        paint.setMaskFilter(null);
    }

    private void applyPathEffect() {
        paint.setPathEffect(composeEffect);
    }

    private void applyMaskFilter() {
        paint.setMaskFilter(maskFilter);
    }

    private void applyComposePaint() {
        // Reading inside out, the discrete jitter runs first, then corner rounding, then the large
        // dash shape is stamped along the result.
        paint.setPathEffect(new ComposePathEffect(new ComposePathEffect(largeDashEffect, cornerEffect), discreteEffect));
    }

    private void applyBlurPaint() {
        paint.setMaskFilter(maskFilter);
    }

    private void applyDashPaint() {
        paint.setPathEffect(new ComposePathEffect(mediumDashEffect, discreteEffect));
        paint.setMaskFilter(maskFilter);
    }

    private void applyBlurPaintAlt() {
        paint.setMaskFilter(maskFilter);
    }

    @Override
    public void onDraw(Canvas canvas) {
        StaticUtils.switchCanvasNightMode(canvas, 0);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        if (path != null) {
            if (!bIsErserPaint) {
                canvas.drawPath(path, paint);
            } else {
                resetPaint(whiteColor);
                canvas.drawPath(path, paint);
                canvas.drawCircle(lastX, lastY, mErserRadius, circlePaint);
            }
        }
    }

    /**
     * Does nothing when no stroke is open. Otherwise it starts a subpath and records the anchor
     * that quadToPos uses as its next control point.
     */
    private void moveToPos(float x, float y) {
        if (path == null) {
            return;
        }
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void quadToPos(float x, float y) {
        if (path == null) {
            return;
        }
        // The previous point becomes the control point and the curve ends halfway to the new
        // point, which smooths corners. With last (0,0) and new (10,20), the curve ends at (5,10)
        // and (10,20) becomes the next control point.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        // Any non-zero movement counts as drawing, so a tap with no movement leaves isDrawn false.
        if (Math.sqrt((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y)) > 0) {
            //只要是画过了，就不认为是一个直接Up了
            isDrawn = true;
        }
        lastX = x;
        lastY = y;
    }

    /**
     * Extends the path from the last midpoint to the last touch point, draws it into the bitmap
     * and drops it, so onDraw stops showing the preview. All three objects must be non-null for
     * anything to happen.
     */
    private void lineToPos() {
        if (path != null && canvas != null && paint != null) {
            path.lineTo(lastX, lastY);
            canvas.drawPath(path, paint);
            path = null;
        }
    }

    /**
     * The history writes an earlier snapshot into the existing bitmap. postInvalidate allows calls
     * from any thread. Neither undo nor redo changes the Host buttons; updateButtons does that.
     */
    public void undo(){
        if(!historyManager.isAtFirst()){
            historyManager.undo(bitmap);
            this.postInvalidate();
        }
    }


    public void redo(){
        if(!historyManager.isAtLatest()){
            historyManager.redo(bitmap);
            this.postInvalidate();
        }
    }

    /**
     * Copies the history's current snapshot into the bitmap. The new empty path means onDraw has
     * an open stroke to draw until the next ACTION_UP.
     */
    public void resetCanvas() {
        path = new Path();
        historyManager.copyCurrentTo(bitmap);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bIsErserPaint){
            if(penType==2 || penType ==3){
                // The detector turns the event sequence into onDown and onScroll calls, which
                // stamp the brush. This branch only handles the end of a touch itself.
                gestureDetector.onTouchEvent(event);
                if(event.getAction() == MotionEvent.ACTION_UP){
                    parentAct.setDoneEnabled(true);
                    parentAct.setPreStepEnabled(true);
                    // A snapshot is stored on every lift, including taps with no movement. The
                    // buttons and the preference are updated only when something was drawn.
                    historyManager.addStep(bitmap);
                    if(isDrawn){
                        isChangeTuya = true;
                        NotesUtils.saveBoolean(appContext, "isChangeTuya", isChangeTuya);
                        isDrawn = false;
                        updateButtons();
                    }

                }
                return true;
            }
        }
        // Path route, used for the eraser and for every pen type except 2 and 3.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /**
                 * 记录的时间
                 */
                lastDownTime = (int) System.currentTimeMillis();
                parentAct.dismissPenPopup();
                parentAct.dismissEraserPopup();
                // Each touch-down replaces the path, so a stroke that was never committed is
                // discarded.
                path = new Path();
                moveToPos(x, y);
                getMeminfo();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                quadToPos(x, y);
                /**
                 * 移动的时间
                 */
                lastMoveTime = (int) System.currentTimeMillis();
                // Checks memory again after 3000 ms of movement and restarts the interval, so a
                // long stroke is checked every 3 s rather than on every event.
                if(lastMoveTime - lastDownTime > 3000){
                    getMeminfo();
                    lastDownTime = (int) System.currentTimeMillis();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The stroke must be committed before the snapshot below, or the history would
                // store the bitmap without it.
                lineToPos();
                invalidate();
                parentAct.setDoneEnabled(true);
                parentAct.setPreStepEnabled(true);
                historyManager.addStep(bitmap);
                if(isDrawn){
                    isChangeTuya = true;
                    NotesUtils.saveBoolean(appContext, "isChangeTuya", isChangeTuya);
                    isDrawn = false;
                    updateButtons();
                }
                break;
        }
        return true;
    }

    /**
     * mPaintStrokeWidth is updated first because getStrokeResource reads it. The stamp spacing is
     * half the stamp's width, or an eighth for type 3; an 80 px stamp gives 40 px, or 10 px for
     * type 3.
     */
    public void setBrushSize(int type, int size){
        mPaintStrokeWidth = size;
        if(type==0){
            paint.setStrokeWidth(mPaintStrokeWidth + 2);
        }
        else{
            paint.setStrokeWidth(mPaintStrokeWidth);
        }
        Bitmap brushBitmap = loadStrokeBitmap(getStrokeResource(type), StaticUtils.highlightColor);
        int brushSpacing = brushBitmap.getWidth() / 2;
        if(type==3) brushSpacing = brushBitmap.getWidth()/8;
        brushListener.setBrush(brushBitmap, brushSpacing, null);
    }

    /**
     * The radius stays half the width, so 30 gives 15. The new path holds only a moveTo at the
     * screen centre, so in eraser mode onDraw shows the outline circle there as a size preview.
     */
    public void setErserPaintStrokeWidth(int size) {
        mErserWidth = size;
        mErserRadius = mErserWidth / 2;
        paint.setStrokeWidth(mErserWidth);
        lastX = DisplayHelper.getInstance().getScreenWidth() / 2f;
        lastY = DisplayHelper.getInstance().getScreenHeight() / 2f;
        //创建画一个透明的点,否则会默认填充为默认颜色
        path = new Path();
        moveToPos(lastX, lastY);
        postInvalidate();
        NoteLog.debug("TuyaView", "setErserPaintStrokeWidth mErserWidth=" + mErserWidth);
    }

    public void setBrushColorAndStyle(int type, int color){
        // This static colour is shared, so later resetPaint calls pick it up as well.
        StaticUtils.highlightColor = color;
        paint.setColor(StaticUtils.highlightColor);
        Bitmap brushBitmap = loadStrokeBitmap(getStrokeResource(type), color);
        int brushSpacing = brushBitmap.getWidth() / 2;
        if(type==3) brushSpacing = brushBitmap.getWidth()/8;
        brushListener.setBrush(brushBitmap, brushSpacing, null);
    }

    /**
     * Types 2 and 3 choose a drawable by a size bucket. Type 2 and unknown types use width/2, or
     * width/8 on displays at least 1440 px wide: width 15 gives 7 (pencil_stroke_6), or 1 on a
     * wide display (pencil_stroke). Type 3 uses width/5 or width/11: 15 gives watercolor_stroke_3,
     * or watercolor_stroke_1 on a wide display. Buckets above 10 give pencil_stroke in both.
     */
    private int getStrokeResource(int type){
        switch(type) {
            case 0:{
                return R.drawable.watercolor_stroke_5;
            }
            case 1:{
                return R.drawable.watercolor_stroke_5;
            }
            case 2:{
                int penType = mPaintStrokeWidth/2;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if (metrics.widthPixels >= 1440) {
                    penType = mPaintStrokeWidth/8;
                }
                switch (penType) {
                    case 0:
                        return R.drawable.pencil_stroke;
                    case 1:
                        return R.drawable.pencil_stroke;
                    case 2:
                        return R.drawable.pencil_stroke_1;
                    case 3:
                        return R.drawable.pencil_stroke_2;
                    case 4:
                        return R.drawable.pencil_stroke_3;
                    case 5:
                        return R.drawable.pencil_stroke_4;
                    case 6:
                        return R.drawable.pencil_stroke_5;
                    case 7:
                        return R.drawable.pencil_stroke_6;
                    case 8:
                        return R.drawable.pencil_stroke_7;
                    case 9:
                        return R.drawable.pencil_stroke_8;
                    case 10:
                        return R.drawable.pencil_stroke_9;
                    default:
                        return R.drawable.pencil_stroke;
                }
            }
            case 3:{
                int penType = mPaintStrokeWidth/5;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if (metrics.widthPixels >= 1440) {
                    penType = mPaintStrokeWidth/11;
                }
                switch (penType) {
                    case 0:
                        return R.drawable.watercolor_stroke_1;
                    case 1:
                        return R.drawable.watercolor_stroke_1;
                    case 2:
                        return R.drawable.watercolor_stroke_2;
                    case 3:
                        return R.drawable.watercolor_stroke_3;
                    case 4:
                        return R.drawable.watercolor_stroke_4;
                    case 5:
                        return R.drawable.watercolor_stroke_5;
                    case 6:
                        return R.drawable.watercolor_stroke_6;
                    case 7:
                        return R.drawable.watercolor_stroke_7;
                    case 8:
                        return R.drawable.watercolor_stroke_8;
                    case 9:
                        return R.drawable.watercolor_stroke_9;
                    case 10:
                        return R.drawable.watercolor_stroke_10;
                    default:
                        return R.drawable.pencil_stroke;
                }
            }
            case 4:{
                return R.drawable.watercolor_stroke_5;
            }
            case 5:{
                return R.drawable.watercolor_stroke_5;
            }
            case 6: {
                return R.drawable.watercolor_stroke_5;
            }
            default:{
                int penType = mPaintStrokeWidth / 2;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if (metrics.widthPixels >= 1440) {
                    penType = mPaintStrokeWidth / 8;
                }
                switch (penType) {
                    case 0:
                        return R.drawable.pencil_stroke;
                    case 1:
                        return R.drawable.pencil_stroke;
                    case 2:
                        return R.drawable.pencil_stroke_1;
                    case 3:
                        return R.drawable.pencil_stroke_2;
                    case 4:
                        return R.drawable.pencil_stroke_3;
                    case 5:
                        return R.drawable.pencil_stroke_4;
                    case 6:
                        return R.drawable.pencil_stroke_5;
                    case 7:
                        return R.drawable.pencil_stroke_6;
                    case 8:
                        return R.drawable.pencil_stroke_7;
                    case 9:
                        return R.drawable.pencil_stroke_8;
                    case 10:
                        return R.drawable.pencil_stroke_9;
                    default:
                        return R.drawable.pencil_stroke;
                }
            }
        }
    }

    /**
     * The history starts empty, so both step buttons start disabled.
     */
    public void setParentActivity(Host edActivity){
        parentAct = edActivity;
        parentAct.setPreStepEnabled(false);
        parentAct.setNextStepEnabled(false);
    }

    /**
     * Kept for later setPaintType calls and applied to the current paint right away.
     */
    public void setPaintMaskFilter(MaskFilter mMaskFilter){
        maskFilter = mMaskFilter;
        paint.setMaskFilter(maskFilter);
    }


    /**
     * Writes the current flag to the preference before clearing. The canvas is filled with white,
     * and the old history is emptied and replaced with a new one, so no earlier step can be
     * restored. bIsCleared then changes how updateButtons and shouldSave treat the "edit" state.
     */
    public void clearAll() {
        NotesUtils.saveBoolean(appContext, "isChangeTuya", isChangeTuya);
        bitmap.eraseColor(whiteColor);
        canvas.setBitmap(bitmap);
        historyManager.clearCache();
        historyManager = new UndoRedoBitmapCache(viewWidth, viewHeight, appContext);
        parentAct.setDoneEnabled(false);
        bIsCleared = true;
        invalidate();
    }

    /**
     * Changes only the in-memory flag. The preference is not written.
     */
    public void setChange(boolean isChangeTuya){
        this.isChangeTuya = isChangeTuya;
    }

    /**
     * Unlike clearAll, this leaves the history and the Host buttons unchanged and fills with
     * transparency instead of white.
     */
    public void eraseAll(){
        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Only a display exactly 1440 px wide gets the larger shape. getStrokeResource tests >= 1440
     * instead.
     */
    private Path createSmallDash(){
        Path path = new Path();
        if (screenWidth == 1440){
            path.addCircle(0, 0, 5, Path.Direction.CW);
            path.addOval(new RectF(-4, 6, 4, -6), Path.Direction.CW);
        } else {
            path.addCircle(0, 0, 2, Path.Direction.CW);
            path.addOval(new RectF(-2, 4, 2, -4), Path.Direction.CW);
        }

        return path;
    }


    private Path createLargeDash(){
        Path path = new Path();
        path.addCircle(0, 0, 30, Path.Direction.CW);
        path.addOval(new RectF(-10, 30, 10, -30), Path.Direction.CW);
        return path;
    }


    private Path createMediumDash(){
        Path path = new Path();
        path.addCircle(0, 0, 25, Path.Direction.CW);
        return path;
    }


    /**
     * The first block sets Previous and a first Done state from isAtFirst. When the history is at
     * its latest step, the second block decides Done again and replaces the first result. Synced
     * history enables Done only in "edit" without a clear, and unsynced history always enables it.
     * Next is enabled exactly when not at the latest step.
     */
    public void updateButtons(){
        if(historyManager.isAtFirst()){
            if(parentAct.getState().equals("edit")){
                if(bIsCleared){
                    if(historyManager.isMaxSteps()){
                        parentAct.setDoneEnabled(true);
                    }
                    else {
                        parentAct.setDoneEnabled(false);
                    }
                }
                else{
                    parentAct.setDoneEnabled(true);
                }
            }
            else{
                if(historyManager.isMaxSteps()){
                    parentAct.setDoneEnabled(true);
                }
                else{
                    parentAct.setDoneEnabled(false);
                }
            }
            parentAct.setPreStepEnabled(false);

        }
        else {
            parentAct.setPreStepEnabled(true);
            parentAct.setDoneEnabled(true);
        }
        if(historyManager.isAtLatest()){
            if(historyManager.isSynced()){
                if(parentAct.getState().equals("edit")){
                    if(bIsCleared){
                        parentAct.setDoneEnabled(false);
                    }
                    else{
                        parentAct.setDoneEnabled(true);
                    }
                }
                else{
                    parentAct.setDoneEnabled(false);
                }
            }
            else{
                parentAct.setDoneEnabled(true);
            }
            parentAct.setNextStepEnabled(false);
        }
        else{
            parentAct.setNextStepEnabled(true);
        }
    }


    /**
     * Drops the bitmap and canvas references only when the bitmap is still live. The history cache
     * is emptied in either case.
     */
    public void releaseBitmap(){
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas = null;
            bitmap = null;
        }
        historyManager.clearCache();
    }

    /**
     * With synced history, an "edit" board returns bIsCleared and any other state returns true.
     * With unsynced history, only a "new" board whose history is at its first step and not at its
     * maximum returns true. Every other case returns false.
     */
    public boolean shouldSave(){
        if(historyManager.isSynced()){
            if(parentAct.getState().equals("edit")){
                return bIsCleared;
            }
            return true;
        }
        else{
            if(parentAct.getState().equals("new")){
                if(historyManager.isAtFirst() && !historyManager.isMaxSteps()){
                    NoteLog.debug("TuyaView", "It is new and should not save picture");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a tinted stamp. A mutable copy of the drawable is filled with the colour, then
     * DST_OUT keeps that colour only where the drawable is transparent. A pixel with alpha 255 in
     * the drawable becomes clear, one with alpha 0 keeps the full colour, and one with alpha 128
     * keeps about half.
     */
    private Bitmap loadStrokeBitmap(int resBitmap, int colorNew){
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(resBitmap, null);
        Bitmap temp = bd.getBitmap();

        Bitmap alphaBMP = temp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas tempCanvas = new Canvas();
        StaticUtils.switchCanvasNightMode(tempCanvas, 0);
        tempCanvas.setBitmap(alphaBMP);
        Paint colorPaint = new Paint();
        colorPaint.setColor(colorNew);
        tempCanvas.drawPaint(colorPaint);
        Paint alphaPaint = new Paint();
        alphaPaint.setFilterBitmap(true);
        alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tempCanvas.drawBitmap(temp, 0, 0, alphaPaint);

        return alphaBMP;
    }


    /**
     * 更新视图
     *
     * @param drawable         绘制的drawable
     * @param paddingTopOffset padding的调整值
     */
    public void updateBitmap(Drawable drawable, int paddingTopOffset, int paddingBottomOffset) {
        NoteLog.debug("TuyaView", "updateBitmap paddingTopOffset=" + paddingTopOffset
                + ", paddingBottomOffset=" + paddingBottomOffset);

        // Drawables that are not BitmapDrawable are ignored and leave the canvas unchanged.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap tempBitmap = bd.getBitmap();
            int[] intArrya = new int[tempBitmap.getWidth() * tempBitmap.getHeight()];

            // With a positive top offset the image is shifted down by offset + 1 rows. For
            // example, offset 10 writes source row 0 at y = 11. Rows that would fall past the
            // bottom of the backing bitmap are not written.
            if (paddingTopOffset > 0) {
                tempBitmap.getPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight());
                bitmap.setPixel(0, 0, Color.TRANSPARENT);
                int writeHeight = Math.max(Math.min(tempBitmap.getHeight(),
                        bitmap.getHeight() - paddingTopOffset - 1), 0);
                bitmap.setPixels(intArrya, 0, tempBitmap.getWidth(), 0, paddingTopOffset + 1,
                        tempBitmap.getWidth(), writeHeight);
                canvas.setBitmap(bitmap);
            } else if (paddingTopOffset < 0) {
                // A negative top offset crops from the top. With offset -10 and a 100-row image,
                // source rows 11–99 (89 rows) are read and 90 rows are written from y = 0.
                tempBitmap.getPixels(intArrya, 0, tempBitmap.getWidth(), 0, -paddingTopOffset + 1,
                        tempBitmap.getWidth(), tempBitmap.getHeight() + paddingTopOffset - 1);
                bitmap.setPixel(0, 0, Color.TRANSPARENT);
                bitmap.setPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight() + paddingTopOffset);
                canvas.setBitmap(bitmap);
            } else if (paddingBottomOffset > 0) {
                tempBitmap.getPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight());
                bitmap.setPixel(0, 0, Color.TRANSPARENT);
                bitmap.setPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight());
                canvas.setBitmap(bitmap);
            } else if (paddingBottomOffset < 0) {
                // Only height + offset rows are read, but the full height is written. With height
                // 100 and offset -20, the last 20 rows come from the untouched part of the new
                // array, whose ints are 0 and therefore fully transparent.
                int height = Math.max(tempBitmap.getHeight() + paddingBottomOffset, 0);
                tempBitmap.getPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), height);
                bitmap.setPixel(0, 0, Color.TRANSPARENT);
                bitmap.setPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight());
                canvas.setBitmap(bitmap);
            }
            else {
                tempBitmap.getPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight());
                bitmap.setPixel(0, 0, Color.TRANSPARENT);
                bitmap.setPixels(intArrya, 0, tempBitmap.getWidth(), 0, 0,
                        tempBitmap.getWidth(), tempBitmap.getHeight());
                canvas.setBitmap(bitmap);
            }
            invalidate();
        }
    }

    /**
     * Passes the step straight to the history cache's shiftCache.
     */
    public void setHistoryStep(int step){
        historyManager.shiftCache(step);
    }


    /**
     * A taller source replaces the backing bitmap with a mutable copy, so its size can then differ
     * from the history cache's size. Otherwise the pixels are copied to the top-left, and any area
     * outside the source keeps its old content. In both cases the result becomes a new history
     * step.
     */
    public void setBitmap(Bitmap newBit){
        int width = newBit.getWidth();
        int height = newBit.getHeight();
        if(height > bitmap.getHeight()){
            bitmap =  newBit.copy(newBit.getConfig(), true);
            canvas.setBitmap(bitmap);
        }
        else{
            int [] tempa = new int[width * height];
            newBit.getPixels(tempa, 0, width, 0,0 , width, height);
            bitmap.setPixel(0, 0, Color.TRANSPARENT);
            bitmap.setPixels(tempa, 0, width, 0,0 , width, height);
            canvas.setBitmap(bitmap);
        }
        historyManager.addStep(bitmap);
        invalidate();
    }

    /**
     * Replaces the history and empties the current path. The change flag is cleared only in
     * memory, and the preference is left as it was.
     */
    public void clearAndReset(){
        historyManager.clearCache();
        historyManager = new UndoRedoBitmapCache(viewWidth, viewHeight, appContext);
        if (path != null) {
            path.reset();
        }
        isChangeTuya = false;
    }

    public boolean isChanged(){
        return isChangeTuya;
    }

    /**
     * Stamps the brush bitmap along each scroll segment directly into the shared canvas. It shares
     * lastDownTime, lastMoveTime, isDrawn and the Host with the outer view.
     */
    class BrushGestureListener extends GestureDetector.SimpleOnGestureListener{
        private Bitmap brushBitmap = null;
        private Paint brushPaint = null;
        private int spacing, halfWidth;

        /**
         * The second argument is the stamp spacing in pixels, not a width.
         */
        BrushGestureListener(Bitmap mask, int width, Paint pt) {
            setBrush(mask, width, pt);
        }

        @Override
        public boolean onDown(MotionEvent ev){
            parentAct.dismissPenPopup();
            parentAct.dismissEraserPopup();
            /**
             * 记录的时间
             */
            getMeminfo();
            lastDownTime = (int) System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /**
             * 移动的时间
             */
            lastMoveTime = (int) System.currentTimeMillis();
            if(lastMoveTime - lastDownTime > 3000){
                getMeminfo();
                lastDownTime = (int) System.currentTimeMillis();
            }

            //we consider anyway one move action after the down action as a touch
            isDrawn = true;

            float currentX = e2.getX();
            float currentY = e2.getY();
            float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
            float lastX = 0, lastY = 0;
            // Unit direction of the segment. A move of (6, 8) has length 10, which gives ratios
            // (0.6, 0.8), so a spacing of 2 steps the offset by (1.2, 1.6).
            float ratioX = distanceX / distance;
            float ratioY = distanceY / distance;
            while(Math.abs(lastX) <= Math.abs(distanceX) && Math.abs(lastY) <= Math.abs(distanceY)){
                lastX += ratioX * spacing;
                lastY += ratioY * spacing;
                // The stamp is centred on the sample point. Half the width is used on both axes.
                float drawX = currentX + lastX - halfWidth;
                float drawY = currentY + lastY - halfWidth;
                // The clip keeps the rotated stamp inside its unrotated box. save and restore stop
                // the clip and the random 0–300° rotation from carrying over to the next stamp.
                canvas.save();
                canvas.clipRect(drawX, drawY, drawX +brushBitmap.getWidth(), drawY + brushBitmap.getHeight());
                canvas.rotate((float) (Math.random() * 300), currentX + lastX,
                        currentY + lastY);
                canvas.drawBitmap(brushBitmap, drawX, drawY, brushPaint);
                canvas.restore();
            }
            postInvalidate();
            return true;
        }

        public void setBrush(Bitmap mask, int width, Paint pt){
            brushBitmap = mask;
            spacing = width;
            halfWidth = mask.getWidth() / 2;
            brushPaint = pt;
        }
    }

    /**
     * Runs only during a monkey run. getTotalPrivateDirty reports kilobytes, so 120000 is about
     * 117 MB. Above that, the Host is asked to close the board.
     */
    private void getMeminfo(){
        if(!getIsMonkeyTest()){
            return;
        }
        ActivityManager activityManager = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        int[] tmpPidArray = new int[1];
        tmpPidArray[0] = pid;
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(tmpPidArray);

        int memSize = memoryInfo[0].getTotalPrivateDirty();
        if(memSize > 120000){
            NoteLog.debug("TuyaView","****in monkey, the memory is too large,we should go out*****");
            parentAct.onTuyaClosed();
        }
    }

    /**
     * Any exception is printed and treated as not a monkey run.
     */
    private boolean getIsMonkeyTest() {
        boolean isUserAMonkey = false;
        try{
            isUserAMonkey = ActivityManager.isUserAMonkey();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isUserAMonkey;
    }
    /**
     * Unlike clearAndReset and clearAll, this empties the cache without creating a new one.
     */
    public void clearHistory() {
        historyManager.clearCache();
    }
}
