/*
 * Queries PrivacyAuthorityProvider for a one-row cursor whose first column is JSON text holding
 * auth_state, auth_state_name and state. One test stores the agreement through DatabaseManager
 * before querying. The other writes privacyAuthorityState false through the provider's update and
 * reads the state back. Each test registers the provider itself before using it.
 */
package com.android.notes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H2: the privacy provider reports the first-run decision stored by the agreement screen, and stores a revoked one. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAuthorityProviderTest {
    private static final Uri STATE = Uri.parse("content://com.android.notes.PrivacyAuthorityProvider/privacy_authority_state");

    private JSONObject queryState(Context context) throws Exception {
        try (Cursor c = context.getContentResolver().query(STATE, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Only the first column of the first row is read, since it holds the whole state as
            // JSON.
            return new JSONObject(c.getString(0));
        }
    }

    @Test
    public void agreementMakesTheStateFullMode() throws Exception {
        Robolectric.setupContentProvider(PrivacyAuthorityProvider.class, "com.android.notes.PrivacyAuthorityProvider");
        Context context = RuntimeEnvironment.getApplication();
        // The decision is written through DatabaseManager rather than the provider, so the query
        // shows that the provider reports what that store holds.
        DatabaseManager.getInstance().update(context, 1, 1);
        JSONObject state = queryState(context);
        assertEquals(1, state.getInt("auth_state"));
        assertEquals("FULL_MODE", state.getString("auth_state_name"));
        assertTrue(state.getBoolean("state"));
    }

    @Test
    public void aRevokedAuthorityIsStoredAsBasicMode() throws Exception {
        Robolectric.setupContentProvider(PrivacyAuthorityProvider.class, "com.android.notes.PrivacyAuthorityProvider");
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("privacyAuthorityState", false);
        // The update answers 1 for the one state row it wrote.
        assertEquals(1, context.getContentResolver().update(STATE, values, null, null));
        assertEquals("BASIC_MODE", queryState(context).getString("auth_state_name"));
    }
}
