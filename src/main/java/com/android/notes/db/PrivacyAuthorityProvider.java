/*
 * Exposes the privacy authorization state through one URI path. Update switches between full and
 * basic mode, and query returns the current state as a single JSON row. Insert, delete and getType
 * do nothing. Granting full mode also refreshes the popup manager's privacy state on the main
 * thread.
 */
package com.android.notes.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.PrivacyUtils;

import popup.PopupManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAuthorityProvider extends ContentProvider {
    private static final String TAG = "PrivacyAuthorityProvider";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.android.notes.PrivacyAuthorityProvider", "privacy_authority_state", 1);
    }

    private static void refreshPrivacyState() {
        PopupManager.getInstance().updatePrivacyState(null, true, null);
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The package is used only for logging; null is logged when it cannot be read.
        String packName = getCallingPackageSafe();
        int match = uriMatcher.match(uri);
        if (match == 1) {
            // Returns -1 for a matching URI that lacks the state key, 1 after storing the state,
            // and 0 for any other URI.
            if (values == null || !values.containsKey("privacyAuthorityState")) {
                return -1;
            }
            boolean authorizationState = values.getAsBoolean("privacyAuthorityState");
            LogUtils2.d(TAG, "authorizationState:" + authorizationState + " callingPackage = " + packName);
            // true maps to FULL_MODE and false to BASIC_MODE.
            PrivacyUtils.setAuthState(getContext(), authorizationState ? PrivacyUtils.AuthState.FULL_MODE : PrivacyUtils.AuthState.BASIC_MODE);
            if (authorizationState) {
                // Posted so the popup refresh runs on the main thread whichever thread delivered
                // this call; revoking the state never triggers a refresh.
                MainThreadRunner.post(() -> refreshPrivacyState());
            }
            return 1;
        }
        return 0;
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
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            // The cursor has one column and one row, whose value is JSON text holding auth_state,
            // auth_state_name, state and serviceAgreement.
            String[] columns = {"privacyAuthorityState"};
            Object[] row = new Object[1];
            JSONObject json = new JSONObject();
            try {
                Context context = getContext();
                json.put("auth_state", PrivacyUtils.getAuthState(getContext()).getValue());
                json.put("auth_state_name", PrivacyUtils.getAuthState(getContext()).name());
                json.put("state", PrivacyUtils.isAuthorized(getContext()));
                json.put("serviceAgreement", context.getResources().getString(R.string.policy_content));
                row[0] = json.toString();
                MatrixCursor matrixCursor = new MatrixCursor(columns);
                matrixCursor.addRow(row);
                return matrixCursor;
            } catch (JSONException e) {
                // A JSON failure is rethrown as an unchecked exception, and an unmatched URI below
                // also throws rather than returning null.
                throw new IllegalArgumentException(e);
            }
        } else {
            throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
        }
    }

    private String getCallingPackageSafe() {
        String callingPackage = null;
        try {
            // Any exception from getCallingPackage is logged and swallowed, so update still goes
            // ahead with a null package.
            callingPackage = getCallingPackage();
        } catch (Exception e) {
            LogUtils2.e(TAG, "getCallingPackageNoException error:" + e);
        }
        return callingPackage;
    }
}
