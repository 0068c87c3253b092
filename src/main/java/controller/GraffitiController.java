package controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.android.notes.handwritten.data.bean.HandwrittenPageLayout;
import com.android.notes.handwritten.ui.adapter.LayerAdapter;
import com.android.notes.handwritten.ui.page.widget.HandwrittenScaleView;
import com.android.notes.tuya.NotesCanvasView;
import com.android.notes.utils.BitmapUtils;

import java.io.Serializable;

/**
 * The doodles of a page's layers: whether a layer's canvas holds any, its picture for the
 * thumbnails, the area the current layer's doodle covers, and the canvas's layout kept with the page.
 */
public class GraffitiController {
    private final Context context;
    private final HandwrittenScaleView scaleView;
    private final MultiLayersController layers;
    /** While set, touches on the current layer go to the edited picture or text box, not the canvas. */
    private boolean interceptEditTouch;

    public GraffitiController(Context context, HandwrittenScaleView scaleView, MultiLayersController layers) {
        this.context = context;
        this.scaleView = scaleView;
        this.layers = layers;
    }

    public LayerAdapter getGraffitiLayer(String layerId) {
        return layers.getLayerAdapter(layerId);
    }

    public boolean isGraffitiEmpty(String layerId) {
        NotesCanvasView canvas = layers.getCanvasView(layerId);
        return canvas == null || canvas.isContentEmpty();
    }

    /** Whether the layer's doodle changed since it was saved. */
    public boolean hasEditingGraffiti(String layerId) {
        NotesCanvasView canvas = layers.getCanvasView(layerId);
        return canvas != null && canvas.isChanged();
    }

    /** The layer's doodle over the whole page; null without a canvas. */
    public Bitmap getGraffitiBitmap(String layerId) {
        NotesCanvasView canvas = layers.getCanvasView(layerId);
        return canvas == null ? null : BitmapUtils.captureView(canvas, canvas.getWidth(), canvas.getHeight());
    }

    /** The layer's doodle as it is being edited, changes not yet saved included. */
    public Bitmap getEditingGraffitiBitmap(String layerId) {
        return getGraffitiBitmap(layerId);
    }

    /**
     * The part rect of the layer's doodle on an unbounded page; exported at full size, else scaled
     * down to a thumbnail's size. The editing picture holds the unsaved changes too.
     */
    public Bitmap createUnboundedGraffitiBitmap(String layerId, RectF rect, int pageWidth, boolean export,
                                                boolean editing) {
        NotesCanvasView canvas = layers.getCanvasView(layerId);
        return canvas == null ? null : BitmapUtils.captureViewRegion(canvas, rect, export);
    }

    /** Whether the current layer's canvas shows no doodle. */
    public boolean isGraffitiAreaEmpty() {
        RectF area = getGraffitiAreaRect();
        return area == null || area.isEmpty();
    }

    /** The current layer's doodle area on screen: its canvas's extent while it holds any. */
    public RectF getGraffitiAreaRect() {
        NotesCanvasView canvas = layers.getCurrentCanvasView();
        if (canvas == null || canvas.isContentEmpty()) {
            return null;
        }
        return new RectF(0, 0, canvas.getWidth() * scaleView.getScaleX(), canvas.getHeight() * scaleView.getScaleX());
    }

    public void setInterceptEditTouch(boolean intercept) {
        this.interceptEditTouch = intercept;
    }

    public boolean isInterceptEditTouch() {
        return interceptEditTouch;
    }

    /** Lays the current layer's canvas out as the page kept it when it was left. */
    public void restoreState(Serializable state, int position) {
        NotesCanvasView canvas = layers.getCurrentCanvasView();
        if (!(state instanceof HandwrittenPageLayout) || canvas == null) {
            return;
        }
        HandwrittenPageLayout layout = (HandwrittenPageLayout) state;
        canvas.setScaleX(layout.getCanvasScale());
        canvas.setScaleY(layout.getCanvasScale());
        canvas.setTranslationX(layout.getCanvasTranslationX());
        canvas.setTranslationY(layout.getCanvasTranslationY());
        if (canvas.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvas.getLayoutParams();
            params.width = layout.getCanvasWidth();
            params.height = layout.getCanvasHeight();
            params.topMargin = layout.getCanvasTopMargin();
            params.leftMargin = layout.getCanvasLeftMargin();
            canvas.setLayoutParams(params);
        }
    }

    public void reset() {
        interceptEditTouch = false;
    }
}
