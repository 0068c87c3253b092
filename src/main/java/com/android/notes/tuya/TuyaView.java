/*
 * A finger-drawing surface that keeps every finished stroke in an offscreen ARGB bitmap and paints
 * that bitmap first in onDraw. Touches take one of two paths. In eraser mode, or for any pen type
 * other than 2 and 3, onTouchEvent builds a smoothed Path that is previewed live and drawn into
 * the bitmap on release. For types 2 and 3 a GestureDetector drives SmudgeGestureListener, which
 * stamps a coloured, randomly rotated brush bitmap along each scroll. Each release snapshots the
 * bitmap into TuyaHistory for undo and redo. setParentActivity must run before any touch, because
 * touch handling calls the parent directly.
 */
package com.android.notes.tuya;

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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.notes.NotesApplication;
import com.android.notes.common.TuyaHistory;
import com.android.notes.utils.CanvasUtils;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NotesUtils;
import com.evmerel.widget.ui.R;

public class TuyaView extends FrameLayout {

    /**
     * Resolved from the application resources when the class loads. Used to fill the canvas on
     * reset and as the eraser's preview colour.
     */
    public static final int WHITE_COLOR = NotesApplication.getInstance().getResources().getColor(R.color.white);

    /**
     * Static, so all instances share it. getIconResId reads it to pick a brush icon, so
     * setPenWidth assigns it before choosing the icon.
     */
    public static int penWidth = 15;

    /**
     * Kept at half of eraserWidth by setErserPaintStrokeWidth. It sizes the outline circle that
     * onDraw draws at the last touch point while erasing.
     */
    private int eraserRadius = 10;
    private int eraserWidth = 20; // 擦除笔笔锋直径，初始化为原来的默认直径

    public TuyaParent parent;

    /**
     * The stroke in progress. It is null between strokes, and while null, startStroke,
     * smoothLineTo and endStroke do nothing and onDraw shows no preview.
     */
    private Path path;

    /**
     * The committed drawing. canvas draws into it, onDraw copies it to the screen, and TuyaHistory
     * snapshots and restores it.
     */
    private Bitmap canvasBitmap;
    private Canvas canvas;
    private Paint paint;
    private Paint eraserPaint;

    /**
     * The previous touch point. It is the control point for quadratic smoothing, the end point
     * endStroke joins, and the centre of the eraser circle.
     */
    private float lastX;
    private float lastY;
    private Context appContext;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;

    private Paint bitmapPaint;

    /**
     * Millisecond clock values cast to int. While moving, they limit the memory check to one call
     * per 3000 ms.
     */
    private int touchTime;
    private int lastMemCheckTime;
    private GestureDetector gestureDetector = null;
    private SmudgeGestureListener smudgeListener = null;
    /**
     * When true, touches take the path branch whatever the paint type, and onDraw previews with a
     * white stroke and an outline circle.
     */
    private boolean eraserMode = false;
    /**
     * Set by resetCanvas. In "edit" mode it makes the save button depend on the history state
     * instead of staying enabled.
     */
    private boolean isReset = false;
    /**
     * Becomes true once a stroke actually travels. On release it marks the drawing changed and is
     * cleared again.
     */
    private boolean hasMoved = false;
    /**
     * Whether the drawing was modified. It is also stored under the "isChangeTuya" preference by
     * onTouchEvent and resetCanvas.
     */
    private boolean changed = false;
    private MaskFilter maskFilter;
    private PathEffect smallDashEffect;
    private PathEffect largeDashEffect;
    private PathEffect circleDashEffect;
    PathEffect discreteEffect;
    PathEffect cornerEffect;
    private PathEffect composeEffect;

    /**
     * Brush type 0 to 6. Types 2 and 3 use stamp drawing; setPaintType turns any other value into
     * 2.
     */
    int paintType;
    private TuyaHistory tuyaHistory;

