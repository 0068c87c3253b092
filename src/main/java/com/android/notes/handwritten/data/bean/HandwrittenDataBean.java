package com.android.notes.handwritten.data.bean;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Html;

import com.android.notes.handwritten.utils.GsonUtils;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

/**
 * One piece of a page's or element's data (text that may name attachments by guid). An element
 * bean also carries its type, its guid, the file that holds its content (a doodle's strokes, for
 * one) and whether it changed since it was last saved. A picture or text box on a page also keeps
 * its place on the page (rect, turned and moved by its matrix), whether it shows, its index among
 * its layer's elements and whether it is locked; a picture its image's size and the part of the
 * image it shows (contentRect, the whole image when null); a text box its text as XHTML, the
 * editor's live text while it is open, and the cursor's place. A picture being edited keeps its
 * crop in the page's units (cropRectF), the source rectangle it was put in with, whether it is
 * being scaled and turned (edit type 0) or cropped (1), and whether its image is still to be shown
 * from a placeholder (needRestore).
 */
public class HandwrittenDataBean implements Serializable, Cloneable {
    private String data;
    private int type;
    private String guid;
    private String filePath;
    private boolean changed;
    private RectF rect;
    @JsonAdapter(GsonUtils.MatrixTypeConverter.class)
    private Matrix matrix;
    private RectF contentRect;
    private int width;
    private int height;
    private boolean visible = true;
    private int index;
    private int lockState;
    private String xhtml;
    private int selection = -1;
    private transient Editable editable;
    private RectF cropRectF;
    private RectF pictureSource;
    private int editType;
    private boolean needRestore;

    public HandwrittenDataBean() {
    }

    public HandwrittenDataBean(int type, String guid) {
        this.type = type;
        this.guid = guid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    /** The element's turn, scale and move on the page; identity until one is set. */
    public Matrix getMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /** Where a text box's text lies within the box: its content rect, else the whole box. */
    public RectF getPathRect() {
        if (contentRect != null) {
            return contentRect;
        }
        return rect == null ? new RectF() : new RectF(0, 0, rect.width(), rect.height());
    }

    /** The box the element's writing takes on the page, before its matrix turns it. */
    public RectF getStrokeRect() {
        return rect == null ? new RectF() : rect;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** 1 while the element is locked on its page. */
    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public String getXhtml() {
        return xhtml;
    }

    public void setXhtml(String xhtml) {
        this.xhtml = xhtml;
    }

    /** The text box's plain text: the editor's while it is open, else the stored text's. */
    public String getText() {
        if (editable != null) {
            return editable.toString();
        }
        return xhtml == null ? "" : Html.fromHtml(xhtml, Html.FROM_HTML_MODE_COMPACT).toString().trim();
    }

    /** Keeps the editor's live text, so later edits show here at once. */
    public void setEditable(Editable editable) {
        this.editable = editable;
    }

    /** The cursor's place in the text box's text; -1 when none was kept. */
    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }


    public RectF getCropRectF() {
        return cropRectF;
    }

    public void setCropRectF(RectF cropRectF) {
        this.cropRectF = cropRectF;
    }

    public RectF getPictureSource() {
        return pictureSource;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public boolean isNeedRestore() {
        return needRestore;
    }

    public void setNeedRestore(boolean needRestore) {
        this.needRestore = needRestore;
    }

    /** A copy whose rectangles and matrix are its own, so changing one leaves the other as it is. */
    @Override
    public HandwrittenDataBean clone() throws CloneNotSupportedException {
        HandwrittenDataBean copy = (HandwrittenDataBean) super.clone();
        copy.rect = rect == null ? null : new RectF(rect);
        copy.matrix = matrix == null ? null : new Matrix(matrix);
        copy.contentRect = contentRect == null ? null : new RectF(contentRect);
        copy.cropRectF = cropRectF == null ? null : new RectF(cropRectF);
        copy.pictureSource = pictureSource == null ? null : new RectF(pictureSource);
        return copy;
    }
}
