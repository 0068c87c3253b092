/*
 * Builds a gear seekbar with three ticks and one description per tick, and records each progress
 * callback as level/fromUser. It checks how levels map to the inner progress bar's max and to its
 * state description, and where a value past the top tick ends.
 */
package com.torviria.widget.vgearseekbar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Panels read a 0-based gear level; talkback reads the level's description. */
@RunWith(RobolectricTestRunner.class)
public class VGearSeekbarCompatTest {

    @Test
    public void levelsRunOverTheTicksAndCarryTheirDescriptions() {
        VGearSeekbarCompat bar = new VGearSeekbarCompat(RuntimeEnvironment.getApplication());
        bar.setTickCount(3);
        bar.setTickContentDes(Arrays.asList("low", "medium", "high"));
        List<String> events = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new VGearSeekbarCompat.e_2() {
            @Override
            public void onProgressChanged(VGearSeekbarCompat seekbar, int level, boolean fromUser) {
                events.add(level + "/" + fromUser);
            }

            @Override
            public void onStartTrackingTouch(VGearSeekbarCompat seekbar) {
            }

            @Override
            public void onStopTrackingTouch(VGearSeekbarCompat seekbar) {
            }
        });
        // Three ticks give levels 0, 1 and 2, so the max is the tick count minus one.
        assertEquals(2, bar.getProgressBar().getMax());

        bar.setCurrentTickLevel(1);
        assertEquals(1, bar.getCurrentTickLevel());
        // Level 1 picks the second description, "medium", as the accessibility state description.
        assertEquals("medium", bar.getProgressBar().getStateDescription().toString());
        // After b(5, false) the level is expected to be 2, the highest of the three, so 5 is not
        // kept as it is.
        bar.b(5, false);
        assertEquals(2, bar.getCurrentTickLevel());
        // Both changes come from code, so each callback carries fromUser false, and there is one
        // callback per change.
        assertEquals("[1/false, 2/false]", events.toString());
    }
}
