/*
 * Queries the app's search-indexables provider through a content resolver, the way system settings
 * search would, using the SearchIndexablesContract paths. The XML-resource path must return a null
 * cursor. Each raw row's intent action must resolve to an activity whose class equals the row's
 * class-name column. Keys are collected so one known key can be checked against its screen.
 */
package com.android.notes.settingsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.android.notes.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** P9/H1: system settings search reads the app's raw entries, and their actions open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class NotesSearchIndexablesProviderTest {

    /**
     * Must match the provider's authority as registered from the manifest, or the resolver finds
     * no provider.
     */
    private static final String AUTHORITY = "com.android.notes.settingsearch";

    @Test
    public void rawEntriesNameScreensWhoseActionsResolve() {
        // With the manifest's provider info: the base class insists on an exported provider read under READ_SEARCH_INDEXABLES.
        Robolectric.setupContentProvider(NotesSearchIndexablesProvider.class);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri base = Uri.parse("content://" + AUTHORITY);

        // A null cursor here means the provider offers no XML resources, only raw entries.
        assertNull(resolver.query(base.buildUpon()
                .appendEncodedPath(SearchIndexablesContract.INDEXABLES_XML_RES_PATH).build(), null, null, null, null));

        Map<String, String> classByKey = new HashMap<>();
        try (Cursor raw = resolver.query(base.buildUpon()
                .appendEncodedPath(SearchIndexablesContract.INDEXABLES_RAW_PATH).build(), null, null, null, null)) {
            // At least one raw row must exist, or the loop below checks nothing.
            assertTrue(raw.getCount() > 0);
            while (raw.moveToNext()) {
                String action = raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION);
                String className = raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME);
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(new Intent(action), 0);
                assertEquals(className, info.activityInfo.name);
                classByKey.put(raw.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_KEY), className);
            }
        }
        // The "display_list_sort" key must be indexed under the main settings activity.
        assertEquals(SettingsActivity.class.getName(), classByKey.get("display_list_sort"));
    }
}
