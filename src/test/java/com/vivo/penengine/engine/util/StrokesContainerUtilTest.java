/*
 * Round-trips a StrokesContainer through StrokesContainerUtil.saveData and loadData in a temporary
 * folder. The first test fills every field it then checks, page values, a base-layer byte array
 * and two strokes with rotation, equation id and full pens, and compares them after loading; the
 * second covers a missing file, an empty file and a path whose folders do not exist.
 */
package com.vivo.penengine.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.doodle.engine.entity.StrokesContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page of strokes is written to a file and read back as the engine saves and loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class StrokesContainerUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every point gets pressure 0.5 and time 1000 plus its index into xy, which steps by two, so
     * three points get times 1000, 1002 and 1004; every pen has alpha 200, size 8 and LEVEL_3.
     */
    private static Stroke stroke(long id, int penType, int color, float... xy) {
        Stroke stroke = new Stroke();
        stroke.setId(id);
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            Point point = new Point(xy[i], xy[i + 1]);
            point.setPressure(0.5f);
            point.setTime(1000L + i);
            points.add(point);
        }
        stroke.setPoints(points);
        Pen pen = new Pen(penType);
        pen.setPenColor(color);
        pen.setPenAlpha(200);
        pen.setPenSize(8f);
        pen.setSizeLevel(Pen.SizeLevel.LEVEL_3);
        stroke.setPen(pen);
        return stroke;
    }

    @Test
    public void savedPageLoadsWithItsStrokesPensAndBaseLayer() throws Exception {
        Stroke first = stroke(1, 1, 0xFF112233, 10, 20, 30, 40, 50, 60);
        first.setRotation(45f);
        first.setEquationId(7L);
        Stroke second = stroke(2, 3, 0xFFFF0000, 5, 5, 100, 100);
        byte[] baseLayer = {1, 2, 3, 4};
        // The values 1080, 2L, baseLayer and 12f come back through getCanvasWidth, getStrokeId,
        // getBaseLayer and getTopOfBaseLayer below.
        StrokesContainer container = new StrokesContainer(Arrays.asList(first, second), 1080, 2L, baseLayer, 12f);
        String path = new File(folder.getRoot(), "page.doodle").getAbsolutePath();

        assertTrue(StrokesContainerUtil.saveData(path, container));
        StrokesContainer loaded = StrokesContainerUtil.loadData(path);

        assertEquals(1080, loaded.getCanvasWidth());
        assertEquals(2L, loaded.getStrokeId());
        assertEquals(12f, loaded.getTopOfBaseLayer(), 0f);
        assertArrayEquals(baseLayer, loaded.getBaseLayer());
        List<Stroke> strokes = loaded.getStrokeList();
        assertEquals(2, strokes.size());
        Stroke a = strokes.get(0);
        assertEquals(1L, a.getId());
        // Three points written and three read back, the third still at (50, 60), so the point
        // order survives.
        assertEquals(3, a.getPoints(false).size());
        assertEquals(50f, a.getPoints(false).get(2).getX(), 0f);
        assertEquals(60f, a.getPoints(false).get(2).getY(), 0f);
        assertEquals(45f, a.getRotation(), 0f);
        assertEquals(7L, a.getEquationId());
        assertEquals(1, a.getPen().getPenType());
        assertEquals(0xFF112233, a.getPen().getPenColor());
        assertEquals(200, a.getPen().getPenAlpha());
        assertEquals(Pen.SizeLevel.LEVEL_3, a.getPen().getSizeLevel());
        // The second stroke keeps its own pen type 3, so each stroke's pen is stored with it.
        assertEquals(3, strokes.get(1).getPen().getPenType());
    }

    @Test
    public void missingOrEmptyFileLoadsNothingAndUnwritablePathFails() throws Exception {
        // loadData answers null, not an exception, for both a missing file and a zero-length one.
        assertNull(StrokesContainerUtil.loadData(new File(folder.getRoot(), "none.doodle").getAbsolutePath()));
        assertNull(StrokesContainerUtil.loadData(folder.newFile("empty.doodle").getAbsolutePath()));
        // The no/such/dir folders are not created; the failed write is reported as false.
        assertFalse(StrokesContainerUtil.saveData(
                new File(folder.getRoot(), "no/such/dir/page.doodle").getAbsolutePath(),
                new StrokesContainer(new ArrayList<>(), 100, 0L, null, 0f)));
    }
}
