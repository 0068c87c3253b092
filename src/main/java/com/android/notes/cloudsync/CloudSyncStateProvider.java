/*
 * Exposes the notes cloud-sync switch to other apps as a content provider under AUTHORITY. Three
 * paths answer queries with a one-row, one-column cursor. cloud_sync_state reports whether sync is
 * open and is the only path whose update changes anything. cloud_sync_show reports whether the
 * sync entry is displayed. cloud_sync_time/<type> reads a per-type last sync time from a JSON
 * string kept by NotesUtils. Insert, delete and getType do nothing, and an unmatched URI in query
 * throws IllegalArgumentException.
 */
package com.android.notes.cloudsync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.clouddevice.DeviceInfoHandle;
import com.android.notes.utils.CloudSyncDisplayUtils;
import com.android.notes.utils.CloudSyncHelper;
import com.android.notes.utils.NotesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncStateProvider extends ContentProvider {
    static final String AUTHORITY = "com.android.notes.CloudSyncStateProvider";

    private static final String CLOUD_SYNC_STATE = "cloud_sync_state";
    private static final String COLUMN_CLOUD_SYNC_STATE = "cloudSyncState";
    private static final String CLOUD_SYNC_SHOW = "cloud_sync_show";
    private static final String COLUMN_CLOUD_SYNC_SHOW = "cloudSyncShow";
    private static final int CLOUD_SYNC_STATE_URI_CODE = 1;
    private static final int CLOUD_SYNC_SHOW_URI_CODE = 2;

    static final String CLOUD_SYNC_TIME = "cloud_sync_time";
    private static final String COLUMN_CLOUD_SYNC_TIME = "cloudSyncTime";
    private static final int CLOUD_SYNC_TIME_URI_CODE = 3;

    private static final UriMatcher uriMatcher =
            new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, CLOUD_SYNC_STATE, CLOUD_SYNC_STATE_URI_CODE);
        uriMatcher.addURI(AUTHORITY, CLOUD_SYNC_SHOW, CLOUD_SYNC_SHOW_URI_CODE);
        uriMatcher.addURI(AUTHORITY, CLOUD_SYNC_TIME + "/*", CLOUD_SYNC_TIME_URI_CODE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == CLOUD_SYNC_STATE_URI_CODE) {
            Object[] value = new Object[1];
            // The boolean is stored as 1 or 0 so callers read it with getInt.
            value[0] = NotesUtils.isCloudSyncOpen(getContext()) ? 1 : 0;
            String[] column = new String[]{COLUMN_CLOUD_SYNC_STATE};
            MatrixCursor cursor = new MatrixCursor(column);
            cursor.addRow(value);
            return cursor;
        } else if (uriMatcher.match(uri) == CLOUD_SYNC_SHOW_URI_CODE) {
            Object[] value = new Object[1];
            value[0] = CloudSyncDisplayUtils.isShowCloudSync() ? 1 : 0;
            String[] column = new String[]{COLUMN_CLOUD_SYNC_SHOW};
            MatrixCursor cursor = new MatrixCursor(column);
            cursor.addRow(value);
            return cursor;
        } else if (uriMatcher.match(uri) == CLOUD_SYNC_TIME_URI_CODE) {
            // The last path segment is used as the key into the stored JSON object.
            String syncType = uri.getLastPathSegment();
            String syncTime = NotesUtils.getCloudSyncTime();
            long lastSyncTime = 0;
            if (!TextUtils.isEmpty(syncTime)) {
                try {
                    JSONObject jsonObject = new JSONObject(syncTime);
                    // A missing key leaves 0. For example, with stored {"note":12345}, the URI
                    // …/note yields 12345 and …/other yields 0.
                    if (jsonObject.has(syncType)) {
                        lastSyncTime = jsonObject.getLong(syncType);
                    }
                    String[] column = new String[]{COLUMN_CLOUD_SYNC_TIME};
                    MatrixCursor cursor = new MatrixCursor(column);
                    cursor.addRow(new Object[]{lastSyncTime});
                    return cursor;
                } catch (JSONException e) {
                    // Malformed stored JSON gives a null cursor instead of a row.
                    return null;
                }
            } else {
                // A null or empty stored string yields a single row holding 0.
                String[] column = new String[]{COLUMN_CLOUD_SYNC_TIME};
                MatrixCursor cursor = new MatrixCursor(column);
                cursor.addRow(new Object[]{0});
                return cursor;
            }
        } else {
            throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == CLOUD_SYNC_STATE_URI_CODE) {
            // -1 tells the caller that no usable value was supplied.
            if (values == null || !values.containsKey(COLUMN_CLOUD_SYNC_STATE)) {
                return -1;
            }
            Integer cloudSyncState = values.getAsInteger(COLUMN_CLOUD_SYNC_STATE);
            if (cloudSyncState == null) {
                return -1;
            } else {
                // Only exactly 1 opens sync; any other integer, such as 0 or 2, closes it.
                boolean isOpen = cloudSyncState == 1;
                NotesUtils.setCloudSyncOpen(isOpen);
                if (!isOpen) {
                    // Closing also turns auto sync off before the device status is synced and the
                    // close is handled.
                    NotesUtils.setAutoSync(false);
                    SyncUtils.syncDeviceStatus();
                    CloudSyncHelper.onSyncClosed(getContext());
                } else {
                    SyncUtils.syncDeviceStatus();
                    CloudSyncHelper.onSyncOpened(getContext());
                    // Opening marks both an incremental and a full sync as needed before notifying
                    // listeners.
                    NotesUtils.setNeedSync(getContext(), true);
                    NotesUtils.setNeedFullSync(getContext(), true);
                    SyncUtils.notifySyncStateOpen();
                }
                // Device info is reported after both opening and closing.
                DeviceInfoHandle.reportDeviceInfo();
            }
        }
        // Returns 1 for a successful state change and also for any other URI, which changes
        // nothing.
        return 1;
    }
}
