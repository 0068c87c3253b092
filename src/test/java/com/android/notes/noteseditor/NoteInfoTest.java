/*
 * Checks NoteInfo round trips. A fresh instance reads back what another wrote into its backup
 * JSON, and unparsable JSON is dropped. A parcel carries content, tag, style spans, skin level and
 * picture mode, and neighbouring image parts survive storage. Each test builds its own NoteInfo
 * with a null argument, so the tests share no state.
 */
package com.android.notes.noteseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2/A4: what a note keeps in back_up_first and across a parcel. */
@RunWith(RobolectricTestRunner.class)
public class NoteInfoTest {

    @Test
    public void backupAttributesSurviveTheirSavedJson() {
        NoteInfo saved = new NoteInfo(null);
        saved.setProperty("alarm_mode", "2");
        saved.putBackUpAttribute("template", "t1");

        NoteInfo loaded = new NoteInfo(null);
        // The second instance gets only what the first serialised: the property from setProperty
        // and the attribute from putBackUpAttribute both travel in the one backup JSON, and a key
        // never set reads back as null.
        loaded.setBackUpAttributes(saved.getBackupJson());

        assertEquals("2", loaded.getStringValue("alarm_mode"));
        assertEquals("t1", loaded.getBackupAttribute("template"));
        assertNull(loaded.getStringValue("absent"));
    }

    @Test
    public void malformedBackupJsonIsDropped() {
        NoteInfo info = new NoteInfo(null);
        info.setProperty("alarm_mode", "2");
        // The alarm_mode property set just before does not keep a backup JSON in place: after an
        // unparsable string, getBackupJson returns null.
        info.setBackupJson("{not json");
        assertNull(info.getBackupJson());
    }

    @Test
    public void parcelCarriesContentTitleStyleColorAndPictureMode() {
        NoteInfo info = new NoteInfo(null);
        info.setContent("body");
        info.setTag("title");
        info.setThumbnail("0,4,BOLD");
        info.setLevel(7);
        info.setPictureMode(1);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NoteInfo copy = NoteInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("body", copy.getRawContent());
        assertEquals("title", copy.getTag());
        assertEquals("0,4,BOLD", copy.getAllStyleSpanPosition());
        assertEquals(7, copy.getSkinType());
        assertEquals(1, copy.getPictureMode());
    }

    @Test
    public void adjacentImagePartsAreKeptApartInTheStoredContentAndReadBackUnchanged() {
        String body = "a\n__END_OF_PART__IMG_1.jpg__END_OF_PART__\n__END_OF_PART__IMG_2.jpg__END_OF_PART__"
                + "__END_OF_PART__IMG_3.jpg__END_OF_PART__\nb";
        NoteInfo info = new NoteInfo(null);
        info.setContent(body);

        assertEquals(body, info.getContent());
        // Splitting with limit -1 keeps trailing matches. The count is of places where a part end
        // is followed by a newline, any one character and a tab before the next part start. Two
        // are expected, one between images 1 and 2 and one between images 2 and 3, while
        // getContent still returns the body unchanged.
        assertEquals(2, info.getRawContent().split("__END_OF_PART__\n.\t__END_OF_PART__", -1).length - 1);
    }

    @Test
    public void emptyValueClearsABackupAttribute() {
        NoteInfo info = new NoteInfo(null);
        info.putBackUpAttribute("template", "t1");
        info.putBackUpAttribute("template", "");
        assertNull(info.getBackupAttribute("template"));
    }

    @Test
    public void everyPictureIsCountedWhateverItsFileName() {
        NoteInfo info = new NoteInfo(null);
        info.setContent("a\n__END_OF_PART__IMG_20231114_120000_NIGHT.jpg__END_OF_PART__\n"
                + "__END_OF_PART__IMG_20231114_120500.jpg__END_OF_PART__\nb");
        assertEquals("2", info.getStatisticsInfo().get("pic_num"));
    }
}
