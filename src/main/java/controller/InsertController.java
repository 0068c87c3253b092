package controller;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.ui.adapter.LayerAdapter;
import com.android.notes.handwritten.ui.page.widget.HandwrittenScaleView;
import com.android.notes.handwritten.ui.page.widget.PictureView;
import com.android.notes.handwritten.ui.page.widget.TextBoxView;
import com.android.notes.tuya.NotesCanvasView;

import java.util.List;
import java.util.UUID;

/**
 * Puts the pictures (type 2) and text boxes (type 3) of a page's layers on their views and keeps
 * each layer's element list in step with them: adding, changing, moving and removing elements,
 * finding the one under a point, and the AI's results as new elements.
 */
public class InsertController {
    private static final int TYPE_PICTURE = 2;
    private static final int TYPE_TEXT = 3;
    private final Context context;
    private final HandwrittenScaleView scaleView;
    private final MultiLayersController layers;
    private float scaleByRecyclerView = 1f;

    public InsertController(Context context, HandwrittenScaleView scaleView, MultiLayersController layers) {
        this.context = context;
        this.scaleView = scaleView;
        this.layers = layers;
    }

    public String getNoteGuid() {
        return scaleView.requestId;
    }

    public String getPageGuid() {
        return scaleView.getCurrentPageGuid();
    }

    public void setScaleByRecyclerView(float scale) {
        this.scaleByRecyclerView = scale;
    }

    /** Shows the given elements on the current layer, in place of what it showed. */
    public void setLayerList(List<HandwrittenDataBean> elements) {
        LayerAdapter adapter = layers.getCurrentLayerAdapter();
        if (adapter == null) {
            return;
        }
        adapter.getLayerView().getPictureFrameLayout().removeAllViews();
        adapter.getLayerView().getEditTextFrameLayout().removeAllViews();
        adapter.setDataBeans(elements);
        for (HandwrittenDataBean bean : elements) {
            showElement(adapter, bean);
        }
    }

    /** The element changed: its view shows it anew (added when it had none). */
    public void updateLayer(String layerId, HandwrittenDataBean bean) {
        LayerAdapter adapter = layers.getLayerAdapter(layerId);
        if (adapter == null || bean == null) {
            return;
        }
        replaceBean(adapter, bean);
        View view = findElementView(adapter, bean.getGuid());
        if (view != null) {
            ((FrameLayout) view.getParent()).removeView(view);
        }
        showElement(adapter, bean);
    }

    /** Action 1 takes the element away; any other shows it as it is now. */
    public void refreshLayerCanvas(String layerId, HandwrittenDataBean bean, int action, boolean scale) {
        if (action == 1) {
            removeLayer(layerId, bean);
        } else {
            updateLayer(layerId, bean);
        }
    }

    /** Moves the element's view to the top (action 0) or the bottom (any other) of its layer. */
    public void updateLayerIndex(String layerId, HandwrittenDataBean bean, int action) {
        LayerAdapter adapter = layers.getLayerAdapter(layerId);
        View view = adapter == null || bean == null ? null : findElementView(adapter, bean.getGuid());
        if (view == null) {
            return;
        }
        FrameLayout parent = (FrameLayout) view.getParent();
        parent.removeView(view);
        parent.addView(view, action == 0 ? parent.getChildCount() : 0);
        adapter.getDataBeans().remove(findBean(adapter, bean.getGuid()));
        adapter.getDataBeans().add(action == 0 ? adapter.getDataBeans().size() : 0, bean);
    }

    /** Takes the element off the layer: its view and its data. */
    public void removeLayer(String layerId, HandwrittenDataBean bean) {
        LayerAdapter adapter = layers.getLayerAdapter(layerId);
        if (adapter == null || bean == null) {
            return;
        }
        View view = findElementView(adapter, bean.getGuid());
        if (view != null) {
            ((FrameLayout) view.getParent()).removeView(view);
        }
        adapter.getDataBeans().remove(findBean(adapter, bean.getGuid()));
    }

    /** Wipes the layer's doodle. */
    public void removeGraffitiLayer(String layerId) {
        NotesCanvasView canvas = layers.getCanvasView(layerId);
        if (canvas != null) {
            canvas.clearAll();
        }
    }

    /** The canvas of the layer shows the given doodle data. */
    public void updateLayerCanvas(String layerId, HandwrittenDataBean bean) {
        NotesCanvasView canvas = layers.getCanvasView(layerId);
        if (canvas != null) {
            canvas.loadData(bean, 0, null);
        }
    }

    /** The text of the layer's first text box becomes text. */
    public void updateLayerText(String layerId, String text) {
        LayerAdapter adapter = layers.getLayerAdapter(layerId);
        if (adapter == null) {
            return;
        }
        FrameLayout texts = adapter.getLayerView().getEditTextFrameLayout();
        if (texts.getChildCount() > 0 && texts.getChildAt(0) instanceof TextBoxView) {
            ((TextBoxView) texts.getChildAt(0)).getEditText().setText(text);
        }
    }

    /** Takes the elements off every layer's views. */
    public void clearLayers() {
        layers.forEachLayer(adapter -> {
            adapter.getLayerView().getPictureFrameLayout().removeAllViews();
            adapter.getLayerView().getEditTextFrameLayout().removeAllViews();
        });
    }

    /** No element stays selected or open for editing. */
    public void clearSelection() {
        layers.forEachLayer(adapter -> {
            adapter.setEditing(false);
            clearSelected(adapter.getLayerView().getPictureFrameLayout());
            clearSelected(adapter.getLayerView().getEditTextFrameLayout());
        });
    }

