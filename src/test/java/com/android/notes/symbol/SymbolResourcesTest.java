/*
 * Checks SymbolResources' color and size mappings. Five FeatureConfig colors each map to a name
 * and back to the same key. A color outside that palette has no name, and an unknown name or color
 * falls back to DEFAULT.
 */
package com.android.notes.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4: a symbol's color is written into the tagged text by name and read back by it. */
@RunWith(RobolectricTestRunner.class)
public class SymbolResourcesTest {

    @Test
    public void panelColorsRoundTripThroughTheirNames() {
        for (FeatureConfig color : new FeatureConfig[]{FeatureConfig.DEFAULT, FeatureConfig.TYPE_ONE_COLOR,
                FeatureConfig.TYPE_TWO_COLOR, FeatureConfig.GREEN, FeatureConfig.GRAY}) {
            String name = SymbolResources.getHtmlColor(color.getKeyInt());
            assertEquals(Integer.valueOf(color.getKeyInt()), SymbolResources.findColor(name));
        }
    }

    @Test
    public void freeColorsHaveNoNameAndUnknownNamesFallBack() {
        assertNull(SymbolResources.getHtmlColor(0xFF123456));
        assertNull(SymbolResources.findColor("#123456"));
        assertEquals(FeatureConfig.DEFAULT.getKeyInt(), (int) SymbolResources.getIntegerColor("nonsense"));
        assertEquals(FeatureConfig.DEFAULT, SymbolResources.getColorEntry(0xFF123456));
    }

    @Test
    public void sizeLevelsAreClampedToTheFiveSizes() {
        // Out-of-range levels are clamped: -3 gives 0 and 9 gives 4, the ends of the five sizes.
        assertEquals(0, SymbolResources.resolveStyle(-3));
        assertEquals(4, SymbolResources.resolveStyle(9));
        // getShadowResIds(9) still returns an array of 8 ids.
        assertEquals(8, SymbolResources.getShadowResIds(9).length);
        // A negative size level gives -1 as the base width.
        assertEquals(-1, SymbolResources.getBaseWidth(-1, 1));
    }
}
