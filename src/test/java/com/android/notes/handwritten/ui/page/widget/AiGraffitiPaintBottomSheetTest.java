/*
 * Checks when the AI graffiti sheet reports a close to the listener, collected in a list.
 */
package com.android.notes.handwritten.ui.page.widget;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The AI graffiti sheet tells its owner it was closed only once it is hidden, not while it shows. */
@RunWith(RobolectricTestRunner.class)
public class AiGraffitiPaintBottomSheetTest {

    @Test
    public void closeIsToldOnlyWhenTheSheetIsHidden() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AiGraffitiPaintBottomSheet sheet = new AiGraffitiPaintBottomSheet(activity, null);
        List<Boolean> told = new ArrayList<>();
        // Each report from the sheet is added to told, so its size counts the reports.
        sheet.setOnClickDialogListener(told::add);

        // A sheet on which Y ran before K reports nothing.
        sheet.Y();
        sheet.K();
        assertEquals(0, told.size());

        // A second sheet gets K alone and must report exactly once, with TRUE.
        AiGraffitiPaintBottomSheet hidden = new AiGraffitiPaintBottomSheet(activity, null);
        hidden.setOnClickDialogListener(told::add);
        hidden.K();
        assertEquals(1, told.size());
        assertEquals(Boolean.TRUE, told.get(0));
    }
}
