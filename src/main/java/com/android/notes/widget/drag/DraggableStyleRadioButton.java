/*
 * Radio-button counterpart of the draggable style base. It attaches a DragHelper in each
 * constructor and forwards start and drop events to the StyleDragListener without any alpha
 * animation. A handled drop toggles selection, and subclasses must provide the drag shadow.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import dragdrop.DragHelper;
import dragdrop.DragSource;
import dragdrop.StyleDragListener;

import com.android.notes.common.WordCounter;
import com.android.notes.common.WordCounterImpl;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.selection.VRadioButton;

public abstract class DraggableStyleRadioButton<T extends Object> extends VRadioButton implements DragSource {
    /**
     * Wrapper handed to DragHelper once; setWordCounter replaces only its delegate, so the helper
     * keeps seeing the current counter.
     */
    private WordCounterImpl wordCounter = new WordCounterImpl();
    private DragHelper mHelper;
    private StyleDragListener mListener;

    public DraggableStyleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DraggableStyleRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    /**
     * Called after super in both constructors so the helper exists before any drag callback.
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
     * Selection flips only for handled drops; the listener is notified in either case with the
     * flag.
     */
    @Override
    public void onDragDrop(boolean handled) {
        LogUtils2.debug("DraggableStyleRadioButton", "onDragDrop: handled: " + handled);
        // 拖拽完成后，切换置状态
        if (handled) {
            setSelected(!isSelected());
        }
        if (mListener != null) {
            mListener.onDragEnd(this, handled);
        }
    }

    /**
     * Only forwards to the listener; no visual change happens here.
     */
    @Override
    public void onDragStart() {
        LogUtils2.debug("DraggableStyleRadioButton", "onDragStart: ");
        if (mListener != null) {
            mListener.onDragStart(this);
        }
    }

    public boolean getDraggable() {
        return mHelper.isDraggable();
    }

    /**
     * No default is given; each subclass must supply the drag shadow.
     */
    @Override
    abstract public Drawable getShadow();

    public WordCounter getWordCounter() {
        return wordCounter;
    }

    public void setDraggable(boolean draggable) {
        mHelper.setDraggable(draggable);
    }

    @Override
    public void setOnStyleDragListener(StyleDragListener listener) {
        mListener = listener;
    }

    public void setWordCounter(WordCounter wordCounter) {
        this.wordCounter.setWordCounter(wordCounter);
    }
}
