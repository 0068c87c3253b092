/*
 * Draws the bitmaps for the EmptyNotesImageSpan objects in a TextView's text onto a canvas, and
 * loads missing ones in the background. drawImageSpans walks the span list, which is cached until
 * the text changes, and keeps the spans inside the preload rect. For each one it looks up a bitmap
 * in BitmapCacheHelper and then in the half-bitmap cache, and draws it scaled to the span; a span
 * with no bitmap gets a rounded placeholder and a load request instead. Requests go to a
 * RequestHandler on a HandlerThread, which rechecks visibility and starts a BitmapLoadTask on
 * BitmapCacheHelper's pool. The task decodes, scales and transforms the image under the lookup
 * key, then invalidates the container so the next draw runs.
 */
package com.android.notes.insertbmpplus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * textview中显示图片的时候，这个类来帮助TextView进行图片的绘制
 * 
 */

public class DynamicImageHelper implements TextWatcher {

    private static final String TAG = "DynamicImageHelper";

    /**
     * Set to true by the constructor; when false, drawImageSpans decodes on the drawing thread
     * instead of queueing a request.
     */
    private boolean asyncLoad;

    /**
     * Created on the first sendLoadRequest, so it stays null until some span needs loading;
     * workerHandler is bound to its looper.
     */
    private HandlerThread handlerThread;

    private Handler workerHandler;

    private Context context;

    private TextView textView;

    private ViewGroup container;

    /**
     * Static and overwritten by every constructor, so all instances share one directory;
     * loadBitmap prefixes each file name with it.
     */
    private static String imageDir;

    // 超长图切成上下两半后的内存缓存
    private HalfBitmapCache imageMemoryCache;

    /**
     * Last span array read from the text; getImageSpans returns it without re-querying while
     * spansCached is true.
     */
    private EmptyNotesImageSpan[] imageSpans;

    private Paint framePaint;

    /**
     * Fill for the placeholder rectangle; its color is replaced with the span's own color before
     * each placeholder is drawn.
     */
    private Paint editPaint;

    /**
     * Anti-aliased and filtered paint used for every bitmap draw; its alpha is set by
     * setBitmapAlpha.
     */
    private Paint bitmapPaint;

    private Rect visibleRect;

    /**
     * Horizontal shift added to each span's left edge when drawing; setOffset replaces it,
     * discarding the RTL extra added in the constructor.
     */
    private int startPadding;

    private static final int padding = StaticUtils.dipToPx(NotesApplication.getInstance(), 12);
    /**
     * Handed to RequestHandler, whose tasks use it to round and cache freshly decoded bitmaps.
     */
    private BitmapTransformer bitmapTransformer;

    public DynamicImageHelper(ViewGroup container, TextView textView, Context context) {
        this.imageMemoryCache = HalfBitmapCache.getInstance();

        this.context = context.getApplicationContext();
        pathManager = FileUtils2.getInstance(this.context);
        DynamicImageHelper.imageDir = pathManager.getPicturePath(".vivoNotes");
        this.textView = textView;
        // Registering as watcher makes every edit call onTextChanged, which drops the cached span
        // list.
        this.textView.addTextChangedListener(this);
        framePaint = new Paint();
        editPaint = new Paint();
        this.asyncLoad = true;
        visibleRect = new Rect();
        // Forces the first getImageSpans call to query the text.
        spansCached = false;

        this.container = container;
        this.startPadding = getResources().getDimensionPixelSize(R.dimen.page_padding_start_end);
        // In right-to-left layouts the start padding gets 2dp more than the dimension resource.
        if (StaticUtils.isRtlLayout()) {
            startPadding += StaticUtils.dipToPx(this.context, 2);
        }
        framePaint.setColor(getResources().getColor(R.color.photo_frame_color));
        framePaint.setStrokeWidth(1.0f);
        editPaint.setColor(getResources().getColor(R.color.edit_photo_color));
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        StaticUtils.computeLayoutSizes(DynamicImageHelper.this.context);
        bitmapTransformer = new BitmapTransformer();
    }

    /**
     * Passing false makes the next getImageSpans re-query the text; passing true makes it return
     * the held array as is, which is null if no query has run yet.
     */
    public void setSpansCached(boolean cached) {
        this.spansCached = cached;
    }