    /**
     * The context must be an Activity, because the cast reads the display metrics. The canvas is
     * sized to the whole display, not to the view. Order matters: screenWidth must be set before
     * createSmallPenPath reads it. The effects must exist before setPaintType applies them. The
     * history is sized from viewWidth and viewHeight, which initCanvas sets.
     */
    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        initCanvas(dm.widthPixels, dm.heightPixels);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Each PathDashPathEffect stamps its shape along the stroke every 5 or 15 pixels from
        // phase 0, and MORPH bends the shape to the path. The discrete effect adds small jitter,
        // and the corner effect rounds joints with radius 5.
        smallDashEffect = new PathDashPathEffect(createSmallPenPath(), 5, 0, PathDashPathEffect.Style.MORPH);
        largeDashEffect = new PathDashPathEffect(createLargePenPath(), 15, 0, PathDashPathEffect.Style.MORPH);
        circleDashEffect = new PathDashPathEffect(createCirclePath(), 5, 0, PathDashPathEffect.Style.MORPH);
        discreteEffect = new DiscretePathEffect(1.0f, 1.0f);
        cornerEffect = new CornerPathEffect(5);
        composeEffect = new ComposePathEffect(smallDashEffect, discreteEffect);
        // A missing or unknown stored type ends up as type 2 inside setPaintType.
        paintType = NotesUtils.getIntPref(context, "notes_tuya_pen_type");
        setPaintType(paintType);
        // The initial stamp brush is black with spacing 2 and no paint. setPenColor and
        // setPenWidth replace it later.
        smudgeListener = new SmudgeGestureListener(createPenBitmap(2131233101, Color.BLACK), 2, null);
        gestureDetector = new GestureDetector(context, smudgeListener);
        tuyaHistory = new TuyaHistory(viewWidth, viewHeight, appContext);
    }

    // Picks the brush icon drawable for a paint type and the current pen width
    private int getIconResId(int paintType) {
        switch (paintType) {
            case 0:
            case 1:
                return 2131233101;
            case 2:
                // The width bucket is penWidth / 2, or penWidth / 8 on displays at least 1440 px
                // wide, using integer division. For example, penWidth 15 gives 7 on a narrower
                // display but 1 on a wide one, and 1 falls to the default icon.
                int tempWidth = penWidth / 2;
                if (getResources().getDisplayMetrics().widthPixels >= 1440) {
                    tempWidth = penWidth / 8;
                }
                switch (tempWidth) {
                    case 2:
                        return 2131231627;
                    case 3:
                        return 2131231628;
                    case 4:
                        return 2131231629;
                    case 5:
                        return 2131231630;
                    case 6:
                        return 2131231631;
                    case 7:
                        return 2131231632;
                    case 8:
                        return 2131231633;
                    case 9:
                        return 2131231634;
                    case 10:
                        return 2131231635;
                    default:
                        return 2131231626;
                }
            case 3:
                // Type 3 divides by 5, or by 11 on wide displays. penWidth 15 gives bucket 3
                // normally and bucket 1 on a 1440 px display.
                int defaultWidth = penWidth / 5;
                if (getResources().getDisplayMetrics().widthPixels >= 1440) {
                    defaultWidth = penWidth / 11;
                }
                switch (defaultWidth) {
                    case 0:
                    case 1:
                        return 2131233096;
                    case 2:
                        return 2131233098;
                    case 3:
                        return 2131233099;
                    case 4:
                        return 2131233100;
                    case 5:
                        return 2131233101;
                    case 6:
                        return 2131233102;
                    case 7:
                        return 2131233103;
                    case 8:
                        return 2131233104;
                    case 9:
                        return 2131233105;
                    case 10:
                        return 2131233097;
                    default:
                        return 2131231626;
                }
            case 4:
            case 5:
            case 6:
                return 2131233101;
            // Unknown types use the same width-to-icon mapping as type 2.
            default:
                int tempWidth2 = penWidth / 2;
                if (getResources().getDisplayMetrics().widthPixels >= 1440) {
                    tempWidth2 = penWidth / 8;
                }
                switch (tempWidth2) {
                    case 2:
                        return 2131231627;
                    case 3:
                        return 2131231628;
                    case 4:
                        return 2131231629;
                    case 5:
                        return 2131231630;
                    case 6:
                        return 2131231631;
                    case 7:
                        return 2131231632;
                    case 8:
                        return 2131231633;
                    case 9:
                        return 2131231634;
                    case 10:
                        return 2131231635;
                    default:
                        return 2131231626;
                }
        }
    }

    /**
     * Turns scroll gestures into repeated bitmap stamps drawn straight into the committed canvas,
     * with no Path involved.
     */
    class SmudgeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private Bitmap brushBitmap = null;

        private Paint brushPaint = null;

        private int spacing;

        private int halfWidth;

        SmudgeGestureListener(Bitmap bitmap, int spacing, Paint paint) {
            setBrush(bitmap, spacing, paint);
        }

        /**
         * halfWidth offsets each stamp so that it sits around the touch point; the width is used
         * for both axes. A null paint draws the bitmap with default settings.
         */
        public void setBrush(Bitmap bitmap, int spacing, Paint paint) {
            brushBitmap = bitmap;
            this.spacing = spacing;
            halfWidth = bitmap.getWidth() / 2;
            brushPaint = paint;
        }

        /**
         * Starts a stroke with the same parent hooks and memory check as ACTION_DOWN in the path
         * branch.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            parent.prepareForDrawing();
            parent.onStrokeStart();
            getMeminfo();
            lastMemCheckTime = (int)System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Applies the same 3000 ms memory-check throttle as ACTION_MOVE in onTouchEvent.
            touchTime = (int)System.currentTimeMillis();
            if ((touchTime - lastMemCheckTime) > 3000) {
                getMeminfo();
                lastMemCheckTime = (int)System.currentTimeMillis();
            }
            hasMoved = true;
            float curX = e2.getX();
            float curY = e2.getY();
            // GestureDetector reports distance as previous minus current position, so (xShift,
            // yShift) is a unit vector pointing back toward the previous point. For a scroll of
            // (6, 8), distance is 10 and the shift is (0.6, 0.8). With spacing 2, each step moves
            // (1.2, 1.6), giving about five stamps, depending on float rounding at the end.
            float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
            float xShift = distanceX / distance;
            float yShift = distanceY / distance;

            float sumX = 0;
            float sumY = 0;

            // Stamp the rotated brush bitmap along the scrolled distance
            while (Math.abs(sumX) <= Math.abs(distanceX) && Math.abs(sumY) <= Math.abs(distanceY)) {

                sumX += spacing * xShift;
                sumY += spacing * yShift;

                float x = curX + sumX - halfWidth;
                float y = curY + sumY - halfWidth;

                canvas.save();
                // The clip keeps each stamp inside its unrotated bounds. Rotating by a random 0 to
                // 300 degrees about the stamp centre varies the texture. save and restore stop the
                // clip and rotation from carrying over to the next stamp.
                canvas.clipRect(x, y, x + brushBitmap.getWidth(), y + brushBitmap.getHeight());
                canvas.rotate((float) (Math.random() * 300), curX + sumX, curY + sumY);
                canvas.drawBitmap(brushBitmap, x, y, brushPaint);
                canvas.restore();
            }
            postInvalidate();
            return true;
        }
    }

    /**
     * Curves toward the midpoint between the previous and new points, using the previous point as
     * the control point, so the path trails half a segment behind the finger. From (0,0), a touch
     * at (10,20) adds a curve ending at (5,10); endStroke later joins the last point.
     */
    private void smoothLineTo(float cx, float cy) {
        if (path == null) {
            return;
        }
        path.quadTo(lastX, lastY, (cx + lastX) / 2, (cy + lastY) / 2);
        double distance = Math.sqrt((lastX - cx) * (lastX - cx) + (lastY - cy) * (lastY - cy));
        if (distance > 0) {
            hasMoved = true;
        }
        lastX = cx;
        lastY = cy;
    }

    private void startStroke(float x, float y) {
        if (path == null) {
            return;
        }
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Draws the finished path into the bitmap with the current paint. Nulling the path ends the
     * live preview in onDraw.
     */
    private void endStroke() {
        if (path == null || canvas == null || paint == null) {
            return;
        }
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        path = null;
    }

    /**
     * Asks the platform whether the UI is being driven by its monkey test tool. Any exception is
     * logged and treated as false.
     */
    private boolean getIsMonkeyTest() {
        boolean isMonkeyRunning = false;
        try {
            isMonkeyRunning = ActivityManager.isUserAMonkey();
        } catch (Exception e) {
            LogUtils.error("TuyaView", e.getMessage());
        }

        return isMonkeyRunning;
    }

    /**
     * Runs only during such test runs. It reads this process's private dirty memory, which
     * Debug.MemoryInfo reports in kilobytes, and logs a message above 120000.
     */
    private void getMeminfo() {
        if (!getIsMonkeyTest()) {
            return;
        }
        ActivityManager am = (ActivityManager) appContext.getSystemService(Activity.ACTIVITY_SERVICE);

        android.os.Debug.MemoryInfo[] memInfo;

        int pid = android.os.Process.myPid();
        memInfo = am.getProcessMemoryInfo(new int[] {
            pid
        });
        if (memInfo[0].getTotalPrivateDirty() > 120000) {
            LogUtils.info("TuyaView", "****in monkey, the memory is too large,we should go out*****");
        }
    }

    /**
     * Fills a mutable copy of the icon with the colour, then uses DST_OUT with the original to
     * remove colour wherever the icon is opaque. The stamp ends up coloured where the icon is
     * transparent.
     */
    private Bitmap createPenBitmap(int resource, int color) {
        Bitmap penBitmap = ((BitmapDrawable) getResources().getDrawable(resource, null)).getBitmap();
        Bitmap bmp = penBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas tempCanvas = new Canvas();
        CanvasUtils.setDrawMode(tempCanvas, 0);
        tempCanvas.setBitmap(bmp);
        Paint fillPaint = new Paint();
        fillPaint.setColor(color);
        tempCanvas.drawPaint(fillPaint);
        Paint cutoutPaint = new Paint();
        cutoutPaint.setFilterBitmap(true);
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tempCanvas.drawBitmap(penBitmap, 0, 0, cutoutPaint);
        return bmp;
    }
    
    /**
     * Allocates a fresh bitmap and canvas of the given size and a new stroke paint using penWidth
     * and the shared pen colour. Any path effect or mask filter set earlier is not carried into
     * this paint.
     */
    private void initCanvas(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // 不是第一次用画笔的就先把画板和画布置null
        if (null != canvasBitmap && !canvasBitmap.isRecycled()) {
            canvas = null;
            canvasBitmap = null;
        }

        canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);

        CanvasUtils.setDrawMode(canvas, 0);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penWidth);
        paint.setColor(CanvasUtils.penColor);
    }

    private void applyCircleBrush() {
        // ComposePathEffect runs the inner effect first, so the stroke is jittered before circles
        // are stamped along it.
        paint.setPathEffect(new ComposePathEffect(circleDashEffect, discreteEffect));
        paint.setMaskFilter(maskFilter);
    }

    private void applyLargeDashBrush() {
        paint.setPathEffect(new ComposePathEffect(new ComposePathEffect(largeDashEffect, cornerEffect), discreteEffect));
    }

    private void applySolidBrush() {
        // The extra 2 px matches the width setPenWidth gives type 0.
        paint.setStrokeWidth(penWidth + 2);
        paint.setMaskFilter(null);
    }

    private void applyMaskBrush() {
        paint.setMaskFilter(maskFilter);
    }

    private void applyClearMode() {
        // CLEAR makes the pixels a stroke covers transparent when it is drawn into the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void applyMaskFilterBrush() {
        paint.setMaskFilter(maskFilter);
    }

    /**
     * Builds a plain stroke paint with no path effect, mask filter or transfer mode, so
     * setPaintType reapplies its brush afterwards. In eraser mode the width comes from
     * eraserWidth, and a grey 3 px outline paint is created for the cursor circle.
     */
    private void resetPaint(int color) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (!eraserMode) {
            paint.setStrokeWidth(penWidth);
        } else {
            paint.setStrokeWidth(eraserWidth);
            eraserPaint = new Paint();
            eraserPaint.setColor(Color.parseColor("#D7D7D7"));
            eraserPaint.setStrokeWidth(3);
            eraserPaint.setAntiAlias(true);
            eraserPaint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(color);
    }

    private void applyComposeBrush() {
        paint.setPathEffect(composeEffect);
    }

    private void applyShadowBrush() {
        paint.setMaskFilter(maskFilter);
    }

    private Path createCirclePath() {
        Path p = new Path();
        p.addCircle(0, 0, 25, Path.Direction.CW);
        return p;
    }

    private Path createLargePenPath() {
        Path p = new Path();
        p.addCircle(0, 0, 30, Path.Direction.CW);
        p.addOval(new android.graphics.RectF(-10, 30, 10, -30), Path.Direction.CW);
        return p;
    }

    private Path createSmallPenPath() {
        Path p = new Path();
        // The larger stamp is used only when the screen is exactly 1440 px wide.
        if (1440 == screenWidth) {
            p.addCircle(0, 0, 5, Path.Direction.CW);
            p.addOval(new RectF(-4, 6, 4, -6), Path.Direction.CW);
        } else {
            p.addCircle(0, 0, 2, Path.Direction.CW);
            p.addOval(new RectF(-2, 4, 2, -4), Path.Direction.CW);
        }
        return p;
    }

    /**
     * initCanvas would replace the paint, so the current brush is saved and put back. The history
     * is rebuilt at the new size, which drops all undo and redo steps.
     */
    private void resize(int width, int height) {
        Paint brushPaint = paint;
        initCanvas(width, height);
        paint = brushPaint;
        tuyaHistory.recycle();
        tuyaHistory = new TuyaHistory(width, height, appContext);
    }

    /**
     * Drops all history steps and the current path but leaves the bitmap pixels untouched.
     */
    public void clearCanvas() {
        tuyaHistory.recycle();
        tuyaHistory = new TuyaHistory(viewWidth, viewHeight, appContext);
        if (null != path) {
            path.reset();
        }
        changed = false;
    }

    /**
     * Save and redo follow the redo stack first. With redo steps pending, both are enabled.
     * Otherwise redo is off, and save depends on the mode, isReset and canSave. The undo check
     * runs second and can override save: with no undo steps and an empty history, save is off
     * unless the mode is "edit" and the canvas was not reset.
     */
    public void updateControls() {
        if (tuyaHistory.isRedoEmpty()) {
            if (parent.getMode().equals("edit")) {
                if (isReset) {
                    if (tuyaHistory.canSave()) {
                        parent.setSaveEnabled(true);
                    } else {
                        parent.setSaveEnabled(false);
                    }
                } else {
                    parent.setSaveEnabled(true);
                }
            } else {
                if (tuyaHistory.canSave()) {
                    parent.setSaveEnabled(true);
                } else {
                    parent.setSaveEnabled(false);
                }
            }
            parent.setRedoEnabled(false);
        } else {
            parent.setRedoEnabled(true);
            parent.setSaveEnabled(true);
        }
        if (tuyaHistory.isUndoEmpty()) {
            if (tuyaHistory.isEmpty()) {
                if (parent.getMode().equals("edit")) {
                    if (isReset) {
                        parent.setSaveEnabled(false);
                    } else {
                        parent.setSaveEnabled(true);
                    }
                } else {
                    parent.setSaveEnabled(false);
                }
            } else {
                parent.setSaveEnabled(true);
            }
            parent.setUndoEnabled(false);
        } else {
            parent.setUndoEnabled(true);
        }
    }

    public void clearBitmap() {
        // Clears the pixels to transparent without recording a history step.
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * The current bitmap becomes the history base and its first step, and a new empty path is
     * created so a stroke in progress restarts.
     */
    public void clearAndReload() {
        path = new Path();
        tuyaHistory.setBaseBitmap(canvasBitmap);
        tuyaHistory.saveStep(canvasBitmap);
        updateControls();
        invalidate();
    }

    public void setPenColor(int paintTypeTemp, int color) {
        // Updates the shared colour that later paints and stamp brushes start from.
        CanvasUtils.penColor = color;
        paint.setColor(color);

        Bitmap bitmap = createPenBitmap(getIconResId(paintTypeTemp), color);
        // Stamp spacing is half the brush bitmap width, or one eighth for type 3. A 48 px bitmap
        // gives 24, or 6 for type 3.
        int spacing = bitmap.getWidth() / 2;
        if (paintTypeTemp == 3) {
            spacing = bitmap.getWidth() / 8;
        }
        smudgeListener.setBrush(bitmap, spacing, null);
    }

    public void setPenWidth(int paintTypeTemp, int width) {
        // Assigned first so that getIconResId below picks the icon for the new width.
        penWidth = width;
        if (paintTypeTemp == 0) {
            paint.setStrokeWidth(width + 2);
        } else {
            paint.setStrokeWidth(width);
        }
        Bitmap bitmap = createPenBitmap(getIconResId(paintTypeTemp), CanvasUtils.penColor);
        int spacing = bitmap.getWidth() / 2;
        if (paintTypeTemp == 3) {
            spacing = bitmap.getWidth() / 8;
        }
        smudgeListener.setBrush(bitmap, spacing, null);
    }

    public void redo() {
        if (!tuyaHistory.isRedoEmpty()) {
            // The history writes the restored state into canvasBitmap, so only a redraw is needed
            // afterwards.
            tuyaHistory.redo(canvasBitmap);
            postInvalidate();
        }
    }

    /**
     * Copies the drawable's pixels into the canvas bitmap, shifted by the offsets; drawables that
     * are not BitmapDrawable are ignored. With top offset 10, rows are written from row 11, and
     * the height is capped so they fit. With a negative top offset, the source is read from row
     * -offset + 1. A negative bottom offset shortens how many source rows are read.
     */
    public void updateBitmap(Drawable originalDrawable, int paddingTopOffset, int paddingBottomOffset) {
        LogUtils.info("TuyaView", "updateBitmap paddingTopOffset=" + paddingTopOffset + ", paddingBottomOffset=" + paddingBottomOffset);
        if (originalDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) originalDrawable).getBitmap();

            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            int canvasWidth = bitmap.getWidth();
            int canvasHeight = bitmap.getHeight();
            if (paddingTopOffset > 0) {// 图片错位向下偏
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvasBitmap.setPixel(0, 0, Color.TRANSPARENT);
                canvasBitmap.setPixels(pixels, 0, canvasWidth, 0, paddingTopOffset + 1, canvasWidth,
                        Math.max(Math.min(canvasHeight, canvasBitmap.getHeight() - paddingTopOffset - 1), 0));
                canvas.setBitmap(canvasBitmap);
            } else if (paddingTopOffset < 0) {// 图片错位向上偏

                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, -paddingTopOffset + 1, bitmap.getWidth(), bitmap.getHeight()
                    + paddingTopOffset - 1);
                canvasBitmap.setPixel(0, 0, Color.TRANSPARENT);
                canvasBitmap.setPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight + paddingTopOffset);
                canvas.setBitmap(canvasBitmap);
            } else if (paddingBottomOffset > 0) {// 图片错位向上偏
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvasBitmap.setPixel(0, 0, Color.TRANSPARENT);
                canvasBitmap.setPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
                canvas.setBitmap(canvasBitmap);

            } else if (paddingBottomOffset < 0) {// 图片错位向下偏

                int normalBitmapOffset = Math.max(bitmap.getHeight() + paddingBottomOffset, 0);
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), normalBitmapOffset);
                canvasBitmap.setPixel(0, 0, Color.TRANSPARENT);
                canvasBitmap.setPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
                canvas.setBitmap(canvasBitmap);
            } else {
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvasBitmap.setPixel(0, 0, Color.TRANSPARENT);
                canvasBitmap.setPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
                canvas.setBitmap(canvasBitmap);
            }
            invalidate();
        }
    }

    /**
     * The limit is applied by TuyaHistory.
     */
    public void setMaxSteps(int steps) {
        tuyaHistory.setMaxSteps(steps);
    }

    public void resetCanvas() {
        // The change flag is stored before the canvas is wiped.
        NotesUtils.saveBoolean(appContext, "isChangeTuya", changed);
        // Fills with opaque white rather than transparency, then starts a new history with save
        // disabled.
        canvasBitmap.eraseColor(WHITE_COLOR);
        canvas.setBitmap(canvasBitmap);
        tuyaHistory.recycle();
        tuyaHistory = new TuyaHistory(viewWidth, viewHeight, appContext);
        parent.setSaveEnabled(false);
        isReset = true;
        invalidate();
    }

    /**
     * Frees the history's resources. Any later call that uses tuyaHistory relies on how
     * TuyaHistory handles recycling.
     */
    public void release() {
        tuyaHistory.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        CanvasUtils.setDrawMode(canvas, 0);
        canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        if (path != null) {
            if (!eraserMode) {
                canvas.drawPath(path, paint);
            } else {
                resetPaint(WHITE_COLOR);
                canvas.drawPath(path, paint);
                canvas.drawCircle(lastX, lastY, eraserRadius, eraserPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The path branch handles the eraser and every pen type except 2 and 3; those two go to
        // the gesture detector. Both branches always return true, so the view keeps receiving the
        // rest of each gesture.
        if (eraserMode || paintType != 2 && paintType != 3) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastMemCheckTime = (int)System.currentTimeMillis();
                    parent.prepareForDrawing();
                    parent.onStrokeStart();
                    // A new Path per stroke. endStroke nulls it on release.
                    path = new Path();
                    startStroke(x, y);
                    getMeminfo();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    smoothLineTo(x, y);
                    touchTime = (int)System.currentTimeMillis();
                    if ((touchTime - lastMemCheckTime) > 3000) {
                        getMeminfo();
                        lastMemCheckTime = (int)System.currentTimeMillis();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    invalidate();
                    break;
                default:
                    break;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                parent.setSaveEnabled(true);
                parent.setRedoEnabled(true);
                // A snapshot is saved on every release, even without movement. The change flag and
                // control refresh happen only when the stroke moved.
                tuyaHistory.saveStep(canvasBitmap);
                if (hasMoved) {
                    changed = true;
                    NotesUtils.saveBoolean(appContext, "isChangeTuya", true);
                    hasMoved = false;
                    updateControls();
                }
            }
        } else {
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                parent.setSaveEnabled(true);
                parent.setRedoEnabled(true);
                tuyaHistory.saveStep(canvasBitmap);
                if (hasMoved) {
                    changed = true;
                    NotesUtils.saveBoolean(appContext, "isChangeTuya", true);
                    hasMoved = false;
                    updateControls();
                }
            }
        }
        return true;
    }

    /**
     * Grows the canvas if needed, never shrinks it, and copies the bitmap into the top-left
     * corner. A 1080x2000 canvas given a 1200x1500 bitmap is resized to 1200x2000 first, and that
     * resize clears the history before the new step is saved.
     */
    public void setBitmap(Bitmap newBitmap) {
        int bitmapWidth = newBitmap.getWidth();
        int bitmapHeight = newBitmap.getHeight();
        if (bitmapWidth > canvasBitmap.getWidth() || bitmapHeight > canvasBitmap.getHeight()) {
            resize(Math.max(bitmapWidth, canvasBitmap.getWidth()), Math.max(bitmapHeight, canvasBitmap.getHeight()));
        }

        int[] pixels = new int[bitmapWidth * bitmapHeight];
        newBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        canvasBitmap.setPixel(0, 0, Color.TRANSPARENT);
        canvasBitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        canvas.setBitmap(canvasBitmap);
        tuyaHistory.saveStep(canvasBitmap);
        updateControls();
        invalidate();
    }

    public void setChange(boolean isChanged) {
        changed = isChanged;
    }

    /**
     * Passing false only clears the flag; the pen paint is rebuilt by setPaintType.
     */
    public void setEarserPaint(boolean isEraser) {
        eraserMode = isEraser;
        if (isEraser) {
            applyClearMode();
        }
    }

    /**
     * A width of 20 gives an eraser radius of 10. A new path is started at the screen centre so
     * onDraw immediately previews the eraser circle there.
     */
    public void setErserPaintStrokeWidth(int width) {
        eraserWidth = width; // 擦除笔直径
        eraserRadius = eraserWidth / 2; // 擦除笔半径
        paint.setStrokeWidth(width);
        lastX = DisplayHelper.getInstance().getScreenWidth() / 2f;
        lastY = DisplayHelper.getInstance().getScreenHeight() / 2f;
        path = new Path(); // 当设定好擦除笔宽度之后重新生成一个path对象
        TuyaView.this.startStroke(lastX, lastY);
        TuyaView.this.postInvalidate();
        LogUtils.info("TuyaView", "setErserPaintStrokeWidth mErserWidth=" + eraserWidth);
    }

    /**
     * Stored so that brush types 1, 3, 5 and 6 pick it up when setPaintType applies them.
     */
    public void setPaintMaskFilter(MaskFilter maskfilter) {
        this.maskFilter = maskfilter;
        paint.setMaskFilter(maskfilter);
    }

    public void setPaintType(int type) {
        this.paintType = type;
        // Cleared before resetPaint so the new paint uses the pen width rather than the eraser
        // width.
        eraserMode = false;
        resetPaint(CanvasUtils.penColor);
        switch (type) {
            case 0:
                applySolidBrush();
                break;
            case 1:
                applyMaskFilterBrush();
                break;
            case 2:
                applyComposeBrush();
                break;
            case 3:
                applyShadowBrush();
                break;
            case 4:
                applyLargeDashBrush();
                break;
            case 5:
                applyCircleBrush();
                break;
            case 6:
                applyMaskBrush();
                break;
            default:
                this.paintType = 2;
                applyComposeBrush();
        }
        eraserMode = false;
    }

    /**
     * Undo and redo start disabled until the first history change calls updateControls.
     */
    public void setParentActivity(TuyaParent parent) {
        this.parent = parent;
        parent.setRedoEnabled(false);
        this.parent.setUndoEnabled(false);
    }

    public boolean isChanged() {
        return changed;
    }

    public void undo() {
        if (!tuyaHistory.isUndoEmpty()) {
            tuyaHistory.undo(canvasBitmap);
            postInvalidate();
        }
    }
}
