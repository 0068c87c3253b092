package controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.ui.adapter.LayerAdapter;
import com.android.notes.handwritten.ui.page.widget.HandwrittenScaleView;
import com.android.notes.handwritten.ui.view.LayerView;
import com.android.notes.tuya.NotesCanvasView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import thumbnail.LayerLoadCallback;

/**
 * The layers of the page a scale view shows: one {@link LayerAdapter} and one {@link LayerView}
 * (stacked in the view's layer container, in the page's order) per layer, and the current layer,
 * the only one that takes touch.
 */
public class MultiLayersController {
    /** Visits each layer of the page. */
    public interface LayerVisitor {
        void visit(LayerAdapter adapter);
    }

    private final Context context;
    private final FrameLayout layersContainer;
    private final HandwrittenScaleView scaleView;
    private final Map<String, LayerAdapter> adapters = new LinkedHashMap<>();
    private HandwrittenNote.MultiLayerManager layerInfo;
    private String currentLayerId;
    private boolean layersReady;

    public MultiLayersController(Context context, FrameLayout layersContainer,
                                 HandwrittenNote.MultiLayerManager layerInfo, HandwrittenScaleView scaleView) {
        this.context = context;
        this.layersContainer = layersContainer;
        this.layerInfo = layerInfo;
        this.scaleView = scaleView;
    }

    public void forEachLayer(LayerVisitor visitor) {
        for (LayerAdapter adapter : new ArrayList<>(adapters.values())) {
            visitor.visit(adapter);
        }
    }

    public Map<String, LayerAdapter> getLayerAdapterMap() {
        return adapters;
    }

    public LayerAdapter getLayerAdapter(String layerId) {
        return layerId == null ? null : adapters.get(layerId);
    }

    public int getLayerCount() {
        return adapters.size();
    }

    public String getCurrentLayerId() {
        return currentLayerId;
    }

    public LayerAdapter getCurrentLayerAdapter() {
        return getLayerAdapter(currentLayerId);
    }

    public NotesCanvasView getCanvasView(String layerId) {
        LayerAdapter adapter = getLayerAdapter(layerId);
        return adapter == null ? null : adapter.getLayerView().getCanvasView();
    }

    public NotesCanvasView getCurrentCanvasView() {
        return getCanvasView(currentLayerId);
    }

    public Map<String, NotesCanvasView> getCanvasViews() {
        Map<String, NotesCanvasView> canvases = new LinkedHashMap<>();
        for (Map.Entry<String, LayerAdapter> entry : adapters.entrySet()) {
            canvases.put(entry.getKey(), entry.getValue().getLayerView().getCanvasView());
        }
        return canvases;
    }

    /** Puts a layer of the given data on top of the page's layers. */
    public LayerAdapter addLayerAdapter(HandwrittenScaleView view, FrameLayout editableContainer,
                                        FrameLayout container, HandwrittenElement data) {
        LayerView layerView = new LayerView(context);
        layerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layerView.addCanvasView();
        layerView.setTouchEnable(false);
        container.addView(layerView);
        LayerAdapter adapter = new LayerAdapter(data, layerView);
        adapter.setLoadFinished(true);
        adapters.put(data.getId(), adapter);
        return adapter;
    }

    /** A new, empty layer on the page. */
    public LayerAdapter createLayerAdapter(String pageGuid, HandwrittenScaleView view, FrameLayout editableContainer,
                                           FrameLayout container) {
        return addLayerAdapter(view, editableContainer, container, new HandwrittenElement());
    }

    /** Takes the layer off the page; the first layer left becomes the current one if it was. */
    public void removeLayer(String layerId) {
        LayerAdapter adapter = adapters.remove(layerId);
        if (adapter == null) {
            return;
        }
        adapter.setDeleted(true);
        layersContainer.removeView(adapter.getLayerView());
        if (layerId.equals(currentLayerId)) {
            switchLayer(adapters.isEmpty() ? null : adapters.keySet().iterator().next(), false);
        }
    }

    /** Makes the layer the current one: it alone takes touch. */
    public void switchLayer(String layerId, boolean notify) {
        currentLayerId = layerId;
        for (Map.Entry<String, LayerAdapter> entry : adapters.entrySet()) {
            entry.getValue().getLayerView().setTouchEnable(entry.getKey().equals(layerId));
        }
        if (layerInfo != null && layerId != null) {
            layerInfo.setSelectedLayerName(layerId);
        }
    }

    /**
     * Shows the page's layers: each of its elements on a layer of its own (its doodle on the layer's
     * canvas, its pictures and text boxes on their views), shown or hidden as the note keeps them;
     * the note's selected layer is the current one.
     */
    public void initLayers(String pageDirPath, List<HandwrittenElement> layers, HandwrittenNote.MultiLayerManager info,
                           HandwrittenScaleView view, FrameLayout editableContainer, FrameLayout container,
                           InsertController insertController, GraffitiController graffitiController,
                           LayerLoadCallback callback) {
        reset();
        layerInfo = info;
        for (HandwrittenElement layer : layers) {
            LayerAdapter adapter = addLayerAdapter(view, editableContainer, container, layer);
            adapter.setInsertController(insertController);
            adapter.setGraffitiController(graffitiController);
            adapter.loadPath();
            if (insertController != null) {
                insertController.showLayerElements(adapter);
            }
        }
        refreshUIs(view.isUnbounded(), info == null ? null : info.getSelectedLayerName());
        layersReady = true;
        if (callback != null) {
            callback.onLayersLoaded();
        }
    }

    /** Shows or hides each layer as the note keeps it, and makes the selected one current. */
    public void refreshUIs(boolean unbounded, String selectedLayerId) {
        for (Map.Entry<String, LayerAdapter> entry : adapters.entrySet()) {
            boolean visible = layerInfo == null
                    || HandwrittenNote.MultiLayerManager.isLayerVisible(layerInfo.getLayers(), entry.getKey());
            entry.getValue().getLayerView().setLayerVisiable(visible);
        }
        String current = adapters.containsKey(selectedLayerId) ? selectedLayerId
                : adapters.isEmpty() ? null : adapters.keySet().iterator().next();
        switchLayer(current, false);
    }

    /** Takes every layer off the page. */
    public void reset() {
        for (LayerAdapter adapter : adapters.values()) {
            layersContainer.removeView(adapter.getLayerView());
        }
        adapters.clear();
        currentLayerId = null;
        layersReady = false;
    }

    public void setLayersReady(boolean layersReady) {
        this.layersReady = layersReady;
    }

    public boolean isLayersReady() {
        return layersReady;
    }
}
