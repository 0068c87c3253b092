/*
 * Builds NotesDbService, binds to it through its AIDL stub as a client would, and checks that
 * getNewColumns returns JSON on a single line whose tables array starts with the notestable entry.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P7: the database-columns service answers with the asset's JSON, joined into one line. */
@RunWith(RobolectricTestRunner.class)
public class NotesDbServiceTest {

    @Test
    public void newColumnsComeFromTheAsset() throws Exception {
        NotesDbService service = Robolectric.buildService(NotesDbService.class).create().get();
        // For a binder living in the same process, asInterface returns the local object, so the
        // call below runs directly rather than through IPC.
        INotesDbManager manager = INotesDbManager.Stub.asInterface(service.onBind(new Intent()));

        String json = manager.getNewColumns();

        assertNotNull(json);
        // -1 means the returned text holds no line break anywhere.
        assertEquals(-1, json.indexOf('\n'));
        JSONArray tables = new JSONObject(json).getJSONArray("tables");
        assertEquals("notestable", tables.getJSONObject(0).getString("table"));
    }
}
