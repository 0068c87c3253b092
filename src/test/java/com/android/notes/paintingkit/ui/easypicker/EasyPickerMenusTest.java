/*
 * Checks the easy picker's brush and colour menus and PenManager's last-pen record. Each menu gets
 * a MenuListener that logs every call into asked as a short string, so a test compares the whole
 * ordered list of requests. setUp makes pen type 2 current in the process-wide PenManager before
 * each test; that decides which brush starts selected and which type the colour menu reports.
 */
package com.android.notes.paintingkit.ui.easypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Path;

import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.easypicker.listener.MenuListener;
import com.android.notes.paintingkit.ui.easypicker.menu.BrushMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.ColorMenu;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.ColorToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.ShadowToolView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The painting kit's easy picker rings: a tap on another brush asks the picker to switch to it,
 * and a colour picked in the colour ring becomes the current pen's before the ring goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyPickerMenusTest {
    private Activity activity;
    /**
     * JUnit makes a new test object for each method, so every test starts with an empty list.
     */
    private final List<String> asked = new ArrayList<>();

    private final MenuListener listener = new MenuListener() {
        @Override public void showColorMenu() { asked.add("color"); }
        @Override public void showFavoriteMenu() { asked.add("favorite"); }
        @Override public void showPropertyMenu() { asked.add("property"); }
        @Override public void backHome() { asked.add("home"); }
        @Override public void backHomeAfterSelect(int type) { asked.add("home:" + type); }
        @Override public void switchPen(int pen) { asked.add("switch:" + pen); }
        @Override public void undo() { asked.add("undo"); }
        @Override public void redo() { asked.add("redo"); }
        // Entries carry the tool type, such as "popup:2", so an assertion can tell which brush
        // opened a popup.
        @Override public void showToolPopup(BaseToolView toolView) { asked.add("popup:" + toolView.getToolType()); }
        @Override public void updateFavoriteMenu() { asked.add("favorites"); }
        @Override public void onBrushVisibleAreaChange(Path visibleArea) { }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PenManager.getInstance().setCurrentPenType(activity, 2);
    }

    @Test
    public void aTapOnAnotherBrushSwitchesToItAndOnTheCurrentOneOpensItsPopup() {
        BrushMenu menu = new BrushMenu(activity);
        menu.setMenuListener(listener);
        menu.initData();
        menu.initTools();
        ShadowToolView marker = null;
        ShadowToolView fountain = null;
        // Finds the brushes by tool type; if a type is missing, its variable stays null and the
        // test fails with a NullPointerException.
        for (ShadowToolView brush : menu.getBrushes()) {
            if (brush.getToolType() == 3) {
                marker = brush;
            } else if (brush.getToolType() == 2) {
                fountain = brush;
            }
        }
        assertTrue(fountain.isToolSelected());

        // The first tap only asks the listener to switch to 3 and the selection stays on 2, so the
        // tap on the fountain brush counts as a tap on the current one and asks for its popup.
        marker.performClick();
        fountain.performClick();

        assertEquals(List.of("switch:3", "popup:2"), asked);
    }

    @Test
    public void aColourPickedInTheColourRingIsTheCurrentPensColour() {
        ColorMenu menu = new ColorMenu(activity);
        menu.setMenuListener(listener);
        menu.initTools();
        ColorToolView red = null;
        for (BaseToolView tool : menu.getTools()) {
            // Takes the tool of type 20001; the cast expects that tool to be a ColorToolView.
            if (tool.getToolType() == 20001) {
                red = (ColorToolView) tool;
            }
        }

        red.performClick();

        // The click writes the tool's colour into the current pen and reports backHomeAfterSelect
        // with the current type, 2, set in setUp.
        assertEquals(red.getColor(), PenManager.getInstance().getCurrentPen(activity).getColor());
        assertEquals(List.of("home:2"), asked);
    }

    @Test
    public void theLastPenIsTheDrawingPenLeftBehindNotTheLassoOrEraser() {
        PenManager pens = PenManager.getInstance();
        // Makes 8 and then 6 current; neither becomes the last pen, which stays 2, the type that
        // was current before them.
        pens.setCurrentPenType(activity, 8);
        pens.setCurrentPenType(activity, 6);

        assertEquals(2, pens.getLastPenType(activity));
    }
}
