package com.vivo.penengine.toolpicker.popupwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.toolpicker.view.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The size popup shows the pen's size level as the one circle in the select colour. */
@RunWith(RobolectricTestRunner.class)
public class SizeSelectPopupWindowTest {

    @Test
    public void theMiddleLevelSelectedOnANewPopupIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // its own layout has no size circles; the eraser layout carries the same five
        SizeSelectPopupWindow popup = new SizeSelectPopupWindow(activity) {
            @Override
            public int getLayoutId() {
                return R.layout.erase_select_layout;
            }

            @Override
            public void bindEvent() {
            }
        };

        popup.setSelectSizeLevel(Pen.SizeLevel.LEVEL_2);

        CircleView middle = popup.getContentView().findViewById(R.id.size2_circleView);
        assertEquals(Color.parseColor("#FF5D5D"), (int) ReflectionHelpers.getField(middle, "mColor"));
    }
}
