/*
 * Builds a HandwrittenScaleView by hand: it adds the five child containers with the ids the view
 * looks up, calls onFinishInflate itself and then sets the layer info and a controller.
 * showPicture puts one visible layer state in the note's layer info. It then gives the page one
 * element with the same id, holding the picture bean, and runs initPage. The tests read the layer
 * view's picture frame to check the PictureView and its margins. A third test passes layer info
 * with a null layer list and checks that addNewMultiLayer records the new layer.
 */
package com.android.notes.handwritten.ui.page.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.adapter.PageAdapter;
import com.android.notes.handwritten.ui.adapter.mulitpage.ui.PagePreviewImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored page is shown in its page view: its layer is put up and the picture it holds stands on
 * the layer at its place.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwrittenScaleViewTest {
    /**
     * Used as the layer state id, the manager's current layer and the page element id, so the
     * picture's element and the layer it is placed on match.
     */
    private static final String LAYER = "default38baf784f486bfa736515da81ffb80be18aa4c96";

    @Test
    public void storedPageShowsItsPicture() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HandwrittenDataBean picture = new HandwrittenDataBean(2, "picture");
        picture.setFilePath(image.getAbsolutePath());
        // The rect runs from x 10 to 110, so the asserted left margin is 10 and the width is 100,
        // at the scale the view uses.
        picture.setRect(new RectF(10, 20, 110, 70));
        HandwrittenScaleView view = showPicture(activity, picture);

        FrameLayout pictures = view.getLayerAdapter().getLayerView().getPictureFrameLayout();
        assertEquals(1, pictures.getChildCount());
        assertTrue(pictures.getChildAt(0) instanceof PictureView);
        assertEquals("picture", ((PictureView) pictures.getChildAt(0)).getData().getGuid());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pictures.getChildAt(0).getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(100, params.width);
    }

    @Test
    public void newLayerIsKeptWhenTheNoteHasNoLayerList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null list of layer states is passed, which is the case the assertions cover once a
        // layer is added.
        HandwrittenNote.MultiLayerManager info = new HandwrittenNote.MultiLayerManager(null, LAYER);
        HandwrittenScaleView view = newScaleView(activity, info);

        HandwrittenElement added = view.addNewMultiLayer();

        // The manager now holds one layer state, and its id is the id of the element
        // addNewMultiLayer returned.
        assertEquals(1, info.getLayers().size());
        assertEquals(added.getId(), info.getLayers().get(0).getMultiLayerId());
    }

    @Test
    public void pictureWithoutFileIsStillPlaced() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandwrittenDataBean picture = new HandwrittenDataBean(2, "picture");
        picture.setRect(new RectF(10, 20, 110, 70));
        HandwrittenScaleView view = showPicture(activity, picture);

        FrameLayout pictures = view.getLayerAdapter().getLayerView().getPictureFrameLayout();
        assertEquals(1, pictures.getChildCount());
        assertEquals("picture", ((PictureView) pictures.getChildAt(0)).getData().getGuid());
    }

    /**
     * The element's id equals LAYER, which the manager names as both its current layer and its one
     * visible state.
     */
    private static HandwrittenScaleView showPicture(Activity activity, HandwrittenDataBean picture) {
        List<HandwrittenNote.MultiLayerState> layers = new ArrayList<>();
        layers.add(new HandwrittenNote.MultiLayerState(LAYER, true, 0, "1"));
        HandwrittenScaleView view = newScaleView(activity, new HandwrittenNote.MultiLayerManager(layers, LAYER));
        HandwrittenElement layer = new HandwrittenElement(LAYER);
        layer.getDataList().add(picture);
        HandwrittenPage page = new HandwrittenPage("page");
        page.getElements().add(layer);
        view.initPage(page, 0, "note", null);
        // initPage posts work to the main looper, so it is drained before the caller reads the
        // picture frame.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * The view is not inflated from XML, so its children are added with their ids and
     * onFinishInflate is called directly. The view is then put on screen before the layer info and
     * a 100x100 page adapter are set.
     */
    private static HandwrittenScaleView newScaleView(Activity activity, HandwrittenNote.MultiLayerManager info) {
        HandwrittenScaleView view = new HandwrittenScaleView(activity, null);
        view.addView(withId(new FrameLayout(activity), R.id.handwritten_layers_container));
        view.addView(withId(new FrameLayout(activity), R.id.handwritten_ai_preview_container));
        view.addView(withId(new FrameLayout(activity), R.id.handwritten_editable_container));
        view.addView(withId(new HandwrittenTemplateView(activity, null), R.id.handwritten_background));
        view.addView(withId(new PagePreviewImageView(activity, null), R.id.handwritten_preview));
        view.onFinishInflate();
        activity.setContentView(view);
        view.setNoteMultiInfo(info);
        view.initController(new PageAdapter("note", 100, 100));
        return view;
    }

    /**
     * Gives the view the id and returns that same view, so it can be passed straight to addView.
     */
    private static View withId(View view, int id) {
        view.setId(id);
        return view;
    }
}
