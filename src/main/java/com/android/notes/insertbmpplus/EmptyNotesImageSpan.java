/*
 * A ReplacementSpan that reserves room in the text for a picture file and draws the Drawable it is
 * given, which is transparent until setDrawable is called. getSize measures the span once, on
 * first layout. It reads only the image header, adjusts for EXIF rotation, then clamps the result
 * and sets the longShot and overflowed flags. Each draw records the drawn rectangle in bounds.
 * getTextOffset, getPaddedBounds and getDisplayRectCopy turn that rectangle into view positions.
 * Deletion either removes the span's range from an Editable or runs an AnimateImageView jump-out
 * animation and then calls an OnDeleteListener.
 */
package com.android.notes.insertbmpplus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.style.ReplacementSpan;
import android.widget.EditText;

import androidx.annotation.ColorInt;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.AnimateImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class EmptyNotesImageSpan extends ReplacementSpan {
    /**
     * Converted from dp once, at class load, through the application instance. getSize adds
     * spacing to the picture width, and draw puts half of it before the picture.
     */
    public static final int spacing = StaticUtils.dipToPx(NotesApplication.getInstance(), 6);
    /**
     * Despite the name, this is the fixed height of small pictures, and their width is scaled from
     * it.
     */
    public static final int smallImageWidth = StaticUtils.dipToPx(NotesApplication.getInstance(), 100);
    public static final int minWidth = StaticUtils.dipToPx(NotesApplication.getInstance(), 32);
    /**
     * Shrinks each side of the rectangle returned by getPaddedBounds.
     */
    private static final int insetPadding = StaticUtils.dipToPx(NotesApplication.getInstance(), 10);

    private int maxWidth;
    private static int maxHeight;

    private Rect bounds = new Rect();
    private Drawable drawable = new ColorDrawable(Color.TRANSPARENT);

    /**
     * A value of -1 means not yet measured; getSize calls updateSize until both are set.
     */
    private int width = -1;
    private int height = -1;
    private String fileName;
    private WeakReference<Drawable> drawableRef;
    private volatile boolean flagged = false;
    private boolean longShot = false;
    private boolean smallPic;
    private boolean fitWidth;
    private int verticalOffset;
    private volatile boolean checked = false;
    private boolean visible = true;
    private int color = Color.WHITE;

    private Context context;
    private boolean deviceFlag;
    private int iconMargin;
    private boolean isFullHeight;

    /**
     * Set when the small picture's width had to be clamped to the allowed range.
     */
    private boolean overflowed;


    public EmptyNotesImageSpan(Context context, String fileName, boolean smallPic, boolean fitWidth) {
        this.fileName = fileName;
        this.context = context;
        this.longShot = false;
        deviceFlag = StaticUtils.isRtlLayout();
        isFullHeight = StaticUtils.isTuyaPicture(fileName);
        this.smallPic = smallPic;
        this.fitWidth = fitWidth;
        // iconMargin is added above the picture in the font metrics, and half of it becomes the
        // top of bounds in draw.
        iconMargin = isFullHeight? StaticUtils.dipToPx(this.context, 14): spacing;
        // maxWidth belongs to this span; maxHeight is static and shared by all spans.
        maxWidth = StaticUtils.getContentWidth(fileName, fitWidth);
        maxHeight = StaticUtils.maxLongShotHeight;
    }

    private void updateSize(){
        if(isFullHeight){

            // A full-height picture whose bounds are already non-empty, for example after
            // setDrawable, keeps that height and leaves the drawable's bounds alone.
            if(!bounds.isEmpty()){
                this.width = StaticUtils.getContentWidth(fileName, fitWidth);
                this.height = bounds.bottom - bounds.top;

            }else {
                this.width = StaticUtils.getContentWidth(fileName, fitWidth);
                this.height = calculateBigHeight(width);
                drawable.setBounds(0, 0, width, height);
            }
        }else {
            if(smallPic){
                this.height = smallImageWidth;
                this.width = calculateSmallWidth();
            }else{
                this.width = StaticUtils.getContentWidth(fileName, fitWidth);
                this.height = calculateBigHeight(width);
            }
            drawable.setBounds(0, 0, width, height);
        }
    }

    private int calculateSmallWidth(){
        String directory = FileUtils2.getInstance(NotesApplication.getInstance()).getPicturePath(".vivoNotes");
        final File imageFile = new File(directory, fileName);
        final String path = imageFile.getAbsolutePath();
        // For a rotation of 90 or 270 the stored width and height swap roles in every ratio below.
        int exifRotation = EmptyImageSpanEssentialUtils.getExifRotation(path);
        int showWith = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (exifRotation == 90 || exifRotation == 270) {
                // With smallImageWidth at 300 px and a 4000x3000 image, this gives 300*4000/3000 =
                // 400 unrotated, or 225 when rotated 90. Integer division truncates.
                showWith = smallImageWidth * options.outHeight / options.outWidth;
            } else {
                showWith = smallImageWidth * options.outWidth / options.outHeight;
            }
            // longShot is judged from the height the picture would have at full content width,
            // even though it is shown small.
            updateLongShot(options, exifRotation);
        } catch (Exception e) {
            NoteLog.errorWithTrace("EmptyNotesImageSpan", "<calculateSmallShowWidth> failed", e);
        }
        // Only this method sets overflowed, and only calculateBigHeight clears it.
        if(showWith > maxWidth){
            showWith = maxWidth;
            overflowed = true;
        }else if(showWith < minWidth){
            showWith = minWidth;
            overflowed = true;
        }
        NoteLog.debug("EmptyNotesImageSpan", "<calculateSmallShowWidth> " + showWith);
        return showWith;
    }

    private void updateLongShot(BitmapFactory.Options options, int exifRotation){
        int showHeight;
        if (exifRotation == 90 || exifRotation == 270) {
            // With maxWidth 1000 and an unrotated 1000x5000 image, showHeight is 5000. longShot is
            // then true if that exceeds the shared maxHeight.
            showHeight = maxWidth * options.outWidth / options.outHeight;
        } else {
            showHeight = maxWidth * options.outHeight / options.outWidth;
        }
        longShot = showHeight > maxHeight;
    }

    /**
     * Scales the header's aspect ratio to the given width. For width 1000 and a 4000x3000 image,
     * the height is 1000*3000/4000 = 750.
     */
    private int calculateBigHeight(int width){
        String directory = FileUtils2.getInstance(NotesApplication.getInstance()).getPicturePath(".vivoNotes");
        final File imageFile = new File(directory, fileName);
        final String path = imageFile.getAbsolutePath();
        int exifRotation = EmptyImageSpanEssentialUtils.getExifRotation(path);
        int showHeight = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (exifRotation == 90 || exifRotation == 270) {
                showHeight = width * options.outWidth / options.outHeight;
            } else {
                showHeight = width * options.outHeight / options.outWidth;
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("EmptyNotesImageSpan", "<calculateBigShowHeight> failed", e);
        }
        overflowed = false;
        // Caps the height at the shared maxHeight and marks a long shot. longShot is never cleared
        // here.
        if (showHeight > maxHeight) {
            showHeight = maxHeight;
            longShot = true;
        }
        NoteLog.debug("EmptyNotesImageSpan", "<calculateBigShowHeight> " + showHeight);
        return showHeight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The y parameter is reused as the picture's top, which leaves half of iconMargin above
        // it.
        y = (int) (top + iconMargin / 2f);
        Drawable b = getCachedDrawable();
        canvas.save();
        // Moves the drawable so its bottom sits on the line bottom, less the paint's descent.
        int transY = bottom - b.getBounds().bottom - paint.getFontMetricsInt().descent;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

        // Reset the vertical offset when the span is drawn at a new top position.
        if ((y != 0 || start == 0 && end == 64) && y != bounds.top) {
            verticalOffset = 0;
        }
        // start is reused as the left edge, which centres the picture within the width + spacing
        // advance from getSize.
        start = (int) (x + spacing / 2);
        bounds.set(start, y, start + width, y + height);
    }

    /**
     * Returns the top-left corner of the last drawn bounds, offset by the EditText's
     * start padding, top padding and top position.
     */
    public Point getTextOffset(EditText output) {
        if (bounds == null) {
            return new Point();
        }
        // Starts from the last drawn top-left corner. The offset adds start padding horizontally,
        // and top padding plus the view's top vertically.
        Point result = new Point(bounds.left, bounds.top);
        result.offset(output.getPaddingStart(), output.getPaddingTop() + output.getTop());
        return result;
    }


    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The checked and flagged flags are volatile and set under the span's lock, so other threads
     * can read or change them.
     */
    public synchronized void setChecked(boolean isSelect) {
        checked = isSelect;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the live rectangle, so a caller who changes it also changes what later getters
     * report, until the next draw.
     */
    public Rect getBounds2() {
        return bounds;
    }

    /** A copy of where the picture was last drawn, in the text's coordinates. */
    public Rect getDisplayRectCopy() {
        return new Rect(bounds);
    }

    public Rect getPaddedBounds(EditText output) {
        // Works on a copy. A 300x300 rectangle with insetPadding 30 becomes 240x240, after
        // shifting by the left and top padding.
        Rect rect = new Rect(bounds);
        rect.offset(output.getPaddingLeft(), output.getPaddingTop());
        rect.inset(insetPadding, insetPadding);
        return rect;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        if(height ==-1||width==-1) {
            updateSize();
        }
        // The line height comes from the drawable's bounds, not from the height field. These
        // bounds are set by updateSize or carried in by setDrawable.
        Rect previousDrawableBounds = getCachedDrawable().getBounds();

        if (fm != null) {
            // With a drawable bottom of 750 and iconMargin 18, ascent is -768 and descent 0, so
            // the whole line sits above the baseline.
            fm.ascent = -previousDrawableBounds.bottom - iconMargin;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return width + spacing;
    }

    public void setDrawable(Drawable drawable) {
        // The span also takes the drawable's bounds, which updateSize uses for the height of
        // full-height pictures.
        this.drawable = drawable;
        this.bounds = drawable.getBounds();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    private Drawable getCachedDrawable() {
        // The weak cache falls back to the drawable field when it is empty or collected, and then
        // refills itself.
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Override
    public String toString() {
        // Returned when formatting throws NullPointerException.
        String ret = " NullPointerException";
        try {
            ret = String.format("[Name:%s  ][Drawable.Bounds:%s  ][longShot:%b, smallPic:%b]",
                    (fileName == null ? "isNull" : fileName),
                    (getDrawable().getBounds() == null ? "isNull" : getDrawable().getBounds()),
                    longShot, smallPic);
        } catch (NullPointerException e) {
        }
        return ret;
    }

    public synchronized boolean isFlagged() {
        return flagged;
    }

    public synchronized void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setLongShot(boolean LongShot) {
        this.longShot = LongShot;
    }

    public boolean isLongShot() {
        return this.longShot;
    }

    public void removeSpan(Editable editable) {
        if (editable != null) {
            int startPosition = editable.getSpanStart(this);
            int endPosition = editable.getSpanEnd(this);
            // getSpanStart returns -1 when the span is not attached, so a detached span returns
            // without changing the text.
            if(startPosition < 0 || endPosition > editable.length() || startPosition > endPosition){
                return;
            }
            editable.delete(startPosition, endPosition);
            // Places the cursor where the picture used to start.
            Selection.setSelection(editable, startPosition);
        }
    }

    public void removeAfterAnimation(EditText editText, AnimateImageView animateImageView, OnDeleteListener listener) {
        if (animateImageView == null) {
            return;
        }
        // Posting defers the animation to the view's message queue, after work already queued
        // there.
        animateImageView.post(() -> animateDelete(animateImageView, editText, listener));
    }

    private void animateDelete(AnimateImageView animateImageView, EditText editText, OnDeleteListener listener){
        // The listener must not be null, because it is called when jumpOut invokes the callback.
        animateImageView.load(editText, EmptyNotesImageSpan.this, null).jumpOut(() -> {
            listener.onDelete();
            return null;
        });
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColor() {
        // WHITE acts as "unset", so the first getColor call switches to the resource color, even
        // after setColor(Color.WHITE).
        if (color == Color.WHITE) {
            color = context.getResources().getColor(R.color.edit_photo_color);
        }
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    public void setSmallPic(boolean status){
        // Remeasures at once, so width, height and the drawable's bounds follow the new mode.
        this.smallPic = status;
        updateSize();
    }

    public boolean isFullHeight(){
        return isFullHeight;
    }

    public boolean isSmallPic(){
        return smallPic;
    }

    public boolean isOverflowed(){
        return overflowed;
    }

    /**
     * True for a picture shown small whose full-width height would exceed maxHeight.
     */
    public boolean isSmallLongShot(){
        return smallPic && longShot;
    }
}
