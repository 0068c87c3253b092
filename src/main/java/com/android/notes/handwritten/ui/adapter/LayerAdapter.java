package com.android.notes.handwritten.ui.adapter;

import android.view.MotionEvent;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.handwritten.ui.view.LayerView;
import com.android.notes.paintingkit.common.entity.PenData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import controller.GraffitiController;
import controller.InsertController;

/**
 * One layer of a shown page: its data (the page's element of that id), the view stack that shows
 * it, the elements it holds now and its state while the page is edited.
 */
public class LayerAdapter implements TextBoxActionListener {
    private final HandwrittenElement layerData;
    private final LayerView layerView;
    private final CopyOnWriteArrayList<HandwrittenDataBean> dataBeans = new CopyOnWriteArrayList<>();
    private InsertController insertController;
    private GraffitiController graffitiController;
    private PenData penConfig;
    private MotionEvent downEvent;
    private boolean editing;
    private boolean locked;
    private boolean deleted;
    private boolean loadFinished;
    private boolean dataRead;
    private boolean pathLoaded;

    public LayerAdapter(HandwrittenElement layerData, LayerView layerView) {
        this.layerData = layerData;
        this.layerView = layerView;
        dataBeans.addAll(layerData.getDataList());
    }

    public HandwrittenElement getLayerData() {
        return layerData;
    }

    public String getLayerId() {
        return layerData.getId();
    }

    public LayerView getLayerView() {
        return layerView;
    }

    /** Keeps where the last gesture on the layer began. */
    public void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = MotionEvent.obtain(event);
        }
    }

    /** The start of the last gesture on the layer; a touch at 0, 0 before any. */
    public MotionEvent getDownEvent() {
        if (downEvent == null) {
            downEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0);
        }
        return downEvent;
    }

    /** Whether a picture or text box of the layer is open for editing. */
    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public CopyOnWriteArrayList<HandwrittenDataBean> getDataBeans() {
        return dataBeans;
    }

    public void setDataBeans(List<HandwrittenDataBean> beans) {
        dataBeans.clear();
        dataBeans.addAll(beans);
    }

    /** Lays the layer's views out again after the page changed size. */
    public void refreshPage() {
        layerView.requestLayout();
        layerView.invalidate();
    }

    public void setInsertController(InsertController insertController) {
        this.insertController = insertController;
    }

    public void setGraffitiController(GraffitiController graffitiController) {
        this.graffitiController = graffitiController;
    }

    public void setPenConfig(PenData penConfig) {
        this.penConfig = penConfig;
    }

    public PenData getPenConfig() {
        return penConfig;
    }

    /** A locked layer takes no touch: nothing on it can be drawn, moved or edited. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        layerView.setEnabled(!locked);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** Whether the layer's elements are on its views. */
    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    @Override
    public void onItemClick(HandwrittenDataBean data) {
        editing = true;
    }

    @Override
    public void onSelected(HandwrittenDataBean data) {
        editing = true;
    }

    @Override
    public void onDeselected(HandwrittenDataBean data) {
        editing = false;
    }

    @Override
    public void onEditStart(HandwrittenDataBean data) {
        editing = true;
    }

    @Override
    public void onEditEnd(HandwrittenDataBean data) {
        editing = false;
    }

    /** Whether the layer's strokes were handed to its canvas. */
    public boolean isPathLoaded() {
        return pathLoaded;
    }

    /** Hands the layer's strokes (its doodle element, type 1) to its canvas. */
    public void loadPath() {
        for (HandwrittenDataBean bean : dataBeans) {
            if (bean != null && bean.getType() == 1 && layerView.getCanvasView() != null) {
                layerView.getCanvasView().loadData(bean, 0, null);
            }
        }
        pathLoaded = true;
    }

    /** Whether its data was read back for saving since it was loaded. */
    public void setDataRead(boolean dataRead) {
        this.dataRead = dataRead;
    }
}
