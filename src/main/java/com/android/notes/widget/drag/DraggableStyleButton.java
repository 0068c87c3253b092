/*
 * Abstract base for image buttons that act as drag sources for text styles. Each constructor
 * creates a DragHelper bound to this view and its word counter and attaches it. DragHelper then
 * drives onDragStart and onDragDrop. Those callbacks fade the button's alpha, toggle selection
 * after a handled drop, and forward both events to the StyleDragListener. Subclasses supply
 * buildSpan and getType and may replace getShadow and setType.
 */
package com.android.notes.widget.drag;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatImageButton;

import dragdrop.DragHelper;
import dragdrop.DragSource;
import dragdrop.StyleDragListener;

import com.android.notes.common.WordCounter;
import com.android.notes.common.WordCounterImpl;
import com.android.notes.utils.LogUtils2;

import spanapi.DividerStyleable;

/**
 * 拖拽样式
 */
public abstract class DraggableStyleButton<T extends DividerStyleable>
        extends AppCompatImageButton implements DragSource {
    /**
     * A wrapper that DragHelper receives once at construction; setWordCounter installs a delegate
     * into it rather than swapping the object, so the helper sees later counters.
     */
    private WordCounterImpl wordCounter = new WordCounterImpl();
    private DragHelper mHelper;
    private StyleDragListener mListener;

    /**
     * Kept ordered by setStartSelection, so x is never greater than y.
     */
    private Point startSelection = new Point();
    protected DividerStyleable state;
    /**
     * Read through needsDropAnim in onDragDrop.
     */
    protected boolean needDropAnim = true;

    public DraggableStyleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DraggableStyleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    /**
     * Runs in each constructor after super, so the helper exists before any drag callback or
     * getDraggable call.
     */
    private void initDragHelper() {
        mHelper = new DragHelper(this, wordCounter);
        mHelper.attach();
    }

    @Override
    public void updateSelection(Point start, Point end) {
        mHelper.updateSelection(start, end);
    }

    /**
     * The 350 ms fade from 0.5 back to 1 runs when the drop animation is enabled or the drop was
     * not handled, so a failed drop always restores full opacity. With the animation off and a
     * handled drop, alpha stays where onDragStart left it. Only handled drops toggle selection,
     * and the listener hears about both outcomes.
     */
    @Override
    public void onDragDrop(boolean handled) {
        LogUtils2.debug("DraggableStyleButton", "onDragDrop: handled: " + handled);
        if (needsDropAnim() || !handled) {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.5f, 1.0f});
            PathInterpolator pathInterpolator = new PathInterpolator(0.17f, 0.15f, 0.3f, 1.0f);
            alphaAnim.setInterpolator(pathInterpolator);
            alphaAnim.setDuration(350);
            alphaAnim.start();
        }
        // 拖拽完成后，切换置状态
        if (handled) {
            setSelected(!isSelected());
        }
        if (mListener != null) {
            mListener.onDragEnd(this, handled);
        }
    }

    /**
     * Alpha is reset to 1 first so the 1-to-0.5 fade starts from full opacity even if an earlier
     * fade was cut short. The listener is told after the animation starts.
     */
    @Override
    public void onDragStart() {
        LogUtils2.debug("DraggableStyleButton", "onDragStart: ");
        setAlpha(1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.5f});
        PathInterpolator pathInterpolator = new PathInterpolator(0.17f, 0.15f, 0.3f, 1.0f);
        alphaAnim.setInterpolator(pathInterpolator);
        alphaAnim.setDuration(350);
        alphaAnim.start();
        if (mListener != null) {
            mListener.onDragStart(this);
        }
    }

    /**
     * Gives only the runtime class's simple name, for example "DividerDraggableButton".
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    abstract public DividerStyleable buildSpan();

    public boolean getDraggable() {
        return mHelper.isDraggable();
    }

    /**
     * By default the drag shadow is the button's current image drawable; subclasses may return
     * other drawables.
     */
    @Override
    public Drawable getShadow() {
        return getDrawable();
    }

    public Point getStartSelection() {
        return startSelection;
    }

    @Override
    public int getViewId() {
        return getId();
    }

    public WordCounter getWordCounter() {
        return wordCounter;
    }

    public boolean needsDropAnim() {
        return needDropAnim;
    }

    /**
     * Normalizes the order, so setStartSelection(10, 4) stores x=4 and y=10.
     */
    public void setStartSelection(int selStart, int selEnd) {
        startSelection.x = Math.min(selStart, selEnd);
        startSelection.y = Math.max(selStart, selEnd);
    }

    public void setDraggable(boolean draggable) {
        mHelper.setDraggable(draggable);
    }

    public void setNeedDropAnim(boolean needDropAnim) {
        this.needDropAnim = needDropAnim;
    }

    @Override
    public void setOnStyleDragListener(StyleDragListener listener) {
        mListener = listener;
    }

    /**
     * Stored for subclasses; not read in this class.
     */
    public void setState(T state) {
        this.state = state;
    }

    /** The style's variant (divider, symbol, font or template type); buttons that have variants keep it. */
    public void setType(int type) {
    }

    /**
     * Changes the delegate inside the shared wrapper.
     */
    public void setWordCounter(WordCounter wordCounter) {
        this.wordCounter.setWordCounter(wordCounter);
    }
}
