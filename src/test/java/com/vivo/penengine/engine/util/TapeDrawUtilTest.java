/*
 * Renders one tape stroke with TapeDrawUtil onto a fresh 100 by 100 bitmap and samples its colour;
 * native graphics mode makes Robolectric produce real pixels.
 */
package com.vivo.penengine.engine.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * A tape stroke is drawn as a band in its pen colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapeDrawUtilTest {

    @Test
    public void whiteTapeIsDrawnWhite() {
        Pen pen = new Pen(100);
        pen.setPenColor(Color.WHITE);
        pen.setPenSize(20f);
        Stroke stroke = new Stroke();
        stroke.setPen(pen);
        // A horizontal line at y 50 from x 10 to 90 with pen size 20, so (50, 50) lies on its
        // middle.
        stroke.setPoints(Arrays.asList(new Point(10f, 50f), new Point(90f, 50f)));
        stroke.setTapePoint(new PointF(0f, 0f));
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        TapeDrawUtil.getInstance().drawStroke(RuntimeEnvironment.getApplication(), new Canvas(bitmap),
                stroke, 100, 100, 1f);

        // A new ARGB_8888 bitmap starts transparent, so opaque white here can only come from the
        // tape.
        assertEquals(Color.WHITE, bitmap.getPixel(50, 50));
    }
}
