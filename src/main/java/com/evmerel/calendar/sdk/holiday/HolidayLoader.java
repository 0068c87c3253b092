/*
 * Supplies workday and holiday Julian days for a date range, read from a config content provider
 * and cached in three instance lists. loadHolidays answers through HolidayResultHandler and
 * getHolidays answers synchronously, and both take the cached lists when they are filled.
 * Otherwise getHolidays queries the provider itself, runs the cursor through parse and then
 * parseHolidayData, while loadHolidays starts a parsed query with this object as its CursorParser
 * and parses the holiday text delivered to the handler. parse writes changed file content into a
 * shared-preferences file and returns its stored holiday string, parseHolidayData refills the
 * lists, and buildHolidayInfo filters them to the range.
 */
package com.evmerel.calendar.sdk.holiday;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evmerel.calendar.sdk.VivoTime;
import com.evmerel.calendar.sdk.data.DataQueryHandler;
import com.evmerel.calendar.sdk.data.DataQueryTask;
import com.evmerel.calendar.sdk.callbacks.OnHolidayGotListener;
import com.evmerel.calendar.sdk.models.HolidayInfo;
import com.evmerel.calendar.sdk.utils.ReflectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import vivo.util.VLog;

public class HolidayLoader implements DataQueryTask.CursorParser {
    private HolidayResultHandler queryHelper;
    private Context context;

    /**
     * Julian days gathered across all parsed years; the cache counts as filled only when years,
     * workdays and holidays are all non-empty.
     */
    private List<Integer> workdays = new ArrayList<>();
    private List<Integer> holidays = new ArrayList<>();
    private List<String> years = new ArrayList<>();

    public HolidayLoader(Context context) {
        this.context = context;
    }

    /**
     * The provider authority depends on isUnifiedConfigSupported, and the URI then goes through
     * ContentProvider.maybeAddUserId, invoked by reflection with user 0.
     */
    private Uri getConfigUri() {
        Uri uri;
        if (isUnifiedConfigSupported(context)) {
            uri = Uri.parse("content://com.vivo.abe.unifiedconfig.provider/" + "configs");
        } else {
            uri = Uri.parse("content://com.vivo.daemonservice.unifiedconfigprovider/configs");
        }

        Object[] objects = new Object[2];
        objects[0] = uri;
        objects[1] = 0;
        return (Uri) ReflectUtils.invokeStaticMethod(
                "android.content.ContentProvider",
                "maybeAddUserId",
                new Class[]{Uri.class, int.class}, objects);
    }

    private HolidayResultHandler getQueryHelper() {
        if (queryHelper == null) {
            queryHelper = new HolidayResultHandler(context);
        }
        return queryHelper;
    }

    public void loadHolidays(VivoTime start, VivoTime end,
                             OnHolidayGotListener listener) {
        // Months are treated as zero-based here, hence the +1 before getJulianDay.
        int startDay = VivoTime.getJulianDay(start.getYear(), start.getMonth() + 1,
                start.getMonthDay());
        int endDay = VivoTime.getJulianDay(end.getYear(), end.getMonth() + 1, end.getMonthDay());

        if (!years.isEmpty() && !workdays.isEmpty() && !holidays.isEmpty()) {
            VLog.d("CalendarSDK", "load from cache");
            listener.onHolidayGot(0, buildHolidayInfo(startDay, endDay));

        } else {
            VLog.d("CalendarSDK", "load from file");
            // start_day and end_day are read back from the ContentValues given to
            // onParsedQueryComplete, while the listener arrives there as its cookie.
            ContentValues cookie = new ContentValues();
            cookie.put("start_day", startDay);
            cookie.put("end_day", endDay);
            // A failure here is logged and reported to the listener with status 1.
            try {

                getQueryHelper().startParsedQuery(
                        1,
                        listener,
                        getConfigUri(),
                        getRequestArgs(),
                        cookie,
                        this);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onHolidayGot(1, null);
            }
        }
    }

