/*
 * Loads festival records for a date range, area code and language from a holidays content provider
 * without blocking the caller, or hands the request to FestivalRemoteLoader. query passes the
 * listener as the query cookie, and the nested handler gets it back in onQueryComplete. There each
 * row becomes a FestivalInfo, and the handler reports status 0 with the list, or -1 with null when
 * the cursor is null or reading it fails.
 */
package com.evmerel.calendar.sdk.festival;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evmerel.calendar.sdk.callbacks.OnFestivalGotListener;
import com.evmerel.calendar.sdk.data.DataQueryHandler;
import com.evmerel.calendar.sdk.models.FestivalInfo;

import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class FestivalDbLoader {
    private FestivalCursorHandler handler;
    private Uri uri = Uri.parse("content://com.vivo.calendar/holidays");
    private Context context;

    /**
     * The projection order fixes the indices read in onQueryComplete: 0 area, 1 language, 2
     * startDate, 4 names, 5 area_code.
     */
    private static final String[] COLUMNS = {"area", "language", "startDate",
            "endDate", "names", "area_code"};

    public FestivalDbLoader(Context context) {
        handler = new FestivalCursorHandler(context);
        this.context = context;
    }

    public void query(FestivalQueryInfo queryInfo, OnFestivalGotListener listener) {
        // The order must match the four placeholders in the selection below, and start and end
        // bound startDate inclusively.
        String[] params = {queryInfo.start, queryInfo.end, queryInfo.areaCode, queryInfo.language
        };
        // Token 1 and the listener-as-cookie come back in onQueryComplete; no sort order is given,
        // so rows arrive in provider order.
        handler.startQuery(1, listener, uri, COLUMNS,
                "startDate>=? AND startDate<=? AND area_code=? AND language=?", params, null);
    }

    public void queryRemote(FestivalQueryInfo queryInfo, OnFestivalGotListener listener) {
        new FestivalRemoteLoader(context).load(queryInfo, listener);
    }

    class FestivalCursorHandler extends DataQueryHandler {

        FestivalCursorHandler(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cookie == null) {
                VLog.e("CalendarSDK", "OnFestivalGotListener for getFestivalFromLocal is null");
                return;
            }
            OnFestivalGotListener listener = (OnFestivalGotListener) cookie;
            if (cursor == null) {
                VLog.e("CalendarSDK", "cursor is null");
                listener.onFestivalGot(-1, null);
                return;
            }
            try {
                // An empty result is still a success: status 0 with an empty list, which is
                // distinct from the -1 and null failure.
                if (cursor.moveToFirst()) {
                    List<FestivalInfo> festivals = new ArrayList<>(cursor.getCount());
                    do {
                        FestivalInfo festivalInfo = new FestivalInfo();
                        festivalInfo.setArea(cursor.getString(0));
                        festivalInfo.setAreaCode(cursor.getString(5));
                        festivalInfo.setLanguage(cursor.getString(1));
                        festivalInfo.setNames(cursor.getString(4));
                        festivalInfo.setDate(cursor.getString(2));
                        festivals.add(festivalInfo);
                    } while (cursor.moveToNext());
                    listener.onFestivalGot(0, festivals);
                } else {
                    listener.onFestivalGot(0, new ArrayList<>());
                }
            } catch (Exception e) {
                VLog.e("CalendarSDK", "read cursor catch exception");
                e.printStackTrace();
                listener.onFestivalGot(-1, null);

            } finally {
                // The cursor is closed on both the success and the exception paths, after the
                // listener has already been called.
                cursor.close();
            }
        }
    }
}
