/*
 * Checks the two JSON helpers on android.util.JsonReader: skipToTargetToken moves to the next
 * token of a given kind and returns false when the data ends first, and nextJsonToken returns the
 * next name or value as a boxed object.
 */
package com.android.notes.easyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;
import android.util.JsonToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

/** The restore walks the received JSON by skipping to the next token of a kind; the end of the data stops it. */
@RunWith(RobolectricTestRunner.class)
public class EasyShareTransferJsonUtilsTest {

    @Test
    public void skipsToTheNextArrayAndReportsTheEndOfTheData() throws Exception {
        JsonReader reader = new JsonReader(new StringReader(
                "{\"table_name\":\"notestable\",\"version\":3,\"rows\":[{\"_id\":7}]}"));

        // Passes table_name and version and stops with the rows array next, which is why
        // beginArray succeeds right after.
        assertTrue(EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_ARRAY));
        reader.beginArray();
        reader.beginObject();
        assertEquals("_id", EasyShareTransferJsonUtils.nextJsonToken(reader));
        // Compared with an Integer, so a small number must come back boxed as Integer; a Long 7
        // would not be equal.
        assertEquals(7, EasyShareTransferJsonUtils.nextJsonToken(reader));

        // Only the array's object and the outer object remain, none of them an array, so the skip
        // runs to the end and reports false.
        assertFalse(EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_ARRAY));
    }

    @Test
    public void readsAMillisecondTimestamp() throws Exception {
        JsonReader reader = new JsonReader(new StringReader("{\"curtimemillis\":1700000000000}"));
        reader.beginObject();

        assertEquals("curtimemillis", EasyShareTransferJsonUtils.nextJsonToken(reader));
        // 1700000000000 is above the int maximum of 2147483647, so the value must come back as a
        // Long to equal the expected one.
        assertEquals(1700000000000L, EasyShareTransferJsonUtils.nextJsonToken(reader));
    }
}