    private int getAbeVersionCode(Context context) {
        int code = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo("com.vivo.abe", 0);
            code = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * This runs the provider query on the calling thread; any exception leaves holidayInfo null,
     * so the caller gets null rather than an empty HolidayInfo.
     */
    public HolidayInfo getHolidays(VivoTime start, VivoTime end) {

        Cursor cursor = null;
        HolidayInfo holidayInfo = null;
        int startDay = VivoTime.getJulianDay(start.getYear(), start.getMonth() + 1,
                start.getMonthDay());
        int endDay = VivoTime.getJulianDay(end.getYear(), end.getMonth() + 1, end.getMonthDay());

        if (!years.isEmpty() && !workdays.isEmpty() && !holidays.isEmpty()) {
            VLog.d("CalendarSDK", "load from cache");
            return buildHolidayInfo(startDay, endDay);

        } else {
            VLog.d("CalendarSDK", "load from file");
            try {
                cursor = context.getContentResolver().query(
                        getConfigUri(),
                        null,
                        null,
                        getRequestArgs(),
                        null);

                // parse returns "" when nothing is stored; parseHolidayData then finds no "year:"
                // and empties the lists, so the result carries only the range and the next call
                // queries again.
                String holiday = parse(cursor);
                // 解析cursor中的数据
                parseHolidayData(holiday);
                holidayInfo = buildHolidayInfo(startDay, endDay);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
            return holidayInfo;
        }
    }

    /**
     * Selection arguments are a module name, a type value and a version derived from the current
     * year's offset from the base year in the code. For example, an offset of 5 gives "5.0", and
     * years not past the base give "3.0".
     */
    private String[] getRequestArgs() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        String version = year > 2013 ? "" + (year - 2013) + ".0" : "3" + ".0";
        String[] args = {"Calendar", "1", version};
        return args;
    }

    private boolean isUnifiedConfigSupported(Context context) {
        int versionCode = getAbeVersionCode(context);
        int sdkVersion = Build.VERSION.SDK_INT;
        // The first authority needs both the package version threshold and an SDK level above
        // O_MR1.
        return (versionCode >= 40700) && (sdkVersion > Build.VERSION_CODES.O_MR1);
    }

    /**
     * Both ends are inclusive. A list is set on the result only when its cache is non-empty;
     * otherwise that field keeps HolidayInfo's default.
     */
    private HolidayInfo buildHolidayInfo(int startDay, int endDay) {
        HolidayInfo holidayInfo = new HolidayInfo();
        holidayInfo.setStartDate(startDay);
        holidayInfo.setEndDate(endDay);
        if (!workdays.isEmpty()) {
            List<Integer> workdayInfos = new ArrayList<>();
            for (Integer day : workdays) {
                if (day >= startDay && day <= endDay) {
                    workdayInfos.add(day);
                }
            }
            holidayInfo.setWorkdays(workdayInfos);
        }
        if (!holidays.isEmpty()) {
            List<Integer> holidayInfos = new ArrayList<>();
            for (Integer day : holidays) {
                if (day >= startDay && day <= endDay) {
                    holidayInfos.add(day);
                }
            }
            holidayInfo.setHolidays(holidayInfos);
        }

        return holidayInfo;
    }

    /**
     * Scans repeated year blocks. After each "year:" the year runs to the next comma, the workday
     * list starts 9 characters past that comma and ends at the next "}", and the free-day list
     * starts 10 characters past that brace and ends at the following "}". Items are
     * comma-separated, and the results replace all three caches.
     */
    private void parseHolidayData(String holiday) {
        ArrayList<String> workdayString = new ArrayList<>();
        ArrayList<String> freedayString = new ArrayList<>();
        ArrayList<String> yearString = new ArrayList<>();

        int k = holiday.indexOf("year:", 0);
        while (k > 0) {
            int beginIndex = holiday.indexOf(",", k);
            String year = holiday.substring(k + 5, beginIndex);
            yearString.add(year);

            int workDayIndex = beginIndex;
            k = holiday.indexOf("}", beginIndex);
            int freeDayIndex = holiday.indexOf("}", k + 1);
            int endIndex = k;

            String workday = holiday.substring(workDayIndex + 1 + 9,
                    endIndex);
            String freeday = holiday.substring(endIndex + 1 + 10,
                    freeDayIndex);

            String workDates[] = workday.split(",");
            String freeDates[] = freeday.split(",");
            List workdaylist = Arrays.asList(workDates);
            List freedaylist = Arrays.asList(freeDates);

            workdayString.addAll(workdaylist);
            freedayString.addAll(freedaylist);

            k = holiday.indexOf("year:", freeDayIndex);
        }

        this.workdays = toJulianDays(workdayString);
        this.holidays = toJulianDays(freedayString);
        this.years = yearString;
        VLog.d("CalendarSDK", "workday: " + workdays);
        VLog.d("CalendarSDK", "freeday: " + holidays);
    }

    /**
     * Each entry is "year.dayOfYear", and GregorianCalendar turns it into month and day, so "Y.32"
     * becomes 1 February of year Y. Entries without a dot are dropped.
     */
    private ArrayList<Integer> toJulianDays(ArrayList<String> originDates) {
        ArrayList<Integer> dateList = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();
        for (int i = 0; i < originDates.size(); i++) {
            String[] dateStr = originDates.get(i).split("\\.");
            if (dateStr.length >= 2) {
                calendar.set(Calendar.YEAR, Integer.valueOf(dateStr[0]));
                calendar.set(Calendar.DAY_OF_YEAR, Integer.valueOf(dateStr[1]));
                int julianDay = VivoTime.getJulianDay(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                dateList.add(julianDay);
            }
        }
        return dateList;
    }

    /**
     * Overwrites the calendarsdk_holiday preferences XML directly in shared_prefs next to the
     * files directory, and returns silently if the parent path is empty.
     */
    private void writeHolidayFile(Context context, byte[] data) {
        FileOutputStream fileOutputStream = null;
        try {
            File CalendarDir = context.getFilesDir();
            if (CalendarDir != null) {
                String parentPath = CalendarDir.getParent();
                if (TextUtils.isEmpty(parentPath)) {
                    return;
                }
                String finalPath = parentPath + "/shared_prefs/calendarsdk_holiday.xml";
                fileOutputStream = new FileOutputStream(finalPath);
                fileOutputStream.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * For each row whose fileversion differs from the stored one, the filecontent blob replaces
     * the preference file. The preferences are then fetched again with MODE_MULTI_PROCESS so the
     * new file is picked up. The stored "holiday" string is returned, or "" if absent, including
     * when the cursor is null or empty.
     */
    @Override
    public String parse(Cursor cursor) {
        SharedPreferences xml = context.getSharedPreferences("calendarsdk_holiday", Context.MODE_MULTI_PROCESS);
        if (null != cursor) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                while (!cursor.isAfterLast()) {
                    String fileversion = cursor.getString(cursor.getColumnIndex("fileversion"));
                    String xmlVersion = xml.getString("fileversion", "");
                    VLog.e("CalendarSDK", "xmlVersion: " + xmlVersion
                            + ", fileVersion: " + fileversion);

                    if (!TextUtils.equals(xmlVersion, fileversion)) {
                        byte[] content = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                        writeHolidayFile(context, content);
                        xml = context.getSharedPreferences("calendarsdk_holiday", Context.MODE_MULTI_PROCESS);
                    }
                    // The version is recorded even when it is unchanged, and apply writes it
                    // asynchronously.
                    SharedPreferences.Editor editor = xml.edit();
                    editor.putString("fileversion", fileversion);
                    editor.apply();

                    cursor.moveToNext();
                }
            } else {
                VLog.d("CalendarSDK", "no data!");
            }
        } else {
            VLog.d("CalendarSDK", "cursor is null, lock failed, next checking for update!");
        }
        return xml.getString("holiday", "");
    }


    /**
     * Reports status 1 for a null result object, 2 for empty holiday text, and otherwise 0 with
     * the range-filtered HolidayInfo.
     */
    class HolidayResultHandler extends DataQueryHandler {
        HolidayResultHandler(Context context) {
            super(context);
        }

        @Override
        protected void onParsedQueryComplete(int token, Object cookie, ContentValues object) {
            if (cookie == null) {
                VLog.e("CalendarSDK", "OnHolidayGotListener for getHolidays is null");
                return;
            }
            OnHolidayGotListener listener = (OnHolidayGotListener) cookie;
            if (object == null) {
                listener.onHolidayGot(1, null);
                return;
            }

            String holidayData = object.getAsString("holidays");
            int startDay = object.getAsInteger("start_day");
            int endDay = object.getAsInteger("end_day");
            if (TextUtils.isEmpty(holidayData)) {
                VLog.e("CalendarSDK", "results holiday is empty");
                listener.onHolidayGot(2, null);
                return;
            }

            // This refills the shared cache, so later loadHolidays and getHolidays calls take the
            // cache path.
            parseHolidayData(holidayData);
            HolidayInfo holidayInfo = buildHolidayInfo(startDay, endDay);
            listener.onHolidayGot(0, holidayInfo);
        }
    }
}