    private static void clearSelected(FrameLayout frame) {
        for (int i = 0; i < frame.getChildCount(); i++) {
            frame.getChildAt(i).setSelected(false);
        }
    }

    public boolean isPointInPicOrText(PointF point, boolean showTextFrame) {
        return findViewAtPoint(point) != null;
    }

    /** The top picture or text box of the current layer under the point (page units), or null. */
    public View findViewAtPoint(PointF point) {
        LayerAdapter adapter = layers.getCurrentLayerAdapter();
        if (adapter == null) {
            return null;
        }
        View text = findChildAt(adapter.getLayerView().getEditTextFrameLayout(), point);
        return text != null ? text : findChildAt(adapter.getLayerView().getPictureFrameLayout(), point);
    }

    /** Whether the point lies on the element being edited (selected) on the current layer. */
    public boolean isPointOnEditFrame(PointF point) {
        View view = findViewAtPoint(point);
        return view != null && view.isSelected();
    }

    private static View findChildAt(FrameLayout frame, PointF point) {
        Rect hit = new Rect();
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            View child = frame.getChildAt(i);
            child.getHitRect(hit);
            if (child.getVisibility() == View.VISIBLE && hit.contains((int) point.x, (int) point.y)) {
                return child;
            }
        }
        return null;
    }

    /** Writes what the current layer's views hold back into its element list. */
    public void flush() {
        LayerAdapter adapter = layers.getCurrentLayerAdapter();
        if (adapter == null) {
            return;
        }
        FrameLayout texts = adapter.getLayerView().getEditTextFrameLayout();
        for (int i = 0; i < texts.getChildCount(); i++) {
            if (texts.getChildAt(i) instanceof TextBoxView) {
                HandwrittenDataBean bean = ((TextBoxView) texts.getChildAt(i)).extractData(false);
                if (bean != null) {
                    replaceBean(adapter, bean);
                }
            }
        }
    }

    /** A new text box with content on the current layer. */
    public void addTextLayer(String path, String content, int left, int top, boolean select, boolean save) {
        LayerAdapter adapter = layers.getCurrentLayerAdapter();
        if (adapter == null) {
            return;
        }
        HandwrittenDataBean bean = new HandwrittenDataBean(TYPE_TEXT, UUID.randomUUID().toString());
        bean.setFilePath(path);
        bean.setXhtml(content);
        bean.setRect(new RectF(left, top, left, top));
        bean.setChanged(save);
        adapter.getDataBeans().add(bean);
        showElement(adapter, bean);
    }

    /** The AI's result as a new picture (type 0) or text box (1) at the given place of the layer. */
    public void insertAiLayer(int type, RectF position, String layerId) {
        LayerAdapter adapter = layers.getLayerAdapter(layerId);
        if (adapter == null) {
            return;
        }
        HandwrittenDataBean bean = new HandwrittenDataBean(type == 0 ? TYPE_PICTURE : TYPE_TEXT,
                UUID.randomUUID().toString());
        bean.setRect(new RectF(position));
        bean.setChanged(true);
        adapter.getDataBeans().add(bean);
        showElement(adapter, bean);
    }

    /** Puts the AI's new result in place of the layer's last one of that kind, after delay ms. */
    public void replaceAiLayer(int type, RectF position, String layerId, long delay) {
        scaleView.postDelayed(() -> {
            LayerAdapter adapter = layers.getLayerAdapter(layerId);
            int beanType = type == 0 ? TYPE_PICTURE : TYPE_TEXT;
            if (adapter != null) {
                for (int i = adapter.getDataBeans().size() - 1; i >= 0; i--) {
                    if (adapter.getDataBeans().get(i).getType() == beanType) {
                        removeLayer(layerId, adapter.getDataBeans().get(i));
                        break;
                    }
                }
            }
            insertAiLayer(type, position, layerId);
        }, delay);
    }

    /** Shows the pictures and text boxes the layer holds on its views. */
    void showLayerElements(LayerAdapter adapter) {
        for (HandwrittenDataBean bean : adapter.getDataBeans()) {
            showElement(adapter, bean);
        }
    }

    private void showElement(LayerAdapter adapter, HandwrittenDataBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getType() == TYPE_TEXT) {
            TextBoxView box = new TextBoxView(context, adapter);
            box.setTag(bean.getGuid());
            adapter.getLayerView().getEditTextFrameLayout().addView(box);
            box.loadData(bean, 0, null);
        } else if (bean.getType() == TYPE_PICTURE) {
            PictureView picture = new PictureView(context, adapter);
            picture.setTag(bean.getGuid());
            adapter.getLayerView().getPictureFrameLayout().addView(picture);
            picture.loadData(bean, 0, null);
        }
    }

    private static View findElementView(LayerAdapter adapter, String guid) {
        View view = adapter.getLayerView().getEditTextFrameLayout().findViewWithTag(guid);
        return view != null ? view : adapter.getLayerView().getPictureFrameLayout().findViewWithTag(guid);
    }

    private static HandwrittenDataBean findBean(LayerAdapter adapter, String guid) {
        for (HandwrittenDataBean bean : adapter.getDataBeans()) {
            if (bean.getGuid() != null && bean.getGuid().equals(guid)) {
                return bean;
            }
        }
        return null;
    }

    private static void replaceBean(LayerAdapter adapter, HandwrittenDataBean bean) {
        HandwrittenDataBean old = findBean(adapter, bean.getGuid());
        int index = old == null ? -1 : adapter.getDataBeans().indexOf(old);
        if (index >= 0) {
            adapter.getDataBeans().set(index, bean);
        } else {
            adapter.getDataBeans().add(bean);
        }
    }
}
