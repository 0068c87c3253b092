/*
 * Draws an audio record as an inline card inside note text, and turns taps and drags on that card
 * into state changes and listener calls. The record's duration field works as a state code: draw
 * picks the record view, the stopped view or the playing view with a seekbar from it, and share
 * mode draws only a title and length instead. Layout positions are computed from the drawable's
 * bounds in initParams and again in updateLayout, and both drawing and hit tests read these
 * span-local values, the hit tests after adding seekbarOffset. Touch handling writes the state
 * code and the width field, which the code treats as the position measured against height, then
 * calls the RecorderListener. The listener's onStart is also fired by a private Handler to request
 * repeated redraws while playing, recording or fading.
 */
package com.android.notes.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;

import java.lang.ref.WeakReference;

/**
 * Serves both as the ImageSpan that reserves and paints the card and as the touch listener whose
 * events are checked against the card's button and seekbar positions.
 */
public class RecordSpan extends ImageSpan implements View.OnTouchListener {

    private static final float spanWidth = 226.0f;
    private static final float minHeight = 40.0f;
    /**
     * Line width for the seekbar in the playing view, 2dp, set in initLayout.
     */
    private float seekbarStrokeWidth;
    /**
     * Left end of the seekbar in span coordinates, equal to paddingStart; touch code adds
     * seekbarOffset to compare it with event x values.
     */
    private float seekbarLeft = 0.0f;
    private float slideIconSize = 50.0f;
    private RecordInfo recordInfo;
    /**
     * Top-left corners where the pause, stop and play bitmaps are drawn; initButtonPositions sets
     * them, with stop sharing the play position.
     */
    private float pauseButtonX = 0.0f;
    private float pauseButtonY = 0.0f;
    private float stopButtonX = 0.0f;
    private float stopButtonY = 0.0f;
    private float playButtonX = 0.0f;
    private float playButtonY;
    /**
     * Text anchors in span coordinates; each Y value is a baseline passed straight to drawText,
     * and initLayout sets them from the drawable height.
     */
    private float titleX;
    private float titleBaselineY;
    private float durationX;
    private float durationBaselineY;
    private float seekbarX;
    private float seekbarY;
    private float seekbarLength;
    private float playNameX;
    /**
     * Title baseline for the stopped and share views, half the height minus 8dp, the same value as
     * titleBaselineY.
     */
    private float shareTitleY = 0.0f;
    private float subTextX;
    private float timeBaselineY;
    /**
     * Position of the large elapsed-time text in the record view, drawn with textPaint rather than
     * the paint passed to draw.
     */
    private float timeTextX;
    private float timeTextY;
    /**
     * Separate paint with the FontUtils typeface and a 16dp size, so the typeface cleared on
     * draw's shared paint does not reach the large time text.
     */
    private Paint textPaint;
    private Context context;
    /**
     * When set while blinkActive is on, drawStopView draws the seekbar variant; it is cleared when
     * a fade finishes or when play is tapped from a stopped state.
     */
    private boolean stopClicked = false;
    /**
     * Marks a drag that began in state 18 and moved the record to 19; on release the code restores
     * 18, and while it is set drawPlayingView does not cancel pending redraws.
     */
    private boolean seekStarted = false;
    /**
     * Only the bitmap constructor sets this, and isInsideSpan returns false until it is set.
     */
    private boolean initialized = false;
    /**
     * Static button bitmaps are shared by every span and loaded on the first initParams call; each
     * has a dark and a white variant chosen by skin.
     */
    private static Bitmap pauseBitmap;
    private static Bitmap pauseWhiteBitmap;
    private static Bitmap seekbarSlideBitmap;
    private static Bitmap playBitmap;
    private static Bitmap playWhiteBitmap;
    private static Bitmap stopBitmap;
    private static Bitmap stopWhiteBitmap;
    /**
     * Record bitmaps are per-instance fields, so each span loads its own pair in initParams.
     */
    private Bitmap recordBitmap;
    private Bitmap recordWhiteBitmap;
    /**
     * Bitmap drawPlayingView last chose for the play button slot; it starts as the pause bitmap.
     */
    private Bitmap currentBitmap;
    private Bitmap spanBitmap;
    /**
     * Weak cache of the span's drawable, refilled from getDrawable when the reference is empty or
     * cleared.
     */
    private WeakReference<Drawable> drawableRef;
    /**
     * Added to the button x positions in isTouchOnRecordButton; both constructors set it to -1.
     */
    private int touchOffset = -1;
    /**
     * When true, draw paints the background and the drawable itself instead of any record view.
     */
    private boolean drawAsImage = false;
    private boolean shareMode = false;
    private int textHeightDp = 14;
    /**
     * Seekbar fill length from the previous playing frame; a smaller new value makes the next
     * redraw run with no delay, and the record and stop views reset it to 0.
     */
    private float lastProgress = 0.0f;
    private int screenWidth = 0;
    private static final int lightGrayColor = Color.parseColor("#E9E9E9");
    /**
     * These static values are read through NotesApplication.getInstance() when the class is
     * initialized, so the application instance must exist before the class is first used.
     */
    private static final float hairlineWidth = StaticUtils.dipToPxFloat(NotesApplication.getInstance(), 0.5f);
    private static final int spanBackgroundColor = NotesApplication.getInstance().getResources().getColor(R.color.record_span_background);
    private static final int spanBackgroundWhiteColor = NotesApplication.getInstance().getResources().getColor(R.color.record_span_background_white);
    /**
     * Corner radius of the background card, 12dp in pixels.
     */
    private static final int cornerRadius = StaticUtils.dipToPx(NotesApplication.getInstance(), 12);
    /**
     * Horizontal paddings from the dimension resources; start padding anchors the text and the
     * seekbar, end padding anchors the play and stop buttons.
     */
    private float paddingStart;
    private float paddingEnd;
    private float lastX;
    private float lastY;
    /**
     * Offset the constructor receives; the touch methods add it to span-local x positions before
     * comparing them with MotionEvent x values.
     */
    private int seekbarOffset;
    /**
     * Title and secondary text sizes, 12dp and 8dp, set in initLayout.
     */
    private float titleTextSize = 0.0f;
    private float subTextSize = 0.0f;
    /**
     * Flipped on each 480ms redraw while the record state is 2, set true in state 4 and cleared by
     * the stopped view.
     */
    private boolean blinkOn = false;
    /**
     * Fade frame counter; while blinkActive is set the playing and record views count up to 7
     * frames and the stopped view up to 5, then both reset.
     */
    private boolean blinkActive = false;
    private int fadeFrame = 0;
    /**
     * Reads the screen width and paddings, loads missing bitmaps, then computes paint and layout
     * positions from the drawable bounds.
     */
    private void initParams() {
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.paddingStart = (float) NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.record_span_padding_start);
        this.paddingEnd = (float) NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.record_span_padding_end);
        NoteLog.debug("NotesRecordSpan", "initParams,widthPixels:" + this.screenWidth);
        // Each static bitmap is loaded only while its field is null, so later spans reuse what the
        // first span loaded.
        if (playBitmap == null) {
            playBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_play_normal);
        }
        if (playWhiteBitmap == null) {
            playWhiteBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_play_white_normal);
        }
        if (pauseBitmap == null) {
            pauseBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_pause_normal);
        }
        if (pauseWhiteBitmap == null) {
            pauseWhiteBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_pause_white_normal);
        }
        if (stopBitmap == null) {
            stopBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_stop_normal);
        }
        if (stopWhiteBitmap == null) {
            stopWhiteBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_stop_white_normal);
        }
        if (seekbarSlideBitmap == null) {
            seekbarSlideBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.seekbar_slide);
        }
        this.currentBitmap = pauseBitmap;
        if (recordBitmap == null) {
            recordBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_record_normal);
        }
        if (recordWhiteBitmap == null) {
            recordWhiteBitmap = StaticUtils.getBitmapFromSvg(this.context, R.drawable.vd_record_white_normal);
        }
        // Order matters: initButtonPositions reads the pause and stop bitmap sizes, so the bitmaps
        // must be loaded before it, and all three steps read the drawable bounds through
        // getCachedDrawable.
        initPaint();
        initLayout();
        initButtonPositions();
        // Flags 3 are Paint.ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG; the filter adds both to every
        // paint used on the canvas in draw.
        drawFilter = new PaintFlagsDrawFilter(0, 3);
    }

    /**
     * Picks the white background variant when the record's endTime counts as a special skin, and
     * the normal one otherwise or when there is no record.
     */
    private int getBackgroundColor() {
        int backgroundColor = spanBackgroundColor;
        if (recordInfo != null && SkinUtils.isSpecialSkin(this.recordInfo.endTime)) {
            backgroundColor = spanBackgroundWhiteColor;
        }
        return backgroundColor;
    }

    private PaintFlagsDrawFilter drawFilter;
    /**
     * Builds a span over a bitmap with a fresh, empty RecordInfo, so the record is never null
     * right after construction.
     */
    public RecordSpan(Context context, Bitmap bitmap, int offset) {
        super(context, bitmap);
        this.drawAsImage = false;
        this.lastProgress = 0.0f;
        this.shareMode = false;
        this.textHeightDp = 14;
        this.titleX = 0.0f;
        this.playNameX = 0.0f;
        this.playButtonY = 0.0f;
        this.subTextX = 0.0f;
        this.seekbarX = 0.0f;
        this.blinkOn = false;
        this.blinkActive = false;
        this.fadeFrame = 0;
        this.lastProgress = 0.0f;
        this.initialized = false;
        this.seekbarLength = 0.0f;
        this.seekbarY = 0.0f;
        this.seekbarX = 0.0f;
        this.drawAsImage = false;
        this.playButtonY = 0.0f;
        this.playButtonX = 0.0f;
        this.subTextX = 0.0f;
        this.titleTextSize = 0.0f;
        this.subTextSize = 0.0f;
        this.shareTitleY = 0.0f;
        this.playNameX = 0.0f;
        this.durationBaselineY = 0.0f;
        this.durationX = 0.0f;
        this.titleBaselineY = 0.0f;
        this.timeBaselineY = 0.0f;
        this.stopClicked = false;
        this.seekStarted = false;
        this.touchOffset = -1;
        // Each update message asks the listener to redraw the span.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_UPDATE_SEEKBAR && listener != null) {
                    listener.onStart();
                }
            }
        };
        // Context must be stored before initParams, which reads resources and bitmaps through it.
        this.context = context;
        this.seekbarOffset = offset;
        this.recordInfo = new RecordInfo();
        initParams();
        // Marks the span ready for isInsideSpan; the drawable constructor leaves this false.
        this.initialized = true;
    }

    /**
     * Builds a span around a drawable and an existing record, which may be null; every draw and
     * touch path checks for a null record.
     */
    public RecordSpan(Context context, Drawable drawable, int verticalAlignment, RecordInfo info, int offset) {
        super(drawable, verticalAlignment);
        this.drawAsImage = false;
        this.lastProgress = 0.0f;
        this.shareMode = false;
        this.textHeightDp = 14;
        this.titleX = 0.0f;
        this.playNameX = 0.0f;
        this.playButtonY = 0.0f;
        this.subTextX = 0.0f;
        this.seekbarX = 0.0f;
        this.blinkOn = false;
        this.blinkActive = false;
        this.fadeFrame = 0;
        this.lastProgress = 0.0f;
        this.initialized = false;
        this.seekbarLength = 0.0f;
        this.seekbarY = 0.0f;
        this.seekbarX = 0.0f;
        this.drawAsImage = false;
        this.playButtonY = 0.0f;
        this.playButtonX = 0.0f;
        this.subTextX = 0.0f;
        this.titleTextSize = 0.0f;
        this.subTextSize = 0.0f;
        this.shareTitleY = 0.0f;
        this.playNameX = 0.0f;
        this.durationBaselineY = 0.0f;
        this.durationX = 0.0f;
        this.titleBaselineY = 0.0f;
        this.timeBaselineY = 0.0f;
        this.stopClicked = false;
        this.seekStarted = false;
        this.recordInfo = null;
        this.touchOffset = -1;
        // Each update message asks the listener to redraw the span.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_UPDATE_SEEKBAR && listener != null) {
                    listener.onStart();
                }
            }
        };
        // Context must be stored before initParams, which reads resources and bitmaps through it.
        this.context = context;
        this.seekbarOffset = offset;
        // The caller's RecordInfo is kept by reference, so updateRecord and the touch handlers
        // write into that same object.
        this.recordInfo = info;
        initParams();
    }

    /**
     * Sets up textPaint and places the large time text and the share title from the current
     * drawable height.
     */
    private void initPaint() {
        int spanHeight = getDrawableHeight();

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        // Opaque black, the ARGB value 0xFF000000.
        this.textPaint.setColor(-16777216);
        Typeface tf = FontUtils.getTypeface();
        textPaint.setTypeface(tf);
        this.textPaint.setTextSize((float) StaticUtils.dipToPx(this.context, 16));


        this.timeTextX = this.paddingStart;
        // Centers the 14dp text height in the span and lifts it 1.5dp; at density 3 with a 150px
        // span that is (150 + 42) / 2 - 4.5 = 91.5.
        this.timeTextY = ((((float) StaticUtils.dipToPx(this.context, this.textHeightDp)) + ((float) spanHeight)) / 2.0f) - StaticUtils.dipToPxFloat(this.context, 1.5f);

        this.playNameX = 0.0f + this.paddingStart;
        this.shareTitleY = (((float) spanHeight) / 2.0f) - ((float) StaticUtils.dipToPx(this.context, 8));

    }

    /**
     * Computes text sizes, the title and time baselines and the seekbar geometry from the drawable
     * width and height.
     */
    private void initLayout(){
        int spanHeight = getDrawableHeight();

        this.titleTextSize = (float) StaticUtils.dipToPx(this.context, 12);
        this.subTextSize = (float) StaticUtils.dipToPx(this.context, 8);

        this.seekbarLeft = 0.0f + this.paddingStart;
        this.slideIconSize = (float) StaticUtils.dipToPx(this.context, 29);

        this.titleX = 0.0f + this.paddingStart;
        // Title baseline sits 8dp above the vertical center and the secondary time baseline 12dp
        // below it.
        this.titleBaselineY = (((float) spanHeight) / 2.0f) - ((float) StaticUtils.dipToPx(this.context, 8));

        this.subTextX = 0.0f + this.paddingStart;
        this.timeBaselineY = (((float) spanHeight) / 2.0f) + ((float) StaticUtils.dipToPx(this.context, 12));

        // Leaves 60dp on the right for the buttons; a 900px span at density 3 with 48px start
        // padding gets 900 - 180 - 48 = 672.
        this.seekbarLength = (((float) getDrawableWidth()) - ((float) StaticUtils.dipToPx(this.context, 60))) - this.paddingStart;
        this.seekbarX = 0.0f + this.paddingStart;
        // Seekbar runs 20dp above the span's bottom edge.
        this.seekbarY = ((float) spanHeight) - ((float) StaticUtils.dipToPx(this.context, 20));
        this.seekbarStrokeWidth = (float) StaticUtils.dipToPx(this.context, 2);

        this.durationX = 0.0f;
        // Duration label baseline sits 2dp above the title baseline; durationX is computed per
        // frame by getRightAlignedX.
        this.durationBaselineY = this.titleBaselineY - ((float) StaticUtils.dipToPx(this.context, 2));

    }

    /**
     * Places the play and stop buttons at the right edge, centered vertically, and the pause
     * button to their left.
     */
    private void initButtonPositions() {
        // Right-aligns the button; with a 900px span, 48px end padding and a 72px bitmap, x is
        // 780, and a 150px-high span gives y = 39.
        this.playButtonX = (((float) getDrawableWidth()) - this.paddingEnd) - ((float) pauseBitmap.getWidth());
        this.playButtonY = (((float) getDrawableHeight()) - ((float) pauseBitmap.getHeight())) / 2.0f;
        this.stopButtonX = this.playButtonX;
        this.stopButtonY = this.playButtonY;

        // Pause goes 20dp plus one stop-bitmap width left of stop; continuing the example, 780 -
        // 60 - 72 = 648.
        this.pauseButtonX = (this.stopButtonX - ((float) StaticUtils.dipToPx(this.context, 20))) - ((float) stopBitmap.getWidth());
        this.pauseButtonY = this.playButtonY;
    }

    /**
     * The listener may stay null; every call on it in this class checks for null first.
     */
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Recomputes all positions after the drawable bounds change, repeating the positional part of
     * initPaint, then initLayout and initButtonPositions.
     */
    public void updateLayout() {
        int spanHeight = getDrawableHeight();
        this.timeTextX = this.paddingStart;
        this.timeTextY = (((float) spanHeight) + ((float) StaticUtils.dipToPx(this.context, this.textHeightDp))) / 2.0f - StaticUtils.dipToPxFloat(this.context, 1.5f);

        this.playNameX = 0.0f + this.paddingStart;
        this.shareTitleY = (((float) spanHeight) / 2.0f) - ((float) StaticUtils.dipToPx(this.context, 8));
        initLayout();
        initButtonPositions();

    }

    /**
     * Returns 0 when no drawable is available, which puts every derived position at its padding or
     * dp offset alone.
     */
    private int getDrawableHeight() {
        Drawable drawable = getCachedDrawable();
        return drawable != null ? drawable.getBounds().height() : 0;
    }

    private void prepareDraw(Canvas canvas, Paint paint, Drawable drawable) {
    }

    /**
     * Fills the rounded card behind the span; null canvas, drawable or paint draws nothing.
     */
    private void drawBackground(Canvas canvas, Paint paint, Drawable drawable) {
        if (!(canvas == null || drawable == null || paint == null)) {
            // Rectangle starts 1px right of the bounds and ends 1px past their width; bounds at 0
            // with width 900 give a rectangle from 1 to 902.
            int drawX = drawable.getBounds().left + 1;
            int drawRight = drawable.getBounds().right;
            int drawTop = drawable.getBounds().top;
            int drawBottom = drawable.getBounds().bottom;

            int originalColor = paint.getColor();
            paint.setAntiAlias(true);
            paint.setColor(getBackgroundColor());
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRoundRect(new RectF((float) drawX, (float) drawTop,
                    (float) (drawX + drawable.getBounds().width() + 1), (float) drawBottom),
                    cornerRadius, cornerRadius, paint);

            // Only the color is restored; the anti-alias and fill style set above stay on the
            // shared paint.
            paint.setColor(originalColor);
        }
    }

    private int getDrawableWidth() {
        Drawable drawable = getCachedDrawable();
        return drawable != null ? drawable.getBounds().width() : 0;
    }

    public void setDrawAsImage(boolean imageMode) {
        this.drawAsImage = imageMode;
    }

    /**
     * Share mode takes precedence over the record state in draw unless drawAsImage is also set.
     */
    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * Returns the record's sampleRate field, or 0 without a record.
     */
    public int getRecordSortKey() {
        return (this.recordInfo == null) ? 0 : this.recordInfo.sampleRate;
    }

    /**
     * Copies each field into the existing record so holders of that object see the update; a null
     * record stays null, and a null argument clears the record.
     */
    public void updateRecord(RecordInfo info) {
        if (this.recordInfo != null) {
            if (info != null) {
                this.recordInfo.format = info.format;
                this.recordInfo.bitRate = info.bitRate;
                this.recordInfo.width = info.width;
                this.recordInfo.height = info.height;
                this.recordInfo.duration = info.duration;
                this.recordInfo.sampleRate = info.sampleRate;
                this.recordInfo.channels = info.channels;
                this.recordInfo.hdEnabled = info.hdEnabled;
                this.recordInfo.sourcePath = info.sourcePath;
                this.recordInfo.endTime = info.endTime;
            } else {
                this.recordInfo = info;
            }
        }
    }

    /**
     * Builds a color from a two-digit alpha hex string, white under a special skin and black
     * otherwise; "80" gives #80ffffff or #80000000.
     */
    private int getAlphaColor(String alpha) {
        if (recordInfo != null && SkinUtils.isSpecialSkin(this.recordInfo.endTime)) {
            return Color.parseColor("#" + alpha + "ffffff");
        }

        return Color.parseColor("#" + alpha + "000000");
    }


    /**
     * Chooses the white play bitmap under a special skin, otherwise the dark one, which is also
     * the fallback without a record.
     */
    private Bitmap getPlayBitmap() {

        Bitmap bitmap = playBitmap;

        if (recordInfo != null) {
            bitmap = (SkinUtils.isSpecialSkin(this.recordInfo.endTime)) ?
                    playWhiteBitmap : playBitmap;
        }

        return bitmap;
    }


    /**
     * Same skin choice as getPlayBitmap, for the pause bitmap.
     */
    private Bitmap getPauseBitmap() {

        Bitmap bitmap = pauseBitmap;
        if (recordInfo != null) {
            bitmap = (SkinUtils.isSpecialSkin(this.recordInfo.endTime)) ?
                    pauseWhiteBitmap : pauseBitmap;
        }

        return bitmap;
    }


    /**
     * Same skin choice for the per-instance record bitmaps.
     */
    private Bitmap getRecordBitmap() {

        Bitmap bitmap = recordBitmap;
        if (recordInfo != null) {
            bitmap = (SkinUtils.isSpecialSkin(this.recordInfo.endTime)) ?
                    recordWhiteBitmap : recordBitmap;
        }

        return bitmap;
    }

    /**
     * Same skin choice for the stop bitmap.
     */
    private Bitmap getStopBitmap() {

        Bitmap bitmap = stopBitmap;
        if (recordInfo != null) {
            bitmap = (SkinUtils.isSpecialSkin(this.recordInfo.endTime)) ?
                    stopWhiteBitmap : stopBitmap;
        }

        return bitmap;
    }

    /**
     * Returns the record's format field, or an empty string without a record.
     */
    public String getRecordPath() {
        if (this.recordInfo == null) {
            return "";
        }
        return this.recordInfo.format;
    }

    public RecordInfo getRecord() {
        return this.recordInfo;
    }

    /**
     * Centers the card on the text line, paints the background, then picks a view from share mode
     * or the record state code.
     */
    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable drawable = getCachedDrawable();
        if (drawable != null) {
            // The draw filter and night-mode switch apply to the whole canvas before the save, so
            // the restore below does not undo them.
            canvas.setDrawFilter(drawFilter);
            paint.setAntiAlias(true);
            StaticUtils.switchCanvasNightMode(canvas, 0);
            canvas.save();
            // Integer centering of the drawable in the line; top 0, bottom 200 and a drawable
            // bottom of 150 translate by 25.
            canvas.translate(x, (((bottom - top) - drawable.getBounds().bottom) / 2) + top);
            // Clears the typeface on the text layout paint so the span's labels use the default
            // face; textPaint keeps its own.
            clearTypeface(paint);
            drawBackground(canvas, paint, drawable);
            if (!this.drawAsImage) {
                if (this.shareMode) {
                    NoteLog.debug("NotesRecordSpan", "draw from share,recordState:" + getRecordState());
                    drawShareView(canvas, paint, drawable);
                } else {
                    // A missing record reads as -1; it and any code not listed below draw only the
                    // background.
                    int recordState = this.recordInfo != null ? this.recordInfo.duration : -1;
                    switch (recordState) {
                        case 0:
                        case 2:
                        case 4:
                            drawRecordView(canvas, paint, drawable);
                            break;
                        case 3:
                        case 15:
                        case 20:
                        case 21:
                            // State 20 also sets stopClicked so the stopped view can draw its
                            // seekbar variant during a fade.
                            if (recordInfo != null && recordInfo.duration == 20) {
                                refreshSeekbar(true);
                                stopClicked = true;
                            }
                            drawStopView(canvas, paint, drawable);
                            break;
                        case 18:
                        case 19:
                            drawPlayingView(canvas, paint, drawable);
                            break;
                    }
                }
            } else {
                drawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    private void clearTypeface(Paint paint) {
        if (paint != null) {
            paint.setTypeface(null);
        }
    }

    /**
     * Uses the record's path; when that is empty it joins the record_title string with the format
     * field and cuts anything over 15 characters to 15 plus "...", so 20 characters become 18.
     * Returns null without a record.
     */
    private String getDisplayTitle() {
        String title = null;
        if (this.recordInfo != null) {
            title = this.recordInfo.getPath();
            if (TextUtils.isEmpty(title)) {
                title = this.context.getResources().getString(R.string.record_title) + this.recordInfo.format;
                if (title.length() > 15) {
                    title = title.substring(0, 15) + "...";
                }
            }
        }
        return title;
    }

    /**
     * Draws the title, the "position / total" label, the seekbar and the play or pause button,
     * then schedules the next frame while the state keeps moving.
     */
    private void drawPlayingView(Canvas canvas, Paint paint, Drawable drawable) {
        if (!(canvas == null || paint == null || this.recordInfo == null)) {
            prepareDraw(canvas, paint, drawable);

            int recordCurTime;
            // Clamps a negative position to 0; in state 18 a position past the total snaps to the
            // total and moves the state to 20.
            if (this.recordInfo.width < 0) {
                this.recordInfo.width = 0;
            } else if (this.recordInfo.width > this.recordInfo.height && this.recordInfo.duration == 18) {
                this.recordInfo.width = this.recordInfo.height;
                this.recordInfo.duration = 20;
            }

            paint.setStrokeWidth(2.0f);
            paint.setStyle(Paint.Style.FILL);
            // During a fade the total length is drawn with a falling alpha at the time baseline.
            if (blinkActive) {
                String sizeAlpha = getBlinkAlphaHex(false);

                paint.setColor(Color.parseColor("#" + sizeAlpha + "818181"));
                paint.setTextSize(this.subTextSize);
                // Lengths at or below 1000 are shown as 1000, so very short records never format
                // as zero.
                String sizeBlink = StaticUtils.formatHms(this.recordInfo.height > 1000 ? this.recordInfo.height : 1000);
                canvas.drawText(sizeBlink, 0, sizeBlink.length(), this.subTextX, this.timeBaselineY, paint);

            }
            paint.setColor(getTextColor());
            paint.setTextSize(this.titleTextSize);
            String displayName = getDisplayTitle();
            canvas.drawText(displayName, 0, displayName.length(), this.titleX, this.titleBaselineY, paint);


            // Alpha is ff outside a fade and rises from 00 during one, so the label and seekbar
            // fade in.
            String durationAlpha = getBlinkAlphaHex(true);
            paint.setColor(Color.parseColor("#" + durationAlpha + "818181"));
            paint.setTextSize(this.subTextSize);
            recordCurTime = this.recordInfo.width;
            int recordTotalTime = this.recordInfo.height;
            // When position equals total, the position gets the same 1000 floor as the total.
            if (this.recordInfo.width == this.recordInfo.height) {
                recordCurTime = this.recordInfo.width > 1000 ? this.recordInfo.width : 1000;
            }
            if (this.recordInfo.height > 1000) {
                recordTotalTime = this.recordInfo.height;
            } else {
                recordTotalTime = 1000;
            }
            String timeLabel = StaticUtils.formatHms(recordCurTime) + " / " + StaticUtils.formatHms(recordTotalTime);
            // Right-aligns the label to the seekbar's right end.
            this.durationX = getRightAlignedX(paint.measureText(timeLabel));

            canvas.drawText(timeLabel, 0, timeLabel.length(), this.durationX, this.durationBaselineY, paint);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(3.0f);

            float progressRatio;
            // Fill length: full in state 20, position over total times length in 18 and 19, else
            // 0; 30000 of 120000 on a 672px bar gives 168.
            if (this.recordInfo.duration == 20) {
                progressRatio = getSeekbarLength();
            } else if (this.recordInfo.duration == 18 || this.recordInfo.duration == 19) {
                progressRatio = (((float) getCurrentTime()) / ((float) getTotalDuration())) * getSeekbarLength();
            } else {
                progressRatio = 0.0f;
            }

            // Set when the progress moved backwards since the last frame.
            boolean progressResetFlag = false;
            // A fill shorter than on the previous frame means the position jumped back, and the
            // next redraw is then sent with no delay.
            if (lastProgress > progressRatio) {
                progressResetFlag = true;
            }

            lastProgress = progressRatio;

            if (progressRatio > 0.0f) {
                paint.setStrokeWidth(this.seekbarStrokeWidth);
                paint.setColor(Color.parseColor("#" + durationAlpha + "F5C045"));

                // Keeps the filled segment from passing the seekbar's right end.
                float seekbarActiveEndX = this.seekbarX + progressRatio;
                if (seekbarActiveEndX > this.seekbarX + this.seekbarLength) {
                    seekbarActiveEndX = this.seekbarX + this.seekbarLength;
                }
                canvas.drawLine(this.seekbarX, this.seekbarY, seekbarActiveEndX, this.seekbarY, paint);

                paint.setColor(Color.parseColor("#" + durationAlpha + "E0E0E0"));
                // The remainder is drawn in light gray from 1px after the fill, only if that start
                // still lies on the bar.
                if (this.seekbarX + progressRatio + 1.0f <= this.seekbarX + this.seekbarLength) {
                    canvas.drawLine(this.seekbarX + progressRatio + 1.0f, this.seekbarY, this.seekbarX + this.seekbarLength, this.seekbarY, paint);
                }
            } else {
                // With no progress, the whole bar is drawn in light gray.
                paint.setStrokeWidth(this.seekbarStrokeWidth);
                paint.setColor(Color.parseColor("#" + durationAlpha + "e2e2e2"));
                canvas.drawLine(this.seekbarX, this.seekbarY, this.seekbarX + this.seekbarLength, this.seekbarY, paint);
            }

            // Slide icon's left edge follows the unclamped fill length and is centered on the bar
            // vertically.
            float slideStartX = this.seekbarX + progressRatio;
            paint.setColor(Color.parseColor("#" + durationAlpha + "FFD300"));
            StaticUtils.drawBitmapIfNotNull(canvas, seekbarSlideBitmap, slideStartX, this.seekbarY - (((float) seekbarSlideBitmap.getHeight()) / 2.0f), paint);

            paint.setColor(-16777216);
            // States 18 and 20 show the pause bitmap and queue the next frame while the position
            // has not passed the total.
            if (this.recordInfo.duration == 18 || this.recordInfo.duration == 20) {
                this.currentBitmap = getPauseBitmap();
                if (this.recordInfo.width <= this.recordInfo.height) {
                    // Delay is 3ms during a fade, 0ms after a backward jump, otherwise 80ms for
                    // totals up to 60000 and 100ms above.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_SEEKBAR, blinkActive ? 3L : progressResetFlag ? 0L : (long) (this.recordInfo.height <= 60000 ? 80 : 100));
                }
            } else if (this.recordInfo.duration == 19 && !seekStarted) {
                this.currentBitmap = getPlayBitmap();
                handler.removeMessages(MSG_UPDATE_SEEKBAR);
                handler.removeCallbacksAndMessages(null);
            }
            StaticUtils.drawBitmapIfNotNull(canvas, this.currentBitmap, this.playButtonX, this.playButtonY, paint);
            // Advances the fade counter after the frame has used it.
            updateBlinkState();
        }
    }

    /**
     * Opaque black, or opaque white (-1) under a special skin.
     */
    private int getTextColor() {
        int textColor = -16777216;
        if (this.recordInfo != null && SkinUtils.isSpecialSkin(this.recordInfo.endTime)) {
            textColor = -1;
        }
        return textColor;
    }

    /**
     * After 7 counted frames the fade ends: the counter returns to 0 and stopClicked clears;
     * otherwise an active fade counts up by one.
     */
    private void updateBlinkState() {
        if (this.fadeFrame >= 7) {
            this.blinkActive = false;
            this.fadeFrame = 0;
            this.stopClicked = false;
        }
        if (this.blinkActive) {
            this.fadeFrame++;
        }
    }

    /**
     * Two-digit alpha hex for a 7-frame fade, rising when the argument is true and falling
     * otherwise; frame 3 gives 109 ("6d") rising and 145 ("91") falling. Outside a fade, rising
     * gives ff and falling 00.
     */
    private String getBlinkAlphaHex(boolean useTextColor) {
        int alpha;
        if (this.blinkActive && this.fadeFrame <= 7) {
            if (useTextColor) {
                alpha = (int) ((((float) this.fadeFrame) / 7.0f) * 255.0f);
            } else {
                alpha = (int) ((1.0f - (((float) this.fadeFrame) / 7.0f)) * 255.0f);
            }
        } else if (useTextColor) {
            alpha = 255;
        } else {
            alpha = 0;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        String hex = Integer.toHexString(alpha);
        // Pads single-digit hex so the result always fits the #AARRGGBB form; alpha 9 becomes
        // "09".
        if (alpha < 16) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Draws the record view: pause or record button, stop button and the large elapsed time, and
     * drives the 480ms redraw loop in state 2.
     */
    private void drawRecordView(Canvas canvas, Paint paint, Drawable drawable) {
        this.lastProgress = 0.0f;
        prepareDraw(canvas, paint, drawable);

        paint.setStrokeWidth(1.0f);
        paint.setTextSize(this.titleTextSize);
        paint.setStyle(Paint.Style.FILL);

        if (this.recordInfo != null) {
            // Buttons are drawn only while startTime is 0; clickRecordButtonUp likewise ignores
            // taps in these states when startTime is 1.
            if (this.recordInfo.startTime == 0) {
                if (this.recordInfo.duration == 2 || this.recordInfo.duration == 0 || this.recordInfo.duration == 3) {
                    StaticUtils.drawBitmapIfNotNull(canvas, getPauseBitmap(), this.pauseButtonX, this.pauseButtonY, paint);

                } else if (this.recordInfo.duration == 4) {
                    StaticUtils.drawBitmapIfNotNull(canvas, getRecordBitmap(), this.pauseButtonX, this.pauseButtonY, paint);
                }
                StaticUtils.drawBitmapIfNotNull(canvas, getStopBitmap(), this.stopButtonX, this.stopButtonY, paint);
            }
            // Elapsed time is the record's width field, formatted by StaticUtils.formatHms.
            String recordCurTime = StaticUtils.formatHms(this.recordInfo.width);
            NoteLog.verboseIfEnabled("NotesRecordSpan", "recordCurTime=" + recordCurTime);
            textPaint.setColor(getTextColor());
            canvas.drawText(recordCurTime, 0, recordCurTime.length(), this.timeTextX, this.timeTextY, this.textPaint);
            // In state 2 each frame flips blinkOn and queues the next one 480ms later, or 3ms
            // later during a fade.
            if (this.recordInfo.duration == 2) {
                int nextDelay = 3;
                if (!blinkActive) {
                    blinkOn = !blinkOn;
                    nextDelay = 480;
                } else {
                    blinkOn = true;
                }

                // Clearing first keeps at most one pending redraw, whatever drew last.
                handler.removeMessages(MSG_UPDATE_SEEKBAR);
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_SEEKBAR, nextDelay);
            } else if (this.recordInfo.duration == 4) {
                this.blinkOn = true;
            }
            updateBlinkState();
        }
    }

    public void refreshSeekbar(boolean start) {
    }

    /**
     * Draws the stopped view: title, total length and play button, plus during a fade either a
     * fading seekbar or a fading time and stop button.
     */
    private void drawStopView(Canvas canvas, Paint paint, Drawable drawable) {
        this.blinkOn = false;
        if (this.recordInfo != null) {
            this.lastProgress = 0.0f;
            prepareDraw(canvas, paint, drawable);
            paint.setStrokeWidth(2.0f);
            paint.setColor(-16777216);
            paint.setTextSize(this.titleTextSize);
            paint.setStyle(Paint.Style.FILL);
            NoteLog.debug("NotesRecordSpan", "drawRecordStopView,recordIndex:" + this.recordInfo.format + ",recordState:" + this.recordInfo.duration + ",duration:" + this.recordInfo.height + ",startDrawTime:" + SystemClock.uptimeMillis() + ",this:" + this);
            // Rises over the 5-frame fade and is ff outside one.
            String durationAlpha = getFadeAlphaHex(true);
            if (this.blinkActive) {
                String timeAlpha = getFadeAlphaHex(false);
                // After a stop tap the fading frames show the seekbar at the stop position with
                // the position label.
                if (this.stopClicked) {
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(3.0f);
                    // Same fill rule as the playing view; 60000 of 120000 on 672px gives 336, and
                    // the fill is clamped to the bar's right end.
                    float progressRatio = (((float) this.recordInfo.width) / this.recordInfo.height) * getSeekbarLength();
                    if (progressRatio > 0.0f) {
                        paint.setColor(Color.parseColor("#" + timeAlpha + "F5C045"));
                        float seekbarActiveEndX = this.seekbarX + progressRatio;
                        if (seekbarActiveEndX > this.seekbarX + this.seekbarLength) {
                            seekbarActiveEndX = this.seekbarX + this.seekbarLength;
                        }
                        canvas.drawLine(this.seekbarX, this.seekbarY, seekbarActiveEndX, this.seekbarY, paint);
                        paint.setColor(Color.parseColor("#" + timeAlpha + "E0E0E0"));
                        if (this.seekbarX + progressRatio + 1.0f <= this.seekbarX + this.seekbarLength) {
                            canvas.drawLine(this.seekbarX + progressRatio + 1.0f, this.seekbarY, this.seekbarX + this.seekbarLength, this.seekbarY, paint);
                        }
                    } else {
                        paint.setColor(Color.parseColor("#" + timeAlpha + "BBBBBB"));
                        canvas.drawLine(this.seekbarX, this.seekbarY, this.seekbarX + this.seekbarLength, this.seekbarY, paint);
                    }
                    // Slide position is computed again from position over total, without the clamp
                    // used for the fill.
                    float slideStartX = this.seekbarX + ((((float) getCurrentTime()) / ((float) getTotalDuration())) * getSeekbarLength());
                    StaticUtils.drawBitmapIfNotNull(canvas, seekbarSlideBitmap, slideStartX, this.seekbarY - (((float) seekbarSlideBitmap.getHeight()) / 2.0f), paint);

                    paint.setStrokeWidth(2.0f);
                    paint.setColor(Color.parseColor("#" + timeAlpha + "818181"));
                    paint.setTextSize(this.subTextSize);

                    int recordCurTime = this.recordInfo.width;
                    int recordTotalTime = this.recordInfo.height > 1000 ? this.recordInfo.height : 1000;
                    if (this.recordInfo.width == this.recordInfo.height) {
                        recordCurTime = this.recordInfo.width > 1000 ? this.recordInfo.width : 1000;
                    }


                    String timeLabel = StaticUtils.formatHms(recordCurTime) + " / " + StaticUtils.formatHms(recordTotalTime);
                    this.durationX = getRightAlignedX(paint.measureText(timeLabel));
                    canvas.drawText(timeLabel, 0, timeLabel.length(), this.durationX, this.durationBaselineY, paint);
                    paint.setColor(-16777216);
                } else {
                    this.textPaint.setColor(getAlphaColor(timeAlpha));
                    String recordFullTime = StaticUtils.formatHms(this.recordInfo.width);
                    canvas.drawText(recordFullTime, 0, recordFullTime.length(), this.timeTextX, this.timeTextY, this.textPaint);
                    paint.setColor(Color.parseColor("#" + timeAlpha + "000000"));
                    paint.setStrokeWidth(1.0f);
                    StaticUtils.drawBitmapIfNotNull(canvas, getStopBitmap(), this.stopButtonX, this.stopButtonY, paint);
                    paint.setColor(Color.parseColor("#" + durationAlpha + "000000"));
                }
            }
            paint.setTextSize(this.titleTextSize);
            paint.setColor(getTextColor());
            String recordName = getDisplayTitle();
            canvas.drawText(recordName, 0, recordName.length(), this.playNameX, this.shareTitleY, paint);

            paint.setColor(Color.parseColor("#" + durationAlpha + "818181"));
            paint.setTextSize(this.subTextSize);
            // Total length uses the same 1000 floor as the other views.
            int recordDuration = this.recordInfo.height;
            if (this.recordInfo.height > 1000) {
                recordDuration = this.recordInfo.height;
            } else {
                recordDuration = 1000;
            }
            String totalDurationText = StaticUtils.formatHms(recordDuration);
            canvas.drawText(totalDurationText, 0, totalDurationText.length(), this.subTextX, this.timeBaselineY, paint);
            paint.setColor(Color.parseColor("#FF818181"));
            paint.setStrokeWidth(1.0f);
            StaticUtils.drawBitmapIfNotNull(canvas, getPlayBitmap(), this.playButtonX, this.playButtonY, paint);


            // Advances the 5-frame fade counter after this frame used it.
            updateFadeState();

            // A fade keeps redrawing every 3ms; otherwise pending messages are dropped and state
            // 20 becomes 21, so later draws no longer set stopClicked.
            if (blinkActive) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_SEEKBAR, 3L);
            } else {
                handler.removeMessages(MSG_UPDATE_SEEKBAR);
                handler.removeCallbacksAndMessages(null);
                if (this.recordInfo.duration == 20) {
                    this.recordInfo.duration = 21;
                }
            }
        }
    }

    /**
     * Returns the x at which text of width y ends at the seekbar's right end; 48 + 672 - 120 gives
     * 600.
     */
    private float getRightAlignedX(float y) {
        return (this.seekbarX + this.seekbarLength) - y;
    }

    /**
     * Reports the card's width and, when metrics are requested, sets the line's ascent and descent
     * from the drawable height plus 5dp.
     */
    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getCachedDrawable();
        if (drawable == null) {
            return 0;
        }

        Rect rect = drawable.getBounds();
        if (fontMetricsInt != null) {
            // Centers the span vertically around the text line.
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // At density 3 a 150px drawable gives halfHeight (150 + 15) / 2 = 82; a 40px font
            // gives 10, so ascent and top are -92 and descent and bottom 72.
            int fontHeight = metrics.bottom - metrics.top;
            int halfHeight = (rect.bottom - rect.top + StaticUtils.dipToPx(this.context, 5)) / 2;
            int quarterFont = fontHeight / 4;
            int descent = halfHeight - quarterFont;
            fontMetricsInt.top = fontMetricsInt.ascent = -(halfHeight + quarterFont);
            fontMetricsInt.bottom = descent;
            fontMetricsInt.descent = descent;
        }
        // Left plus width is the right edge, which equals the width when bounds start at 0.
        return rect.left + rect.width();
    }

    /**
     * Keeps the drawable weakly so the span does not hold it alive, and refetches it when the
     * reference is empty or cleared.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> drawableReference = this.drawableRef;
        Drawable drawable = drawableReference != null ? this.drawableRef.get() : null;
        if (drawable != null) {
            return drawable;
        }
        drawable = getDrawable();
        this.drawableRef = new WeakReference<>(drawable);
        return drawable;
    }

    public float getSeekbarLength() {
        return this.seekbarLength;
    }

    /**
     * The state code is the record's duration field, -1 without a record.
     */
    public int getRecordState() {
        return this.recordInfo != null ? this.recordInfo.duration : -1;
    }

    /**
     * Position is the width field and total the height field, both 0 without a record.
     */
    public int getCurrentTime() {
        return this.recordInfo != null ? this.recordInfo.width : 0;
    }

    public int getTotalDuration() {
        return this.recordInfo != null ? this.recordInfo.height : 0;
    }

    public String getRecordName() {
        return this.recordInfo != null ? this.recordInfo.sourcePath : null;
    }

    /** A phone call's recording, whose file name ends in "_phone". */
    public boolean isCallRecord() {
        String name = getRecordName();
        return name != null && name.endsWith(NotesRecordSpanData.PHONE_RECORD_NAME_SUFFIX);
    }


    /**
     * Last position computed by seekByTouch; it is passed to onError when a drag ends.
     */
    private int seekPosition;
    private RecorderListener listener = null;
    /**
     * Routes drags on the seekbar to seeking and taps to the button logic.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Without a record every event is consumed and nothing changes.
        if (this.recordInfo == null) {
            return true;
        }


        float x = event.getX();
        switch (event.getAction()) {
            // The method returns true for every event, so the span keeps receiving the whole
            // gesture.
            case MotionEvent.ACTION_DOWN:
                NoteLog.debug("NotesRecordSpan", "[onTouch],ACTION_DOWN,seekbarLeft:" + this.seekbarLeft + ",seekbarRight:" + (this.seekbarLeft + this.seekbarLength));
                break;
            case MotionEvent.ACTION_UP:
                NoteLog.debug("NotesRecordSpan", "[onTouch],ACTION_UP,recordIsSeekbarMoving:" + this.recordInfo.hdEnabled + ",recordState:" + this.recordInfo.duration);
                // The hdEnabled field marks a drag in progress; release in states 18 to 21 seeks
                // to the finger, ends the drag and reports the position.
                if (this.recordInfo.hdEnabled) {
                    if (this.recordInfo.duration == 18 || this.recordInfo.duration == 19 || this.recordInfo.duration == 21 || this.recordInfo.duration == 20) {
                        seekByTouch(event);
                        this.recordInfo.hdEnabled = false;
                        if (listener != null) {
                            listener.onError(seekPosition);
                            if (seekStarted) {
                                recordInfo.duration = 18;
                                listener.onFileSaved(recordInfo.sourcePath);
                            }
                        }
                    } else {
                        // A drag released in another state skips the final onStart and the
                        // seekStarted reset.
                        break;
                    }
                } else {
                    // Without a drag the release counts as a tap on the buttons.
                    clickRecordButtonUp(event);
                }
                if (listener != null) {
                    listener.onStart();
                }
                seekStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                NoteLog.debug("NotesRecordSpan", "[onTouch],ACTION_MOVE,recordState:" + this.recordInfo.duration);
                // Drag range in view coordinates: with seekbarOffset 40, seekbarLeft 48 and length
                // 672, x must lie between 88 and 760.
                float max = ((float) this.seekbarOffset) + this.seekbarLeft;
                float min = max + this.seekbarLength;
                if (x >= max && x <= min) {
                    // Only states 18 and 19 start a drag; moves outside the range or in other
                    // states are ignored.
                    if (this.recordInfo.duration == 18 || this.recordInfo.duration == 19) {
                        this.recordInfo.hdEnabled = true;

                        // A drag from state 18 switches to 19 and calls onPrepare once, since the
                        // next move already sees 19.
                        if (listener != null && recordInfo.duration == 18) {
                            seekStarted = true;
                            recordInfo.duration = 19;
                            listener.onPrepare();
                        }
                        seekByTouch(event);
                        break;
                    } else {
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                NoteLog.debug("NotesRecordSpan", "[onTouch],ACTION_CANCEL,recordIsSeekbarMoving:" + this.recordInfo.hdEnabled);
                // Cancel ends a drag like release but does not seek to the last x and sends no
                // onStart.
                if (this.recordInfo.hdEnabled) {
                    if (this.recordInfo.duration == 18 || this.recordInfo.duration == 19) {
                        this.recordInfo.hdEnabled = false;
                        if (listener != null) {
                            listener.onError(seekPosition);
                            if (seekStarted) {
                                recordInfo.duration = 18;
                                listener.onFileSaved(recordInfo.sourcePath);
                            }
                        }
                    } else {
                        break;
                    }
                }
                seekStarted = false;
                break;
        }
        return true;
    }

    /**
     * Maps the touch x onto the total length, clamped to the bar; x = 424 with start 88 and length
     * 672 gives (336 / 672) * 120000 = 60000. Nothing happens without a record or listener.
     */
    private void seekByTouch(MotionEvent event) {

        if (this.recordInfo == null || listener == null) {
            return;
        }



        float duration;
        float xCoord = event.getX();
        float currentSeekX = ((float) this.seekbarOffset) + this.seekbarLeft;
        if (xCoord <= currentSeekX) {
            duration = 0.0f;
        } else if (xCoord >= currentSeekX + getSeekbarLength()) {
            duration = (float) this.recordInfo.height;
        } else {
            duration = ((xCoord - currentSeekX) / getSeekbarLength()) * getTotalDuration();
        }
        NoteLog.debug("NotesRecordSpan", "dragSeekbarSlide,seekTime:" + duration);

        // Stores the new position in the record so the next frame draws it, then asks the listener
        // to redraw.
        this.recordInfo.width = (int) duration;

        listener.onStart();

        seekPosition = (int) duration;
    }

    /**
     * Left edge of the main button in view coordinates: the pause slot in states 2 and 4, the play
     * slot otherwise.
     */
    private float getRecordButtonLeft() {
        return (this.recordInfo.duration == 2 || this.recordInfo.duration == 4) ?
                this.pauseButtonX + ((float) this.seekbarOffset) : this.playButtonX + ((float) this.seekbarOffset);
    }

    /**
     * In states 18 and 19 the stop range starts at the screen width, beyond the span's own stop
     * slot.
     */
    private float getStopButtonLeft() {
        return (this.recordInfo.duration == 18 || this.recordInfo.duration == 19) ?
                (float) this.screenWidth : this.stopButtonX + ((float) this.seekbarOffset);
    }

    /**
     * Maps a tap x onto the main or stop button for the current state, updates the state code and
     * notifies the listener.
     */
    private void clickRecordButtonUp(MotionEvent event) {

        if (this.recordInfo == null) {
            return;
        }

        float xCoord = event.getX();
        float playBtnLeft = getRecordButtonLeft();
        float stopBtnLeft = getStopButtonLeft();
        float playBtnRight = playBtnLeft;
        float stopBtnRight = stopBtnLeft;

        // Ranges gain the bitmap widths only when both static bitmaps exist; otherwise each range
        // is a single x value.
        if (pauseBitmap != null && stopBitmap != null) {
            playBtnRight += pauseBitmap.getWidth();
            stopBtnRight += stopBitmap.getWidth();
        }

        NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,ImageSpan,xCoord:" + xCoord + ",playBtnLeft:" + playBtnLeft + ",playBtnRight:" + playBtnRight
                + ",recordState:" + this.recordInfo.duration + ", stopBtnLeft:" + stopBtnLeft + ", stopBtnRight:" + stopBtnRight);

        // Covers states 16 through 19; only 18 and 19 change on a tap.
        if (15 < this.recordInfo.duration && this.recordInfo.duration <= 19) {

            // Main button is tested first, so where both ranges overlap it wins.
            if (xCoord >= playBtnLeft && xCoord <= playBtnRight) {
                NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,click play/pause button,name:" + this.recordInfo.sourcePath + ",this:" + this + ",clickUpTime:" + SystemClock.uptimeMillis());

                // 18 becomes 19 with onReset, and 19 becomes 18 with onFileSaved for the source
                // path; both then call onStart.
                if (this.recordInfo.duration == 18) {
                    this.recordInfo.duration = 19;
                    if (listener != null) {
                        listener.onReset();
                        listener.onStart();
                    }
                } else if (this.recordInfo.duration == 19) {
                    this.recordInfo.duration = 18;
                    if (listener != null) {
                        listener.onFileSaved(this.recordInfo.sourcePath);
                        listener.onStart();
                    }
                }


            } else if (xCoord >= stopBtnLeft && xCoord <= stopBtnRight) {
                // Stop moves to state 21 and sets stopClicked, then calls onStart and onCancel.
                NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,click stop play button,clickUpTime:" + SystemClock.uptimeMillis());
                this.recordInfo.duration = 21;
                this.stopClicked = true;
                refreshSeekbar(true);

                if (listener != null) {
                    listener.onStart();
                    listener.onCancel();
                }
            }
        } else if (this.recordInfo.duration == 2 || this.recordInfo.duration == 4 || this.recordInfo.duration == 0) {


            // While startTime is 1 taps in these states do nothing.
            if (this.recordInfo.startTime == 1) {
                return;
            }

            if (xCoord >= playBtnLeft && xCoord <= playBtnRight) {

                // 2 becomes 4 with onPause, and 4 becomes 2 with onPathReady for the source path;
                // both then call onStart.
                if (this.recordInfo.duration == 2) {
                    NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,click Record pause button,clickUpTime:" + SystemClock.uptimeMillis());
                    this.recordInfo.duration = 4;
                    if (listener != null) {
                        listener.onPause();
                        listener.onStart();
                    }

                } else if (this.recordInfo.duration == 4) {
                    NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,click Record continue button,clickUpTime:" + SystemClock.uptimeMillis());
                    this.recordInfo.duration = 2;
                    if (listener != null) {
                        listener.onPathReady(this.recordInfo.sourcePath);
                        listener.onStart();
                    }
                }

            } else if (xCoord >= stopBtnLeft && xCoord <= stopBtnRight) {
                // Stop moves to state 3 and calls onStart then onStop.
                NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,click Record Stop button,clickUpTime:" + SystemClock.uptimeMillis());
                this.recordInfo.duration = 3;
                refreshSeekbar(true);

                if (listener != null) {
                    listener.onStart();
                    listener.onStop();
                }

            }
        } else if (this.recordInfo.duration == 3 || this.recordInfo.duration == 21 || this.recordInfo.duration == 20
                || this.recordInfo.duration == 15) {
            // From a stopped state the play button moves to 18, clears stopClicked and calls
            // onFileSaved then onStart.
            if (xCoord >= playBtnLeft && xCoord <= playBtnRight) {
                NoteLog.debug("NotesRecordSpan", "clickRecordButtonUp,click Record Play button,name:" + this.recordInfo.sourcePath + ",this:" + this + ",clickUpTime:" + SystemClock.uptimeMillis());
                this.recordInfo.duration = 18;

                stopClicked = false;

                refreshSeekbar(true);
                if (listener != null) {
                    listener.onFileSaved(this.recordInfo.sourcePath);
                    listener.onStart();
                }

            }
        }
    }

    /**
     * Created in each constructor with new Handler(), so it runs on the constructing thread's
     * Looper.
     */
    private Handler handler;

    /**
     * Tests whether x hits an 18dp window starting 18dp past a button's x plus touchOffset;
     * stopButtonX 780 at density 3 gives (833, 887]. States 2, 4, 18 and 19 test the stop slot, 3,
     * 15, 20 and 21 the play slot, and any other state or a missing record returns true.
     */
    public boolean isTouchOnRecordButton(float x) {
        if (this.recordInfo == null) {
            return true;
        }
        float playBtnLeft;
        if (this.recordInfo.duration == 2 || this.recordInfo.duration == 4) {
            playBtnLeft = (this.pauseButtonX + StaticUtils.dipToPx(this.context, 18)) + ((float) this.touchOffset);
        } else {
            playBtnLeft = (this.playButtonX + StaticUtils.dipToPx(this.context, 18)) + ((float) this.touchOffset);
        }
        float stopBtnLeft = (this.stopButtonX + StaticUtils.dipToPx(this.context, 18)) + ((float) this.touchOffset);
        switch (this.recordInfo.duration) {
            case 2:
            case 4:
            case 18:
            case 19:
                if (x <= stopBtnLeft || x > StaticUtils.dipToPx(this.context, 18) + stopBtnLeft) {
                    return false;
                }
                return true;

            case 3:
            case 15:
            case 20:
            case 21:
                if (x <= playBtnLeft || x > StaticUtils.dipToPx(this.context, 18) + playBtnLeft) {
                    return false;
                }
                return true;

            default:
                return true;
        }
    }


    /**
     * True only after the bitmap constructor finished and x lies right of the drawable's left
     * edge.
     */
    public boolean isInsideSpan(float x) {
        return this.initialized && x > ((float) getDrawable().getBounds().left);
    }

    /**
     * Two-digit alpha hex for a 5-frame fade: rising values step through 0, 51, 102, 153, 204,
     * 255, and falling ones use (1 - frame / 5) * 255, so frame 2 gives "66" rising and "99"
     * falling.
     */
    private String getFadeAlphaHex(boolean useIncreasing) {

        int[] alphaSteps = new int[]{0, 51, 102, 153, 204, 255};

        int alpha;
        if (this.blinkActive && this.fadeFrame <= 5) {
            if (useIncreasing) {
                if (this.fadeFrame <= alphaSteps.length) {


                    alpha = alphaSteps[this.fadeFrame];
                } else {
                    alpha = 255;
                }
            } else {
                alpha = (int) ((1.0f - (((float) this.fadeFrame) / 5.0f)) * 255.0f);
            }

        } else if (useIncreasing) {
            alpha = 255;
        } else {
            alpha = 0;
        }

        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > 255) {
            alpha = 255;
        }

        String hex = Integer.toHexString(alpha);
        if (alpha < 0x10) {
            hex = "0" + hex;
        }
        return hex;
    }


    /**
     * After 5 counted frames the fade ends, resetting the counter and stopClicked; otherwise an
     * active fade counts up by one.
     */
    private void updateFadeState() {
        if (this.fadeFrame >= 5) {
            this.blinkActive = false;
            this.fadeFrame = 0;
            this.stopClicked = false;
        }
        if (this.blinkActive) {
            this.fadeFrame++;
        }
    }

    /**
     * Only message code the handler acts on; each one triggers listener.onStart.
     */
    private static final int MSG_UPDATE_SEEKBAR = 4097;


    public static void releaseResources() {
    }

    /**
     * Share view shows only the title and the total length, floored at 1000, both aligned to the
     * seekbar's left edge.
     */
    private void drawShareView(Canvas canvas, Paint paint, Drawable drawable) {
        if (this.recordInfo != null) {
            paint.setStrokeWidth(2.0f);
            paint.setColor(getTextColor());
            paint.setTextSize(this.titleTextSize);
            paint.setStyle(Paint.Style.FILL);
            NoteLog.debug("NotesRecordSpan", "drawRecordShareView,recordIndex:" + this.recordInfo.format);

            paint.setTextSize(this.titleTextSize);
            int recordTotalTime = this.recordInfo.height > 1000 ? this.recordInfo.height : 1000;

            String title = getDisplayTitle();
            canvas.drawText(title, 0, title.length(), this.seekbarLeft, this.shareTitleY, paint);
            paint.setColor(Color.parseColor("#FF818181"));
            paint.setTextSize(this.subTextSize);

            String timeLabel = StaticUtils.formatHms(recordTotalTime);
            canvas.drawText(timeLabel, 0, timeLabel.length(), this.seekbarLeft, this.timeBaselineY, paint);
        }
    }
}
