/*
 * Calls DoodleUtil.computeMaxScaleFactor on two strokes of pen sizes 1 and 2 inside a 10 by 10 box
 * in a 1000 by 1000 area.
 */
package com.vivo.penengine.engine.util;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.BrushSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Scaling a lasso selection stops where the first stroke reaches its pen's largest size.
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleUtilTest {

    private static Stroke stroke(float penSize) {
        Pen pen = new Pen(1);
        pen.setPenSize(penSize);
        Stroke stroke = new Stroke();
        stroke.setPen(pen);
        return stroke;
    }

    @Test
    public void maxScaleStopsAtTheThickestStroke() {
        float scale = DoodleUtil.computeMaxScaleFactor(Arrays.asList(stroke(1f), stroke(2f)), 1000, 1000,
                new RectF(0f, 0f, 10f, 10f));

        // Expected is pen type 1's maximum size divided by 2, the larger stroke size, so the
        // size-2 stroke is the one that reaches its maximum.
        assertEquals(BrushSizeUtil.getMaxPenSize(1) / 2f, scale, 0.001f);
    }
}
