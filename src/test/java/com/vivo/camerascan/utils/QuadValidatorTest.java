package com.vivo.camerascan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crop corners found for a picture: a quad with a bad corner falls back to the whole picture. */
@RunWith(RobolectricTestRunner.class)
public class QuadValidatorTest {

    @Test
    public void aBadFourthCornerFallsBackToTheWholePicture() {
        // The fourth corner lies almost on the diagonal from the first to the third.
        Point[] quad = {new Point(0, 0), new Point(1000, 0), new Point(1000, 1000), new Point(480, 520)};

        assertFalse(QuadValidator.INSTANCE.ensureValidQuad(quad, 1200, 1600));
        assertEquals(new Point(0, 1600), quad[3]);
    }
}