    /**
     * 把rect的坐标转化成TextView坐标系里的rect 注意TextView坐标系是自身左上角，跟容器坐标系差了自身的paddingTop.
     * 
     * @param rect
     */
    private Rect toTextRect(Rect rect) {
        if (textView == null)
            return new Rect();
        // Shifts only the vertical edges by the TextView's top plus its top padding, giving
        // container coordinates. Example: top 40, paddingTop 10 and span top 100 give 150.
        return new Rect(rect.left, (textView.getPaddingTop() + textView.getTop()) + rect.top,
                rect.right, (textView.getPaddingTop() + textView.getTop()) + rect.bottom);
    }

    /**
     * True while imageSpans is taken as current; onTextChanged clears it, and getImageSpans sets
     * it even after a failed query, so a failure is not retried until the text changes.
     */
    private boolean spansCached;

    /**
     * 拿到当前text里面所有的EmptyNotesImageSpan
     * 
     * @return 拿到的EmptyNotesImageSpan
     */
    private EmptyNotesImageSpan[] getImageSpans() {
        if (spansCached) {
            return imageSpans;
        }
        EmptyNotesImageSpan[] emptySpans = null;
        // For text that is not Spannable nothing is queried and this call returns null.
        if (textView.getText() instanceof Spannable) {
            Spannable spanText = (Spannable) (textView.getText());
            try {
                imageSpans = spanText.getSpans(0, spanText.length(), EmptyNotesImageSpan.class);
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "", e);
            }
            emptySpans = imageSpans;
        }
        spansCached = true;
        if (emptySpans == null) {
            NoteLog.error(TAG, "mImageSpans == null");
        }
        return emptySpans;
    }

    /**
     * 当前窗口矩形坐标系，这个是相对的只是坐标系的大小一样，以下两个方法均是
     */
    private Rect getVisibleRect() {
        // Window of the container's scroll position in container coordinates. Example: scrollY
        // 500, height 1000 and width 720 give (0, 500, 720, 1500).
        int top = container.getScrollY();
        int right = container.getWidth();
        int bottom = container.getScrollY() + container.getHeight();
        return new Rect(0, top, right, bottom);
    }

    /**
     * 预加载区域矩形，含当前屏宽、从当前scrollY往上半屏到当前scrollY加一屏部分
     */
    private Rect getPreloadRect() {
        // Extends the range upward by half a screen, stopping at 0.
        // With height 1000, scrollY 300 gives top 0, while scrollY 800 gives top 300.
        int top = container.getScrollY();
        int height = container.getHeight();
        int limit = height / 2;
        top = Math.max(top - limit, 0);
        // The bottom matches getVisibleRect, so preloading reaches only upward, never below the
        // screen.
        int bottom = container.getScrollY() + container.getHeight();
        // Returns a new rect on each call, so callers on different threads never share it.
        return new Rect(0, top, container.getWidth(), bottom);
    }

    /**
     * Path helper the constructor uses to resolve imageDir.
     */
    private FileUtils2 pathManager;

    /**
     * 从磁盘加载并裁剪图片
     * 
     * @param context
     * @param path
     * @param span
     */
    private static Bitmap loadBitmap(Context context, String path, EmptyNotesImageSpan span) {

        // Small long shots are fitted to the span's frame; others are compressed to the span
        // width. Static so BitmapLoadTask can call it off the UI thread; callers null-check the
        // result.
        Bitmap bitmap;
        if (span.isSmallLongShot()) {
            bitmap = StaticUtils.scaleBitmapToFrame(span, DynamicImageHelper.imageDir + "/" + path);
        } else {
            int targetWidth = span.getWidth();
            bitmap = StaticUtils.compressBitmap(context, DynamicImageHelper.imageDir + "/" + path, targetWidth);
        }
        return bitmap;
    }

    /**
     * 令加载线程加载并执行transform，之后回调invalidate刷新界面
     * 
     * @param path
     * @param span
     */
    private void sendLoadRequest(String path, EmptyNotesImageSpan span) {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("request thread");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            // Every load request is handled on this thread, in queue order.
            workerHandler = new RequestHandler(this.context, looper, this);
        }

        LoadRequest loadRequest = new LoadRequest();
        loadRequest.path = path;
        loadRequest.span = span;

        Message praContain = workerHandler.obtainMessage();
        praContain.obj = loadRequest;
        // A zero delay puts the request at the back of the worker queue, behind requests already
        // sent.
        workerHandler.sendMessageDelayed(praContain, 0);
    }

    /**
     * span是否处在预加载范围内，送去加载线程前再判断一次
     * 
     * @param span
     */
    private synchronized boolean isSpanVisible(EmptyNotesImageSpan span) {
        // Uses the preload rect, which also accepts spans up to half a screen above the visible
        // area.
        return isSpanInRange(span, true);

    }

    /**
     * span是否处在显示范围内，先加上垂直偏移计算bounds
     * 
     * @param span
     * @param preload
     */
    private synchronized boolean isSpanInRange(EmptyNotesImageSpan span, boolean preload) {
        // Returns false for a null span, null bounds, a null span list, or a span no longer in the
        // current list, since membership is checked by identity.
        if (span == null) {
            return false;
        }
        Rect bounds = span.getBounds2();
        if (bounds == null) {
            return false;
        }
        int verticalOffset = span.getVerticalOffset();
        // The offset is applied to a copy, so the span's own bounds stay unchanged.
        if (verticalOffset != 0) {
            bounds = new Rect(bounds.left, bounds.top + verticalOffset, bounds.right, bounds.bottom
                    + verticalOffset);
        }
        EmptyNotesImageSpan[] imageSpans = getImageSpans();
        if (imageSpans == null) {
            return false;
        }
        if (imageSpans.length > 0) {
            for (EmptyNotesImageSpan emptySpan : imageSpans) {
                if (emptySpan == span) {
                    // Rect.intersect shrinks only the newly built rect to the overlap.
                    return preload ? getPreloadRect()
                            .intersect(toTextRect(bounds)) : getVisibleRect().intersect(
                            toTextRect(bounds));
                }
            }
        }
        return false;
    }

    /**
     * For each span in the preload rect, draws its bitmap if one is ready; otherwise draws a
     * placeholder and asks for a load.
     */
    public void drawImageSpans(Canvas canvas) {
        EmptyNotesImageSpan[] imageSpans = getImageSpans();
        if (imageSpans == null)
            return;
        if (imageSpans.length > 0) {
            for (EmptyNotesImageSpan span : imageSpans) {
                span.setChecked(false);
                if (isSpanVisible(span)) {
                    String srcPath = span.getFileName();
                    int dstWidth = span.getWidth();

                    /**
                     * 从缓存中读取预处理过的图，短超长取完整的预处理图,长超长取上下两半的预处理图。如果此尝试失败就自行读取并处理
                     */
                    Bitmap dstBitmap = BitmapCacheHelper.getInstance(context).getBitmap(
                            srcPath);
                    if (span.isSmallLongShot() && dstBitmap == null) {
                        dstBitmap = BitmapCacheHelper.getInstance(context).getBitmap(
                                srcPath + StaticUtils.longSuffix);
                    }
                    // 只有从BitmapCacheHelper取到的整图才需要再切开缓存
                    boolean fromWholeCache = dstBitmap != null;
                    if (dstBitmap == null) {
                        // Both halves must be present. An above half without a below half is
                        // dropped so a later split can rebuild both, and when both exist dstBitmap
                        // ends up holding the below half.
                        dstBitmap = imageMemoryCache.getBitmap(srcPath + StaticUtils.aboveSuffix);
                        if (dstBitmap != null) {
                            dstBitmap = imageMemoryCache
                                    .getBitmap(srcPath + StaticUtils.belowSuffix);
                            if (dstBitmap == null) {
                                imageMemoryCache.removeBitmap(srcPath + StaticUtils.aboveSuffix);
                            }
                        }
                    }

                    // Span edges in container coordinates, moved by the offset from setOffset.
                    int top = toTextRect(span.getBounds2()).top + offsetY;
                    int bottom = toTextRect(span.getBounds2()).bottom + offsetY;
                    /**
                     * 当上述缓存中都无法找到的时候，如果未开启异步加载，就直接调用loadBitmap同步加载图片
                     */
                    if (!asyncLoad && (dstBitmap == null || dstBitmap.isRecycled())) {
                        dstBitmap = loadBitmap(context, srcPath, span);
                    }

                    // Only a usable bitmap on a visible span is drawn; the continue skips the
                    // placeholder and the load request.
                    if (span.isVisible() && !(dstBitmap == null || dstBitmap.isRecycled()) && !span.isChecked()) {

                        Rect bounds = span.getDrawable().getBounds();
                        // Example: span width 600 over a 300-pixel bitmap gives xScale 2.0.
                        float xScale = 1.0f * dstWidth / dstBitmap.getWidth();
                        float yScale = 1.0f * span.getHeight() / dstBitmap.getHeight();
                        canvas.clipRect(getVisibleRect()); // 矩形裁剪。只用画这个矩形区域内的图，区域外的优化掉
                        int verticalOffset = span.getVerticalOffset();
                        // Centers the drawable's height in the span's top..bottom range, then adds
                        // the vertical offset. Example: top 200, bottom 600, bounds.bottom 300
                        // give 250.
                        int drawTop = (bottom - top - bounds.bottom) / 2 + top + verticalOffset;
                        Matrix matrix = new Matrix();
                        if (span.isSmallLongShot()) {
                            // 因为短超长的cache图片已经是目标的尺寸和位置了，不需要缩放平移
                            matrix.postScale(1.0f, 1.0f);
                        } else if (span.isOverflowed()) {
                            // 超宽图片但非短超长图片，位置已经缩小到屏幕内，但大小还没有缩
                            matrix.postScale(xScale, yScale);
                        } else {
                            // 按宽度等比缩放
                            matrix.postScale(xScale, xScale);
                        }

                        // Applied after scaling, so the translation is in canvas pixels and is not
                        // scaled.
                        matrix.postTranslate(startPadding + span.getBounds2().left, drawTop);// 平移到span的位置
                        // The split stores two halves and removes the whole bitmap from
                        // BitmapCacheHelper, so later passes find the halves and fromWholeCache is
                        // false.
                        if (fromWholeCache && bounds.height() >= StaticUtils.longShotLimitSmall) {
                            // 如果是超长图就切开缓存
                            splitAndCache(dstBitmap, srcPath);
                        }
                        /**
                         * 从切开后的源文件去找图片，每一屏的时候把图片绘制到当前画布上
                         * 
                         */
                        if (bounds.height() >= StaticUtils.longShotLimitSmall) {
                            // Nothing is drawn when the visible rect lies wholly above or below
                            // the span.
                            if (!(getVisibleRect().top > bottom || getVisibleRect().bottom < top)) {
                                // The midpoint is bottom minus half the height. Example: span
                                // 1000..5000 gives a midpoint of 3000, and a visible range of
                                // 500..1500 draws only the above half.
                                if (getVisibleRect().bottom <= (bottom - (bounds.height() / 2))) {
                                    NoteLog.verboseIfEnabled(TAG,
                                            "bottom <= bottom - halfHeight  " + srcPath);
                                    matrix.postTranslate(bounds.left, 0);
                                    canvas.drawBitmap(
                                            imageMemoryCache.getBitmap(srcPath
                                                    + StaticUtils.aboveSuffix), matrix,
                                            bitmapPaint);

                                } else if ((getVisibleRect().top < bottom - (bounds.height() / 2))
                                        && (getVisibleRect().bottom > bottom - (bounds.height() / 2))) {
                                    NoteLog.verboseIfEnabled(
                                            TAG,
                                            "top < bottom - halfHeight && bottom >  bottom - halfHeight  "
                                                    + srcPath);
                                    canvas.drawBitmap(
                                            imageMemoryCache.getBitmap(srcPath
                                                    + StaticUtils.aboveSuffix), matrix,
                                            bitmapPaint);

                                    // Moves the below half down by half the image height less 2
                                    // pixels, so the two halves overlap slightly at the seam.
                                    matrix.postTranslate(0, bounds.height() / 2.0f - 2);
                                    canvas.drawBitmap(
                                            imageMemoryCache.getBitmap(srcPath
                                                    + StaticUtils.belowSuffix), matrix,
                                            bitmapPaint);
                                } else if (getVisibleRect().top >= bottom - (bounds.height() / 2)) {
                                    NoteLog.verboseIfEnabled(TAG,
                                            "top >=  bottom - halfHeight  " + srcPath);
                                    matrix.postTranslate(0, bounds.height() / 2.0f - 2);
                                    canvas.drawBitmap(
                                            imageMemoryCache.getBitmap(srcPath
                                                    + StaticUtils.belowSuffix), matrix,
                                            bitmapPaint);

                                }

                            } else {
                                NoteLog.verboseIfEnabled(TAG,
                                        "top > bottom || bottom < top  " + srcPath);
                            }
                        } else {
                            // Bitmaps shorter than longShotLimitSmall are drawn whole.
                            canvas.drawBitmap(dstBitmap, matrix, bitmapPaint);
                        }
                        span.setChecked(false);
                        continue;
                    }

                    if (!hideFrame) {
                        editPaint.setColor(span.getColor());
                        // Radius scales with the span width. Example: a default radius of 10, span
                        // width 540 and default width 1080 give 5.
                        float defaultRadius = BitmapTransformer.defaultRadius
                                * span.getWidth()
                                / StaticUtils.getDefaultWidth(span.getFileName());
                        if (!span.isChecked()) {
                            canvas.drawRoundRect(new RectF(startPadding + span.getBounds2().left, top, span.getBounds2().right
                                    + startPadding, top + span.getBounds2().height()), defaultRadius, defaultRadius, editPaint);
                        }
                    }
                    // Flagged spans get no load request; setChecked(true) marks the span as
                    // requested during this pass.
                    if (span.isVisible() && !span.isFlagged()) {

                        if (asyncLoad) {
                            span.setChecked(true);
                            sendLoadRequest(srcPath, span);
                        } else { // 同步加载
                            span.setChecked(true);
                            loadBitmap(context, srcPath, span);
                        }
                    }

                }// span in visual range
            }// for spans
        }// spans>0
    }

    /**
     * 切图的方法，把整张图分成上下两半，分别进行裁剪成大小相同的两张图片，接着存到内存缓存库里，并从BitmapCacheHelper中移除原图
     * 
     * @param srcBitmap
     *            切割之前的大图
     * @param srcPath
     *            选取图片的文件名
     */
    private boolean splitAndCache(Bitmap srcBitmap, String srcPath) {
        if (srcBitmap == null) {
            return false;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight() / 2;
        Bitmap aboveBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height);
        Bitmap belowBitmap = Bitmap.createBitmap(srcBitmap, 0, height, width, height);
        imageMemoryCache.onBitmapLoaded(srcPath + StaticUtils.aboveSuffix, aboveBitmap);
        imageMemoryCache.onBitmapLoaded(srcPath + StaticUtils.belowSuffix, belowBitmap);
        if (aboveBitmap != null) {
            NoteLog.verboseIfEnabled(TAG, "aboveBitmap bitmap : size=" + aboveBitmap.getByteCount()
                    / 1024 + "KB  |  width is= " + aboveBitmap.getWidth() + "  |  height is="
                    + aboveBitmap.getHeight());
        }

        if (belowBitmap != null) {
            NoteLog.verboseIfEnabled(TAG, "belowBitmap bitmap : size=" + belowBitmap.getByteCount()
                    / 1024 + "KB  |  width is= " + belowBitmap.getWidth() + "  |  height is="
                    + belowBitmap.getHeight());
        }
        // Removing the whole bitmap keeps only the halves in memory.
        BitmapCacheHelper.getInstance(context).removeBitmap(srcPath);
        return true;
    }

    public void setAsyncLoad(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
    }

    /**
     * HandlerThread.quit ends the looper, and requests still queued are dropped.
     */
    public void release() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Carries the file name and target span from the UI thread to the worker.
     */
    private static class LoadRequest {
        String path;

        EmptyNotesImageSpan span;
    }

    /**
     * Task output; bitmap stays null when the span was skipped.
     */
    private static class LoadResult {
        Bitmap bitmap;

        EmptyNotesImageSpan span;
    }

    /**
     * 当TextView里的文字变化后，清楚缓存的所有EmptyNotesImageSpan
     * 
     * @param s
     * @param start
     * @param lengthBefore
     * @param lengthAfter
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        NoteLog.verboseIfEnabled(TAG, "onTextChanged()..");
        spansCached = false;
        container.postInvalidate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        // Ignored
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignored
    }

    /**
     * Falls back to the application's resources when no context is held.
     */
    public Resources getResources() {
        if (context != null) {
            return context.getResources();
        } else {
            NoteLog.error(TAG, "getResources : mContext==null");
            return NotesApplication.getInstance().getApplicationContext().getResources();

        }
    }

    /**
     * Maps t from 0..1 onto 0..255. Example: 0.5 gives (int) 127.5, which is 127.
     */
    public void setBitmapAlpha(float t) {
        bitmapPaint.setAlpha((int) (255 * t));
        container.invalidate();
    }

    /**
     * Handles load messages on the HandlerThread; tasks read pendingPaths and transformer through
     * it.
     */
    private static class RequestHandler extends Handler {
        Context mContext;

        Set<CharSequence> pendingPaths;

        DynamicImageHelper helper;

        BitmapTransformer transformer;

        private RequestHandler(Context context, Looper looper, DynamicImageHelper helper) {
            super(looper);
            this.mContext = context;
            this.helper = helper;
            // Synchronized because tasks on pool threads add and remove paths at the same time.
            pendingPaths = Collections.synchronizedSet(new HashSet<CharSequence>());
            transformer = helper.bitmapTransformer;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Locks on the class object, so handleMessage runs one at a time across every
            // RequestHandler instance.
            synchronized (RequestHandler.class) {
                LoadRequest loadRequest = (LoadRequest) msg.obj;
                // The user may have scrolled since the request was queued, so stale requests are
                // dropped here.
                if (!helper.isSpanVisible(loadRequest.span)) { // 不在范围内不执行加载
                    return;
                }
                // Decoding runs on BitmapCacheHelper's pool, off both the UI thread and the
                // handler thread.
                new BitmapLoadTask(this).executeOnExecutor(BitmapCacheHelper.getInstance(mContext)
                        .getThreadPool(), new LoadRequest[]{loadRequest});
            }
        }
    }

    private static class BitmapLoadTask extends AsyncTask {

        /**
         * Held weakly so a pending task does not keep the handler, and through it the helper,
         * reachable.
         */
        private WeakReference<RequestHandler> helperRef;

        BitmapLoadTask(RequestHandler handler) {
            this.helperRef = new WeakReference<>(handler);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeRequest((LoadRequest[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((LoadResult) result);
        }

        /**
         * Returns null if the handler is gone, and an empty result when the span has left the
         * preload rect or its path is already being loaded.
         */
        protected LoadResult decodeRequest(LoadRequest... params) {
            RequestHandler handler = helperRef.get();
            if (handler == null)
                return null;

            LoadRequest loadRequest = params[0];
            EmptyNotesImageSpan span = loadRequest.span;
            LoadResult loadResult = new LoadResult();

            // 下面是超长图后缀切换
            String key = null;
            // The key matches the one drawImageSpans looks up for small long shots.
            if (loadRequest.span.isSmallLongShot()) {
                key = loadRequest.path + StaticUtils.longSuffix;
            } else {
                key = loadRequest.path;
            }

            // keep checking if the span is visible before loading/transforming image
            if (handler.helper.isSpanVisible(span) && handler.pendingPaths.add(loadRequest.path)) {
                Bitmap bitmap = BitmapCacheHelper.getInstance(NotesApplication.getInstance()).getBitmap(key);
                if (bitmap == null) {
                    bitmap = loadBitmap(NotesApplication.getInstance(), loadRequest.path, span);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // Scales to the span's exact size. Example: a 1200x800 bitmap for a
                        // 600x400 span gives scale 0.5 on both axes.
                        float xScale = 1.0f * span.getWidth() / bitmap.getWidth();
                        float yScale = 1.0f * span.getHeight() / bitmap.getHeight();
                        matrix.postScale(xScale, yScale);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        float defaultRadius = BitmapTransformer.defaultRadius * scaledBitmap.getWidth()
                                / StaticUtils.getDefaultWidth(loadRequest.path);
                        // Rounds the corners with a radius scaled to the new width and caches the
                        // result under the same lookup key.
                        bitmap = handler.transformer.transformAndCache(scaledBitmap, key,
                                defaultRadius);
                    } else {
                        NoteLog.debug(TAG, "doInBackground loadBitmap FATAL " + loadRequest.path);
                    }
                }

                // pass result to post execute
                loadResult.bitmap = bitmap;
                loadResult.span = span;
                // Frees the path so a later request can load it again.
                handler.pendingPaths.remove(loadRequest.path);

            }

            return loadResult;
        }

        /**
         * Runs on the main thread; only spans in the visible rect trigger a redraw, so preloaded
         * spans wait for the next draw.
         */
        protected void deliverResult(LoadResult loadResult) {
            RequestHandler handler = helperRef.get();
            if (handler == null)
                return;
            if (loadResult != null && loadResult.bitmap != null && loadResult.span != null
                    && handler.helper.isSpanInRange(loadResult.span, false)) {
                handler.helper.container.invalidate();
            }
        }
    }

    /**
     * Added to each span's top and bottom when drawing.
     */
    private int offsetY = 0;

    /**
     * When true, no placeholder is drawn for spans without a bitmap.
     */
    private boolean hideFrame;

    public void setOffset(int offsetY, int xStartPadding) {
        this.offsetY = offsetY;
        startPadding = xStartPadding;
    }

    public void setFrameHidden(boolean hide) {
        this.hideFrame = hide;
    }
}
